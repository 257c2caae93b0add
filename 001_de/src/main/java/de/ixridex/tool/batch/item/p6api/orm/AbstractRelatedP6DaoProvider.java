package de.ixridex.tool.batch.item.p6api.orm;

import com.primavera.ServerException;
import com.primavera.integration.client.bo.BOHelper;
import com.primavera.integration.client.bo.BOIterator;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.network.NetworkException;

import de.ixridex.tool.p6util.connection.P6SessionFactory;

import java.util.Arrays;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Abstract class for a {@link RelatedP6DaoProvider}. The abstract class provide serveral methods and
 * variables which are useful for most of the implementations of {@link RelatedP6DaoProvider}.
 * 
 * First a {@link BOIterator} is loaded during the call of {@link #loadRelatedResults()} with settings 
 * from properties. The properties has to be set before the method {@link #loadRelatedResults()} is called.
 * After that each call of {@link #readFor(BusinessObject)} is going on through the {@link #resultObject} and compare
 * for each object if it is related to the given main object for this call with a {@link RelationComparator}.
  *  
 *
 * @param <T> The type of the main object for which objects are read
 * @param <R> The type of the related objects which are read
 * 
 * @see #loadRelatedResults()
 * @see #readFor(BusinessObject)
 */
public abstract class AbstractRelatedP6DaoProvider<T extends BusinessObject, R extends BusinessObject> 
    implements RelatedP6DaoProvider<T, R>, InitializingBean {

    private Logger log = Logger.getLogger(AbstractRelatedP6DaoProvider.class);
       
    /**
     * The {@link P6SessionFactory} used to load objects for settings of {@link P6QuerypartsProvider}
     */    
    protected P6SessionFactory p6SessionFactory;
    
    /**
     * The {@link BOHelper} used to load the related objects of given type ({@code R})
     */
    protected BOHelper<R> boHelper;
  
    /**
     * The {@link P6QuerypartsProvider} is used, 
     * to get query settings for loading the iterator of related objects
     */ 
    protected P6QuerypartsProvider querypartsProvider;

    /**
     * A result object to manage reading of the {@link BOIterator} and
     * compares the readed object with the related main object.
     */
    protected RelatedResultObject<T, R> resultObject;
    
    /**
     * The subclass hook runs first, so resultObject has to be injected before initialization. Only
     * boHelper is asserted here.
     */
    public void afterPropertiesSet() throws Exception {
        initComparatorOfResultObject();
        Assert.notNull(boHelper);
    }
    
    public P6SessionFactory getP6SessionFactory() {
        return p6SessionFactory;
    }
    
    public void setP6SessionFactory(P6SessionFactory p6SessionFactory) {
        this.p6SessionFactory = p6SessionFactory;
    }

    /**
     * Sets the {@link BOHelper} for loading related objects
     */
    public void setBoHelper(BOHelper<R> boHelper) {
        this.boHelper = boHelper;
    }
    
    /**
     * @return {@link BOHelper}
     */
    public BOHelper<R> getBoHelper() {
        return boHelper;
    }
        
    public P6QuerypartsProvider getQuerypartsProvider() {
        return querypartsProvider;
    }
    
    public void setQuerypartsProvider(P6QuerypartsProvider querypartsProvider) {
        this.querypartsProvider = querypartsProvider;
    }

    /**
     * Get {@link RelatedResultObject} which manages the reading of query results
     * and the relation comparison to the main object
     * 
     * @return resultObject 
     */
    public RelatedResultObject<T, R> getResultObject() {
        return this.resultObject;
    }
    
    /**
     * Set a {@link RelatedResultObject} which which manages the reading of query results
     * and the relation comparison to the main object
     * 
     * @param resultObject 
     */
    public void setResultObject(RelatedResultObject<T, R> resultObject) {
        this.resultObject = resultObject;
    }

    /**
     * Init the comparator for read objects: if a object is
     * related to the current read main object. Subclasses has to 
     * implement this method and should call {@link RelatedResultObject#setRelationComparator(RelationComparator)}  
     * at the {@link #resultObject} to provide the non generic comparator.  
    */
    protected abstract void initComparatorOfResultObject();    
     
    public void loadRelatedResults() {
        try {           
           // Forces substitution with the current parameter values on every load, so values set
           // since the previous load take effect.
           this.querypartsProvider.resetWhereClause();
           
           log.info("Load objects from P6 database with fields " + Arrays.deepToString(querypartsProvider.getFields()));
           // This call performs the substitution; the getWhereClause() call in load() reuses the
           // cached result, so the logged clause is the queried one.
           log.info("Filter objects by where condition: " + querypartsProvider.getWhereClause());
           if (null != querypartsProvider.getOrderByClause()) {
             log.info("Objects will be sorted by " + querypartsProvider.getOrderByClause());
           }
           
           BOIterator<R> iterator = boHelper.load(p6SessionFactory.getSession(""), null, 
                  querypartsProvider.getFields(), querypartsProvider.getWhereClause(), 
                  querypartsProvider.getOrderByClause());
           
           // Only the iterator is replaced. A look-ahead object or cache already held by
           // resultObject is kept.
           this.resultObject.setIterator(iterator);
        
         } catch (BusinessObjectException e) {
            // All three exception types are logged and rethrown as IllegalStateException, so the
            // caller does not go on reading with the iterator of an earlier load.
            log.error("RelatedP6DaoProvider  raised a BusinessObjectException", e);
            throw new IllegalStateException("Related objects could not be loaded.", e);
         } catch (ServerException e) {
            log.error("RelatedP6DaoProvider  raised a ServerException", e);
            throw new IllegalStateException("Related objects could not be loaded.", e);
         } catch (NetworkException e) {
            log.error("RelatedP6DaoProvider  raised a NetworkException", e);
            throw new IllegalStateException("Related objects could not be loaded.", e);
         }
    }
    
    /**
     * Fetch the related object for the given main object
     * from the {@link #resultObject}.
     *
     *@param mainObject The main object for which a related object should be returned.
     *@return R - The related object of the main object or null if nothing found
     *@see RelatedResultObject#nextFor(BusinessObject)
     */
    public R readFor(T mainObject) { 
        // Main objects must be passed in the order the result object expects; see
        // SimpleRelatedResultObject and CachedRelatedResultObject.
        return resultObject.nextFor(mainObject);
    }

}
