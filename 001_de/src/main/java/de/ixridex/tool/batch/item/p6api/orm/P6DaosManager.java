package de.ixridex.tool.batch.item.p6api.orm;

import com.primavera.integration.client.bo.BusinessObject;

import de.ixridex.tool.batch.item.p6api.P6BusinessObjectContainer;

/**
 * 
 * A {@link P6DaosManager} instance manages several programmatically access
 * realized on {@link BOIterator} and supported by {@link RelatedP6DaoProvider}
 * instances. The manager provides a central instance for managing data reader logic. 
 * 
 * <p>
 * The reader iterators have to be loaded on each {@link #loadResults()}, 
 * before {@link #fillContainerFor(BusinessObject)} is called for the main objects.
 * </p>
 * 
 * @see AbstractRelatedP6DaoProvider
 * 
 *
 * @param <T> The type of the main object
 */
public interface P6DaosManager<T extends BusinessObject> {
    
    /**
     * Fill the Container with data logic for the given main object.
     * 
     * @param mainObject The given main object
     * @return {@link P6BusinessObjectContainer} The filled {@link P6BusinessObjectContainer}
     */
    P6BusinessObjectContainer<T> fillContainerFor(T mainObject);

    /**
     * Load results before {@link #fillContainerFor(BusinessObject)} is called. 
     * Implementing classes may load each or only once Data.
     */
    void loadResults();

}
