package de.ixridex.tool.p6util.connection;

import com.primavera.integration.common.DatabaseInstance;

import java.io.Serializable;
import java.util.Map;

/**
 * Every key-based method here bypasses evaluateKey and uses the key exactly as given. Lookups are
 * therefore case sensitive, and a null key is stored as null.
 */
public class ContextSensitiveInstanceMap extends AbstractDatabaseInstanceMap implements Serializable {

    private static final long serialVersionUID = 778123044067197556L;

    /**
     * {@inheritDoc}
     * 
     * Delegates directly to the underlying map without evaluating the key, so the lookup is case sensitive.
     * 
     */
    @Override
    public boolean containsKey(final Object key) {
        return instanceMap.containsKey(key);
    }

    /**
     * {@inheritDoc}
     * 
     * Delegates directly to the underlying map without evaluating the key, so the lookup is case sensitive.
     * 
     */
    @Override
    public DatabaseInstance get(final Object key) {
        return instanceMap.get(key);
    }

    /**
     * {@inheritDoc}
     * 
     * Delegates directly to the underlying map without evaluating the key, so the key is stored as given.
     * 
     */
    @Override
    public DatabaseInstance put(final String key, final DatabaseInstance value) {
        return instanceMap.put(key, value);
    }

    /**
     * {@inheritDoc}
     * 
     * Delegates directly to the underlying map without evaluating the key, so the lookup is case sensitive.
     * 
     */
    @Override
    public DatabaseInstance remove(final Object key) {
        return instanceMap.remove(key);
    }

    /**
     * {@inheritDoc}
     * 
     * Delegates directly to the underlying map, so all keys are stored as given.
     * 
     */
    @Override
    public void putAll(Map<? extends String, ? extends DatabaseInstance> map) {
        // Copies the keys unchanged, matching the overridden put.
        instanceMap.putAll(map);

    }

    /**
     * {@inheritDoc}
     * 
     * Uses the string value of the key unchanged.
     */
    @Override
    protected String evaluateKey(final Object key) {
        // String.valueOf turns a null key into the string "null", whereas the case-insensitive map
        // keeps null.
        return String.valueOf(key);
    }

}
