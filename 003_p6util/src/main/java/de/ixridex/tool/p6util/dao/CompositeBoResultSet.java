package de.ixridex.tool.p6util.dao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Iterator for iterating over multiple Iterators from different related
 * BusinessObjects.
 * 
 * 
 */
public class CompositeBoResultSet<T> implements BoResultSet<T> {

    private static final Logger LOG = Logger.getLogger(CompositeBoResultSet.class);

    /**
     * Internal List of all added ResultSets.
     */
    private List<BoResultSet<T>> resultSets = new ArrayList<BoResultSet<T>>();

    /**
     * The cursor tells which of the {@link #resultSets} is currently used.
     */
    private int cursor = 0;

	/**
	 * Wraps the iterator in a SimpleBoResultSet and appends it after the sets already added.
	 */
	@Override
	@Deprecated
	public void setIterator(Iterator<T> iterator) {
		BoResultSet<T> simpleResultSet = new SimpleBoResultSet<T>();
		simpleResultSet.setIterator(iterator);
		this.resultSets.add(simpleResultSet);
	}
	
	public void addBoResultSet(BoResultSet<T> resultSet) {
		this.resultSets.add(resultSet);
	}

	@Override
	public boolean hasNext() {
		// Throws IllegalStateException while no result set has been added.
		boolean currentResultSetHasNext = getCurrentResultSet().hasNext();
		
		// Skips exhausted result sets. The cursor only moves forward and stops at the last set, so
		// it never exceeds size - 1.
		while (!currentResultSetHasNext && isNotLastResultSet()) {
			if (LOG.isDebugEnabled()) {
				LOG
						.debug("Move cursor to next BoResultSet as the current one is iterated completely.");
			}

			moveCursorToNextResultSet();
			currentResultSetHasNext = getCurrentResultSet().hasNext();
		}
		
		return currentResultSetHasNext;
	}

	@Override
	public T next() {
		// Does not advance the cursor. Without a preceding hasNext, the call goes to the current
		// set even when that set is exhausted.
		return getCurrentResultSet().next();
	}

	@Override
	public boolean hasNextFor(Object relatedBoObject) {
		int startCursor = this.cursor;
		boolean currentResultSetHasNextFor = getCurrentResultSet().hasNextFor(
				relatedBoObject);

		// Moves on in the same way when the current set has nothing more for this related object.
		// Sets passed over for a match are not revisited; without a match the cursor stays where
		// it was, so a related object without elements skips no set.
		while (!currentResultSetHasNextFor && isNotLastResultSet()) {
			if (LOG.isDebugEnabled()) {
				LOG
						.debug("Move cursor to next BoResultSet as the current one is iterated completely.");
			}
			moveCursorToNextResultSet();
			currentResultSetHasNextFor = getCurrentResultSet().hasNextFor(
					relatedBoObject);
		}
		if (!currentResultSetHasNextFor) {
			this.cursor = startCursor;
		}

		return currentResultSetHasNextFor;
	}

	@Override
	public T nextFor(Object relatedBusinessObject) {
		return this.getCurrentResultSet().nextFor(relatedBusinessObject);
	}

	private boolean isNotLastResultSet() {
		// For example, with 3 sets this is true for cursor 0 and 1 only.
		return this.cursor < this.resultSets.size() -1;
	}

	private BoResultSet<T> getCurrentResultSet() {
		if (this.resultSets.isEmpty()) {
			throw new IllegalStateException("No BoResultSets composed yet.");
		}
		return this.resultSets.get(this.cursor);
	}

	private void moveCursorToNextResultSet() {
		++this.cursor;
	}
	
    /* (non-Javadoc)
     * @see java.util.Iterator#remove()
     */
	@Override
	public void remove() {
		throw new UnsupportedOperationException("It is not possible to remove an item from the BoResultSet.");
	}

}
