// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/** Iterator over the objects of one query, in the query's order. */
public class BOIterator<T extends BusinessObject> implements Iterator<T> {

    private final List<T> objects;
    private final int pageSize;
    private int next;

    BOIterator(List<T> objects, int pageSize) {
        this.objects = objects;
        this.pageSize = pageSize;
    }

    @Override
    public boolean hasNext() {
        return next < objects.size();
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return objects.get(next++);
    }

    /** The business object batch size of the session that ran the query. */
    public int getPageSize() {
        return pageSize;
    }
}
