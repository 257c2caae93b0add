/*
 * Result set that only delegates to one iterator, so setIterator must be called before hasNext or
 * next. The related-object methods ignore their argument, log a warning and behave like hasNext
 * and next, so every element comes back whatever object is passed. remove always throws.
 */
package de.ixridex.tool.p6util.dao;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class SimpleBoResultSet<T> implements BoResultSet<T> {

	private static final Logger LOG = Logger.getLogger(SimpleBoResultSet.class);

	private Iterator<T> iterator;

	@Override
	public void setIterator(Iterator<T> iterator) {
		this.iterator = iterator;
	}

	@Override
	public boolean hasNext() {
		return this.iterator.hasNext();

	}

	@Override
	public T next() {
		return this.iterator.next();

	}

	@Override
	@Deprecated
	public boolean hasNextFor(Object relatedBusinessObject) {
		LOG.warn("The SimpleBoResultSet should not be used for related results. Use hasNext() instead.");		
		return this.hasNext();
	}

	@Override
	@Deprecated
	public T nextFor(Object relatedBusinessObject) {
		LOG.warn("The SimpleBoResultSet should not be used for related results. Use next() instead.");		
		return this.next();
	}
	
    /* (non-Javadoc)
     * @see java.util.Iterator#remove()
     */
	@Override
	public void remove() {
		throw new UnsupportedOperationException("It is not possible to remove an item from the BoResultSet.");		
	}

}
