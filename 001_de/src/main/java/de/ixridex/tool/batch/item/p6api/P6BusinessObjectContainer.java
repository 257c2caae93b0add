package de.ixridex.tool.batch.item.p6api;

import com.primavera.integration.client.bo.BusinessObject;

/**
 * A main P6 object together with its related objects, as filled by a
 * {@link de.ixridex.tool.batch.item.p6api.orm.P6DaosManager}.
 *
 * @param <T> The type of the main object
 */
public interface P6BusinessObjectContainer<T extends BusinessObject> {
}
