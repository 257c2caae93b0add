package de.ixridex.tool.p6util.services;

import com.primavera.integration.client.bo.BusinessObject;

import de.ixridex.tool.p6util.connection.P6SessionConsumer;

import java.util.List;

/**
 * Implementations in this package return an empty list, never null, when nothing matches.
 */
public interface DictionaryService<T extends BusinessObject> extends P6SessionConsumer {

    /**
     * Look up for {@link BusinessObject}-Instances by <code>type</code> and <code>names</code>
     */
    public List<T> loadByName(List<String> names, String type);

    /**
     * Look up for {@link BusinessObject}-Instances by <code>names</code>
     */
    public List<T> loadByName(List<String> names);
}
