/*
 * Extracts a key value of unspecified type from an object.
 */
package de.ixridex.tool.batch.item.p6api.orm;

public interface ObjectKeyGetter<T> {

    Object getKeyValue(T object);
}
