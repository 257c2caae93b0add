package de.ixridex.tool.p6util.connection;

import com.primavera.integration.common.DatabaseInstance;

import java.io.Serializable;
import java.util.Map;

/**
 * Keys are stored and looked up in lower case, so "ABC" and "abc" name the same entry.
 * Lower-casing uses the JVM default locale, and a null key stays null.
 */
public class ContextInsensitiveInstanceMap extends AbstractDatabaseInstanceMap implements Serializable {

    private static final long serialVersionUID = -1014851838886468239L;

    /**
     * {@inheritDoc}
     * 
     * Converts all keys for the delegates map to lowercase as the instance names of Oracle P6 are always case insensitive. So maybe a
     * user uses a wrong name for instance names but it does not matter.
     * 
     */
    @Override
    protected String evaluateKey(final Object key) {
        return (null == key ? null : String.valueOf(key).toLowerCase());
    }

    /**
     * {@inheritDoc}
     * 
     * @throws UnsupportedOperationException
     *             will thrown in any case as it is not possible to evaluate the keys of the given map without iterating it.
     */
    @Override
    public void putAll(Map<? extends String, ? extends DatabaseInstance> map) {
        // Entries can only be added one by one through put, so every key passes through
        // evaluateKey.
        throw new UnsupportedOperationException("not implemented yet.");

    }

}
