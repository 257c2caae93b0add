/*
 * Matches related objects from a loaded iterator to main objects. The iterator must be set before
 * nextFor is called.
 */
package de.ixridex.tool.batch.item.p6api.orm;

import com.primavera.integration.client.bo.BOIterator;
import com.primavera.integration.client.bo.BusinessObject;

public interface RelatedResultObject<T extends BusinessObject, R extends BusinessObject> {

    void setIterator(BOIterator<R> iterator);
    
    void setRelationComparator(RelationComparator<T, R> comparator);
    
    R nextFor(T object);
    
}
