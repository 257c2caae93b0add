/*
 * Extracts a key of type O from an object of type T.
 */
package de.ixridex.tool.p6util.dao.relation;

public interface ObjectKeyGetter<T, O> {
    public O getKeyValue(T object);
}
