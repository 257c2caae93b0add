package de.ixridex.tool.batch.item.p6api;

import com.primavera.integration.client.bo.BusinessObject;

import org.springframework.batch.item.ItemReader;

/**
 * Reads P6 business objects as items.
 *
 * @param <T> The type of {@link BusinessObject}
 */
public interface P6ItemReader<T extends BusinessObject> extends ItemReader<T> {

    /**
     * @return the next object or null when all objects are read
     */
    T read();
}
