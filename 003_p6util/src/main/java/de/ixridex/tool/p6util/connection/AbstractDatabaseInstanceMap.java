package de.ixridex.tool.p6util.connection;

import com.primavera.integration.common.DatabaseInstance;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A convenient base class for Maps which are holding {@link DatabaseInstance}. The delegate for the Map is a simple
 * {@link java.util.HashMap <String, DatabaseInstance>}. Subclasses only have to overwrite the {@link #evaluateKey(Object)} method.
 * 
 */
public abstract class AbstractDatabaseInstanceMap implements Map<String, DatabaseInstance> {

    /**
     * The delegate only ever holds keys in the form evaluateKey returns. Because put, get,
     * containsKey and remove all pass through it, two keys that evaluate to the same string
     * address one entry.
     */
    protected Map<String, DatabaseInstance> instanceMap = new HashMap<String, DatabaseInstance>();

    /**
     * {@inheritDoc}
     * 
     * @see java.util.Map#size()
     */
    @Override
    public int size() {
        return instanceMap.size();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.util.Map#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        return instanceMap.isEmpty();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.util.Map#clear()
     */
    @Override
    public void clear() {
        instanceMap.clear();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.util.Map#keySet()
     */
    @Override
    public Set<String> keySet() {
        // The key set, values and entry set are live views of the delegate. Removing through them
        // changes this map, and the keys they show are the evaluated ones, not the keys passed to
        // put.
        return instanceMap.keySet();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.util.Map#values()
     */
    @Override
    public Collection<DatabaseInstance> values() {
        return instanceMap.values();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.util.Map#entrySet()
     */
    @Override
    public Set<Entry<String, DatabaseInstance>> entrySet() {
        return instanceMap.entrySet();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.util.Map#containsValue(java.lang.Object)
     */
    @Override
    public boolean containsValue(Object value) {
        // Values are compared as given; key evaluation plays no part here.
        return instanceMap.containsValue(value);
    }

    /**
     * Evaluates the key which should be used for the delegate Map. The key which is given to a method may be any object.
     * If a peculiar implementation does not fit to the given key (for instance a cast to String is not possible) should just throw
     * an exception.
     * 
     * @param key
     *            the key which is given to one of the Map interface methods
     * 
     * @return the key which should be given to the delegate Map
     * 
     * @throws ClassCastException
     *             in case that a peculiar Map implementation does not support the given key
     */
    protected abstract String evaluateKey(Object key);

    /**
     * {@inheritDoc}
     * 
     * <p>
     * Delegates to {@link Map#containsKey(java.lang.Object)} by ensuring first that the given key is correctly evaluated by
     * {@link #evaluateKey(Object)}. So all case-sensitive/insensitive logic can be done in there.
     * 
     * @return true if the modified delegate Map contains the key, otherwise false
     */
    @Override
    public boolean containsKey(Object key) {
        // evaluateKey runs before the lookup, so an exception it throws reaches the caller instead
        // of a false result.
        return instanceMap.containsKey(evaluateKey(key));
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * Delegates to {@link Map#get(Object)} by ensuring first that the given key is correctly evaluated by {@link #evaluateKey(Object)}
     * .
     * 
     */
    @Override
    public DatabaseInstance get(Object key) {
        return instanceMap.get(evaluateKey(key));
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * Delegates to {@link Map#put(Object, Object)} by ensuring first that the given key is correctly evaluated by
     * {@link #evaluateKey(Object)}.
     * 
     */
    @Override
    public DatabaseInstance put(String key, DatabaseInstance value) {
        // Returns the value previously stored under the evaluated key, so two keys that evaluate
        // alike replace each other.
        return instanceMap.put(evaluateKey(key), value);
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * Delegates to {@link Map#remove(Object)} by ensuring first that the given key is correctly evaluated by {@link #evaluateKey(Object)}
     * .
     * 
     */
    @Override
    public DatabaseInstance remove(Object key) {
        return instanceMap.remove(evaluateKey(key));
    }

}
