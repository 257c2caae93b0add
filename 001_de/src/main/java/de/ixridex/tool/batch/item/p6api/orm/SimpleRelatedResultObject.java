package de.ixridex.tool.batch.item.p6api.orm;

import com.primavera.integration.client.bo.BOIterator;
import com.primavera.integration.client.bo.BusinessObject;

import org.apache.log4j.Logger;

/**
 * Wrapp a {@link BOIterator} to compare the elements of the iterator with the given
 * main object by a given {@link RelationComparator}. The assumption is the generic rule 
 * that the read elements are ordered  for each main object. Example for One to One:
 * <code>for(ODDT1... {............ODDT2...}...}</code> So the algorithm is designed for the input {@link BOIterator} 
 * similar to an nested SQL statement. However there should be some optimization, for example more than one 
 * ODDT there is one ODDT2.
 * 
 * <p>If the natural data has only an one-to-many relation, the order is: 1-.5-10-11-12-.90-11-...
 * with 1..n = ODDT and .5..n = ODDT2
 * </p>
 * <p>
 * If relations are not nested as described above, the whole algorithm
 * is not working correctly
 * </p>
 * <p>
 * The order by clause for the query generator is all ODDT1 are ordered
 * by all ODDT2 ids. So each ODDT2 can match once and exact one ODDT1. 
 * </p> 
 * 
 * <p>The algorithm is applied in the method {@link #nextFor(BusinessObject)}: If 
 * the property {@link #lookAheadObject} past* the checked object (is sort after or equal), than
 * the {@link RelationComparator#compareRelation(BusinessObject, BusinessObject)} has to be executed.
 * The lookAheadObject should never lower top the object, but in the ODDT2 range can be equal. 
 * Further calls with same the ODDT on Main side matches in the ODDT2 several times.
 * Only first time the {@link #lookAheadObject} is the first of its range, the next calls are ever greater.
 * </p>
 * <p>
 * To avoid each time to load the next object from iterator even up to the next equal 
 * area (the one-to-many default), the {@link RelationComparator#compareRelation(BusinessObject, BusinessObject)}
 * returns are mostly equal.
 * </p>     
 *
 * @param <T> The checked Type
 * @param <R> The read Type to check with
 */
public class SimpleRelatedResultObject<T extends BusinessObject, R extends BusinessObject> implements RelatedResultObject<T, R> {

      
    private Logger log = Logger.getLogger(SimpleRelatedResultObject.class);
        
    private BOIterator<R> iterator;
    
    private RelationComparator<T, R> comparator;
    
    /**
     * Holds one object read from the iterator but not yet matched, across calls. Null means the
     * next pass reads a new one.
     */
    private R lookAheadObject = null;
    
    /**
     * The {@link BOIterator} with query results which should be checked
     * by a {@link BOIterator} instance of {@link P6ItemReader}
     * 
     * @param iterator The {@link BOIterator} with results to check
     */
    public void setIterator(BOIterator<R> iterator) {
        this.iterator = iterator;
    }
    
    public BOIterator<R> getIterator() { 
      return iterator;
    }
    
    /**
     * Set the {@link RelationComparator} to identify if the checked
     * object is in relation to the current read object of the outer 
     * {@link BOIterator}
     * @param comparator {@link RelationComparator}
     */
    public void setRelationComparator(RelationComparator<T, R> comparator) {
        this.comparator = comparator;
    }
    
    /**
     * Main objects and the iterator must be sorted the same way by the comparator. With related
     * objects 1, 2, 4 and main objects 2, 3, 4: call 2 discards 1 and returns 2; call 3 reads 4,
     * keeps it and returns null; call 4 matches the kept 4.
     */
    public R nextFor(T object) {
        
        R matchedObject = null;
        
        boolean stopMatching = false;
        
        while(!stopMatching) {
        
          // Objects sorting before the main object are discarded, so an object that arrives out of
          // order is never matched. The comparator is called up to three times per pass and must
          // give the same result each time.
          if (null == lookAheadObject || (comparator.compareRelation(object, lookAheadObject) > 0)) {
          
            if (iterator.hasNext()) {
                lookAheadObject = iterator.next();
                if (log.isTraceEnabled()) {
                    log.trace("Load look ahead object from Iterator.");
                }
            } else {
                 if (log.isDebugEnabled()) {
                     log.debug("No more object available. Stop matching");
                 }
                 // An object still held here is checked below, and the loop then ends with null
                 // for this call.
                 stopMatching = true;
            }
          }
          
          if (null != lookAheadObject && 0 == comparator.compareRelation(object, lookAheadObject)) {
              matchedObject = lookAheadObject;
              if (log.isTraceEnabled()) {
                log.trace("object is related to main object. Match found. Stop matching."); 
              }
              // Cleared so the match is returned only once. In a one-to-many relation, the next
              // call with the same main object reads the next object.
              lookAheadObject = null;
              stopMatching = true;
          } 
          
          // The look-ahead object is kept for a later main object.
          if (null != lookAheadObject && (comparator.compareRelation(object, lookAheadObject) < 0)) {
            
            if (log.isTraceEnabled()) {
              log.trace("Look ahead object is greater than checked object. No match found. Stop matching."); 
            }
            stopMatching = true;
          }
          // if result is > 0, the look ahead object is before the checked object
          // and the next object is loaded in the next loop pass.
        }
        
        return matchedObject;
    }

}
