package de.ixridex.tool.batch.item.p6api.orm;

import com.primavera.integration.client.bo.BOIterator;
import com.primavera.integration.client.bo.BusinessObject;

import de.ixridex.tool.p6util.dao.relation.ObjectKeyGetter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.apache.log4j.Logger;

/**
 * Matches related objects to main objects by key equality rather than by order. Objects read ahead
 * are queued per key in a HashMap, and the relation comparator is not used.
 */
public class CachedRelatedResultObject<T extends BusinessObject, R extends BusinessObject> implements
    RelatedResultObject<T, R> {

    private Logger log = Logger.getLogger(CachedRelatedResultObject.class);
        
    private BOIterator<R> iterator;
    
    private RelationComparator<T, R> comparator;
    
    private ObjectKeyGetter<? super T, ?> mainObjectKeyGetter;
    private ObjectKeyGetter<? super R, ?> relatedObjectKeyGetter;
    
    private Map<Object, Queue<R>> cache = new HashMap<Object, Queue<R>>();

    
    public void setIterator(BOIterator<R> iterator) {
        this.iterator = iterator;
    }
    
    public BOIterator<R> getIterator() {
      return iterator;
    }

    public void setRelationComparator(RelationComparator<T, R> comparator) {
        this.comparator = comparator;
    }

    public RelationComparator<T, R> getRelationComparator() {
        return comparator;
    }

    
    
    public ObjectKeyGetter<? super T, ?> getMainObjectKeyGetter() {
        return mainObjectKeyGetter;
    }

    public void setMainObjectKeyGetter(ObjectKeyGetter<? super T, ?> mainObjectKeyGetter) {
        this.mainObjectKeyGetter = mainObjectKeyGetter;
    }

    public ObjectKeyGetter<? super R, ?> getRelatedObjectKeyGetter() {
        return relatedObjectKeyGetter;
    }

    public void setRelatedObjectKeyGetter(ObjectKeyGetter<? super R, ?> relatedObjectKeyGetter) {
        this.relatedObjectKeyGetter = relatedObjectKeyGetter;
    }

    public R nextFor(T mainObject) {
        
        // Reads until the main object's key is cached or the iterator is exhausted. Every object
        // read on the way stays in memory until its key is requested.
        while (!cache.containsKey(mainObjectKeyGetter.getKeyValue(mainObject)) && iterator.hasNext()) {
            R relatedObject = iterator.next();
            if (log.isTraceEnabled()) {
                log.trace("the related object with key " + relatedObjectKeyGetter.getKeyValue(relatedObject)
                    + " is not related to main object, so add it to cache.");
            }
            // Objects with the same key are queued, so each one read ahead is returned once, in the
            // order read.
            Object relatedKey = relatedObjectKeyGetter.getKeyValue(relatedObject);
            if (!cache.containsKey(relatedKey)) {
                cache.put(relatedKey, new LinkedList<R>());
            }
            cache.get(relatedKey).add(relatedObject);
        }
        
        if (cache.containsKey(mainObjectKeyGetter.getKeyValue(mainObject))) {
            // Polling means an object is returned at most once. The emptied queue is removed, so a
            // further call with the same key reads further from the iterator.
            Queue<R> relatedObjects = cache.get(mainObjectKeyGetter.getKeyValue(mainObject));
            R relatedObject = relatedObjects.poll();
            if (relatedObjects.isEmpty()) {
                cache.remove(mainObjectKeyGetter.getKeyValue(mainObject));
            }
            return relatedObject;
        } else {
            // Returned when the iterator is exhausted without reaching the key.
            return null;
        }
    }
    

}
