package de.ixridex.tool.batch.item.p6api.orm;

import com.primavera.integration.client.bo.BusinessObject;

/**
 * A comparator for a one to one or a on to many relation
 * to the main business object
 * 
 *
 * @param <T> The type of the read {@link BusinessObject}
 * @param <R> The type of the business object to compare
 */
public interface RelationComparator<T extends BusinessObject, R extends BusinessObject> {
  
  /**
   * The comparison returns a number corresponding to the relation of the related
   * object and the main object.
   * 
   * <p>For example: A {@link Project} is main object and a {@link Activity} is 
   * a related object. If both instances depends to each other, but the main
   * object is related to a previous project, the reuturn value is result is a
   * number less than zero.</p>
   *
   *
   * @param mainObject {@link BusinessObject}
   * @param relatedObject {@link BusinessObject}
   * @return Positive number if the mainObject is after relatedObject, negative if mainObject is before relatedObject 
   * and zero if mainObject is the object which is related to 
   */
    public int compareRelation(T mainObject, R relatedObject);
  
}
