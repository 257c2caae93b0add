package de.ixridex.tool.p6util.dao.relation;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base class for BoResultSets which caches each object from the iterator. Tries to returns the object from the cache
 * first, otherwise returns object from iterator. This is done to improve the performance for less relational sorted ResultSets.
 * This can be used to reduce the complexity from n*x to n+x. n is count of main entities and x is count of related entities.
 */
public abstract class AbstractCachedRelatedBoResultSet<T> extends AbstractRelatedBoResultSet<T> {
    private static final Logger LOG = Logger.getLogger(AbstractCachedRelatedBoResultSet.class);
    /**
     * Keyed by relatedCompareKey. A later related object with the same key replaces the earlier
     * one, so each key holds only the last one read.
     */
    private Map<Object, T> cache = new HashMap<Object, T>();

    @Override
    /**
     * Moves all related object from iterator into cache until the current main object is added or iterator returns no more objects.
     * Then try to return the related object from the cache. If no related object was found returns null.
     * 
     * @see de.ixridex.tool.p6util.dao.relation.AbstractRelatedBoResultSet#nextFor(java.lang.Object)
     */
    protected T peekNextFor(Object mainObject) {
        // Reads only until the main key appears, so related objects for later main objects stay
        // cached and unread ones stay in the iterator. Keys are matched by equals and hashCode.
        while (!getCache().containsKey(getComparator().mainCompareKey(mainObject)) && getIterator().hasNext()) {
            T relatedObject = getIterator().next();
            if (LOG.isTraceEnabled()) {
                LOG.trace("the related object with key " + getComparator().relatedCompareKey(relatedObject)
                        + " is not related to main object, so add it to cache.");
            }
            getCache().put(getComparator().relatedCompareKey(relatedObject), relatedObject);
        }
        // A key still missing here means the iterator is exhausted.
        if (getCache().containsKey(getComparator().mainCompareKey(mainObject))) {
            return returnRelatedObject(mainObject);

        } else {
            return null;
        }
    }

    /**
     * Called only when the cache holds the main key. Subclasses decide whether the entry is kept.
     */
    protected abstract T returnRelatedObject(Object mainObject);

    protected Map<Object, T> getCache() {
        return cache;
    }

}
