package de.ixridex.tool.batch.item.p6api.orm;

import com.primavera.integration.client.bo.BOHelper;
import com.primavera.integration.client.bo.BusinessObject;

public interface RelatedP6DaoProvider<T extends BusinessObject, R extends BusinessObject> {
  
    void setBoHelper(BOHelper<R> boHelper);
    
    /**
     * Loads the related objects that later readFor calls consume; call it before the first
     * readFor.
     */
    void loadRelatedResults();

    /**
     * Fetch the related object for the given main object
     *
     *@param mainObject The main object for which a related object should be returned.
     *@return R - The related object of the main object or null if nothing found
     */
    R readFor(T mainObject);

}
