package de.ixridex.tool.p6util.dao.relation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.apache.log4j.Logger;

/**
 * This {@link BoResultSet} caches only a single iteration over the original {@link BoResultSet}.
 * For each {@link RelationComparator#relatedCompareKey} exists a queue for related results.
 * 
 * So, it can process still multiple Objects from {@link BoResultSet} with same related key.
 * 
 * When the queue is empty the object is removed from the cache, which can reduce use of heap allocation.
 * 
 */
public class CachedQueueRelatedBoResultSet<T> extends AbstractRelatedBoResultSet<T> {

    private static final Logger LOG = Logger.getLogger(CachedQueueRelatedBoResultSet.class);

    /**
     * Each key holds a FIFO queue in iterator order. A key is present only while its queue is
     * non-empty.
     */
    private Map<Object, Queue<T>> cache = new HashMap<Object, Queue<T>>();

    @Override
    /**
     * Moves all related object from iterator into cache until the current main object is added or iterator returns no more objects.
     * Then try to return the related object from the cache. If no related object was found returns null.
     * 
     * @see de.ixridex.tool.p6util.dao.relation.AbstractRelatedBoResultSet#nextFor(java.lang.Object)
     */
    protected T peekNextFor(Object mainObject) {

	// Example: related keys arrive as A, B, A. nextFor(B) reads a1 and b1 and stops. nextFor(A)
	// returns a1 from the cache without reading. The next nextFor(A) reads a2.
	while (!getCache().containsKey(getComparator().mainCompareKey(mainObject)) && getIterator().hasNext()) {
	    T relatedObject = getIterator().next();
	    if (LOG.isTraceEnabled()) {
		LOG.trace("the related object with key " + getComparator().relatedCompareKey(relatedObject)
			+ " is not related to main object, so add it to cache.");
	    }
	    if (!getCache().containsKey(getComparator().relatedCompareKey(relatedObject))) {
		// put a new queue as related object if there is no one for the related key.
		getCache().put(getComparator().relatedCompareKey(relatedObject), new LinkedList<T>());
	    }
	    getCache().get(getComparator().relatedCompareKey(relatedObject)).add(relatedObject);
	}
	if (getCache().containsKey(getComparator().mainCompareKey(mainObject))) {

	    Queue<T> relatedValues = getCache().get(getComparator().mainCompareKey(mainObject));
	    T match = relatedValues.poll();
	    // Removing the empty queue is required. Otherwise the loop would see the key, read
	    // nothing, and poll would return null.
	    if (relatedValues.isEmpty()) {
		getCache().remove(getComparator().mainCompareKey(mainObject));
	    }
	    return match;
	}

	// Reached only when the iterator is exhausted and no queued match exists.
	return null;
    }

    private Map<Object, Queue<T>> getCache() {
	return cache;
    }

}
