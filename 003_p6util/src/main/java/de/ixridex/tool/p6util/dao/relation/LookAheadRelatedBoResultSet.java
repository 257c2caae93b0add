package de.ixridex.tool.p6util.dao.relation;

import org.apache.log4j.Logger;

/**
 * The related iterator must be sorted ascending by the comparator, and main objects requested in
 * ascending order. Related objects skipped for a smaller main are never seen again.
 */
public class LookAheadRelatedBoResultSet<T> extends AbstractRelatedBoResultSet<T> {

    private static final Logger LOG = Logger.getLogger(LookAheadRelatedBoResultSet.class);

    private T lookAheadObject = null;

    @Override
    /**
     * Try to find an object in the iterator which is related to the given mainObject.
     * This will be done using the iterator and the RelationComparator.
     *
     * @see de.ixridex.tool.p6util.dao.relation.AbstractRelatedBoResultSet#nextFor(java.lang.Object)
     */
    protected T peekNextFor(Object mainObject) {
	T matchedObject = null;
	boolean stopMatching = false;

	while (!stopMatching) {
	    // Advances while nothing is held or the held object sorts before the main object. That
	    // object belongs to an earlier main and is discarded.
	    if (null == getLookAheadObject() || getComparator().compareRelation(mainObject, getLookAheadObject()) > 0) {
		if (getIterator().hasNext())
		    setLookAheadObject(getIterator().next());
		else {
		    if (LOG.isTraceEnabled()) {
			LOG.trace("No more object available. Stop matching");
		    }
		    stopMatching = true;
		}
	    }
	    // Example: related keys 1, 3, 3. Main 2 discards 1, holds 3 and returns null. Main 3 then
	    // returns the first 3.
	    if (null != getLookAheadObject() && 0 == getComparator().compareRelation(mainObject, getLookAheadObject())) {
		matchedObject = getLookAheadObject();
		if (LOG.isTraceEnabled()) {
		    LOG.trace("object is related to main object. Match found. Stop matching.");
		}
		resetLookAheadObject();
		stopMatching = true;
	    } else if (null != getLookAheadObject() && getComparator().compareRelation(mainObject, getLookAheadObject()) < 0) {
		if (LOG.isTraceEnabled()) {
		    LOG.trace("Look ahead object is greater than checked object. No match found. Stop matching.");
		}
		stopMatching = true;
	    }

	}
	return matchedObject;
    }

    /**
     * Override this method to change behavior of the ResultSet. This implementation will remove the match from the LookAheadObject.
     */
    protected void resetLookAheadObject() {
	setLookAheadObject(null);

    }

    protected T getLookAheadObject() {
	return lookAheadObject;
    }

    protected void setLookAheadObject(T lookAheadObject) {
	this.lookAheadObject = lookAheadObject;
    }

}
