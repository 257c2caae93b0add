package de.ixridex.tool.p6util.dao;

import java.util.Iterator;

/**
 * Iterator over loaded business objects. The source iterator is supplied afterwards through
 * setIterator, so hasNext and next need it to be set first.
 */
public interface BoResultSet<T> extends Iterator<T> {
	
	/**
	 * Sets the iterator for iterating the Business Objects.
	 * 
	 * @param iterator
	 */
	public void setIterator(Iterator<T> iterator);

	@Override
	public boolean hasNext();

	@Override
	public T next();

	/**
	 * Has an additional Iterator to another business object. The method returns
	 * true if there is another element for the <code>relatedBo</code>.
	 * 
	 * @param relatedBo
	 * @return true, if there is another element for the <code>relatedBo</code>
	 */
	public boolean hasNextFor(Object relatedBo);

	/**
	 * Returns the next element for related business object.
	 * 
	 * @param relatedBo
	 * @return the next element for the <code>relatedBo</code>
	 * @throws java.util.NoSuchElementException if no more elements are available. This happens also if
	 * 		hasNextFor and nextFor are not called alternately.
	 */
	public T nextFor(Object relatedBo);
}
