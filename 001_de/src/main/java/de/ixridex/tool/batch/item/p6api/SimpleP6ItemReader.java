/*
 * Reads P6 business objects one at a time for a batch step. On the first read call it loads an
 * iterator through the BOHelper. The query uses a session from the session factory plus the
 * fields, where clause and order-by clause of the queryparts provider. Later calls only advance
 * that iterator. Because the iterator is kept in the results field, the query runs once per reader
 * instance, and read returns null once the iterator is exhausted.
 */
package de.ixridex.tool.batch.item.p6api;

import com.primavera.ServerException;
import com.primavera.integration.client.bo.BOHelper;
import com.primavera.integration.client.bo.BOIterator;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.network.NetworkException;

import de.ixridex.tool.batch.item.p6api.orm.P6QuerypartsProvider;
import de.ixridex.tool.p6util.connection.P6SessionFactory;

import java.util.Arrays;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Simple {@link P6ItemReader} implementation which returns objects from {@link BOIterator}. 
 * 
 * <p>At the first time the {@link #read()} method is called the {@link BOIterator} 
 * is loaded by {@link BOHelper} method using {@link P6SessionFactory} and {@link P6QuerypartsProvider}.</p>
 * 
 *
 * @param <T> The type of {@link BusinessObject}
 */
@SuppressWarnings("unchecked")
public class SimpleP6ItemReader<T extends BusinessObject> implements P6ItemReader<T>, InitializingBean {

  private final Logger log = Logger.getLogger(SimpleP6ItemReader.class);

  protected P6SessionFactory p6SessionFactory;
  
  protected BOHelper<T> boHelper;
  
  protected P6QuerypartsProvider querypartsProvider;
  
  /**
   * Null until the first successful load; a non-null value marks the query as done, so it is never
   * reloaded.
   */
  protected BOIterator<T> results = null;
  
  public P6SessionFactory getP6SessionFactory() {
    return p6SessionFactory;
  }
  public void setP6SessionFactory(P6SessionFactory p6SessionFactory) {
    this.p6SessionFactory = p6SessionFactory;
  }
  public BOHelper<T> getBoHelper() {
    return boHelper;
  }
  public void setBoHelper(BOHelper<T> boHelper) {
    this.boHelper = boHelper;
  }
  
  public P6QuerypartsProvider getP6QuerypartsProvider() {
    return querypartsProvider;
  }
  public void setP6QuerypartsProvider(P6QuerypartsProvider queryPartsProvider) {
    this.querypartsProvider = queryPartsProvider;
  }
  
  /**
   * Only the session factory is checked here, so a missing BOHelper or queryparts provider shows
   * up on the first read instead.
   */
  public void afterPropertiesSet() throws Exception {
    Assert.isTrue(null != p6SessionFactory);
  }
    
  /* (non-Javadoc)
   * @see de.ixridex.tool.batch.item.p6api.P6ItemReader#read()
   */
  public T read() {
    if (null == results) {
      doLoadResults();
      log.info("Objects are retrieved with page size " + results.getPageSize() + " from database.");
    }
    
    if(results.hasNext()) {
      return results.next();
    } else {
      // Null tells the caller that input has ended, and every later call returns null too, since
      // the iterator is never reloaded.
      return null;
    }
  }


  private void doLoadResults() {
    try {  
      
      log.info("Load objects from P6 database with fields " + Arrays.deepToString(querypartsProvider.getFields()));
      log.info("Filter objects by where condition: " + querypartsProvider.getWhereClause());
      if (null != querypartsProvider.getOrderByClause()) {
        log.info("Objects will be sorted by " + querypartsProvider.getOrderByClause());
      }
      // With an AbstractP6QuerypartsProvider, getWhereClause caches its first result, so the
      // clause logged above is the one sent with the query.
      results = boHelper.load(p6SessionFactory.getSession(""), null, querypartsProvider.getFields(), 
          querypartsProvider.getWhereClause(), querypartsProvider.getOrderByClause());
      
    } catch (BusinessObjectException e) {
      log.error("An BusinessObjectException occured while reading objects.", e);
      // The checked P6 exceptions are wrapped unchecked because read declares none; results stays
      // null, so a further read tries the load again.
      throw new RuntimeException(e);
    } catch (ServerException e) {
      log.error("An ServerException occured while reading objects.", e);
      throw new RuntimeException(e);
    } catch (NetworkException e) {
      log.error("An NetworkException occured while reading objects.", e);
      throw new RuntimeException(e);
    }        
    
    // Fails here with a clear message rather than later, at the page-size log call in read.
    if (null == results) {
      throw new NullPointerException("Although no PrimaveraException occured, no data has been loaded from database.");
    }
  }
}
