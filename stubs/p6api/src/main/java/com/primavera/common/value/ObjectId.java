// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.common.value;

import java.io.Serializable;

/**
 * Key of a business object. The stand-in only has single-part integer keys. Equality, hash code
 * and order are those of the key; {@link #toString()} is the bare key, usable as a literal in a
 * where clause.
 */
public final class ObjectId implements Comparable<ObjectId>, Serializable {

    private static final long serialVersionUID = 1L;

    private final int key;

    public ObjectId(int key) {
        this.key = key;
    }

    public boolean isMultiPartKey() {
        return false;
    }

    public Integer getPrimaryKeyObject() throws MultipartObjectIdException {
        return Integer.valueOf(key);
    }

    public int getPrimaryKeyValue() throws MultipartObjectIdException {
        return key;
    }

    @Override
    public int compareTo(ObjectId other) {
        return Integer.compare(key, other.key);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ObjectId && ((ObjectId) other).key == key;
    }

    @Override
    public int hashCode() {
        return key;
    }

    @Override
    public String toString() {
        return Integer.toString(key);
    }
}
