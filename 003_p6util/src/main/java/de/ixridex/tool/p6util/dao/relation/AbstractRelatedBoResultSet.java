/*
 * Lets callers fetch related objects one main object at a time rather than in plain sequence.
 * hasNextFor and nextFor both hand the search to the subclass's peekNextFor, which reads the set
 * iterator and comparator. A single peek field carries a match found by hasNextFor over to the
 * following nextFor. Plain hasNext, next and remove always throw.
 */
package de.ixridex.tool.p6util.dao.relation;

import de.ixridex.tool.p6util.dao.BoResultSet;

import java.util.Iterator;

abstract public class AbstractRelatedBoResultSet<T> implements BoResultSet<T> {
    private Iterator<T> iterator;
    private RelationComparator comparator;
    /**
     * Holds the match found by hasNextFor until nextFor hands it out; null means nothing is held,
     * so a null related object looks the same as no match.
     */
    private T peek = null;

    @Override
    public boolean hasNext() {
        throw new UnsupportedOperationException("hasNext() is not supported for RelatedBoResultSet. Use hasNextFor(Object) instead.");
    }

    @Override
    public T next() {
        throw new UnsupportedOperationException("next() is not supported for RelatedBoResultSet. Use nextFor(Object) instead.");
    }

    @Override
    public boolean hasNextFor(Object o) {
        // Returning early keeps repeated hasNextFor calls from searching again and pulling more
        // objects from the iterator.
        if (null != getPeek()) {
            return true;
        }
        setPeek(peekNextFor(o));
        return null != getPeek();
    }

    @Override
    public T nextFor(Object o) {
        // The held peek is returned without looking at o, so nextFor must get the same main object
        // that was passed to the hasNextFor just before it.
        if (null != getPeek()) {
            T matchedObject = getPeek();
            setPeek(null);
            return matchedObject;
        }
        return peekNextFor(o);
    }

    /**
     * @param mainObject the main object for which a related object should be found.
     * 
     * @return the related object or null if no related object could be found.
     */
    abstract protected T peekNextFor(Object mainObject);

    public RelationComparator getComparator() {
        return comparator;
    }

    public void setComparator(RelationComparator comparator) {
        this.comparator = comparator;
    }

    public Iterator<T> getIterator() {
        return iterator;
    }

    @Override
    public void setIterator(Iterator<T> iterator) {
        this.iterator = iterator;

    }

    protected T getPeek() {
        return peek;
    }

    protected void setPeek(T peek) {
        this.peek = peek;
    }
    
    @Override
    public void remove() {
        throw new UnsupportedOperationException("It is not possible to remove an item from the BoResultSet.");
    }

}
