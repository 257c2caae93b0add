package de.ixridex.tool.batch.item.p6api.orm;

import com.primavera.integration.client.bo.BOHelper;
import com.primavera.integration.client.bo.BusinessObject;

import java.text.MessageFormat;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Abstract base class for providing querying parts. Querying parts consist of the fields to load, 
 * the where clause and the optional order clause. 
 * 
 * Each querying part is independently to each other. For example: You can implement a method which 
 * changes the where clause and this without any impact to the result of the {@link #getFields()} method.
 *
 * <p>Subclasses may add method to create a where clause depending on the parameter values.
 * This can be done with implementing the following two methods <br />
 * {@link #initParameterValues()} <br />
 * <blockquote><pre>
 * public void initParameterValues() {
 *    Object[] parameter = new Object[1];
 *    parameter[0] = objectFromUserInterface;
 *    super.setParameterValues(parameter);
 * }
 * </pre></blockquote><br />
 * and <br />
 * {@link #substituteWhereClause()} <br />
 * <blockquote><pre>
 *  protected String substituteWhereClause() {
 *    String whereClause = super.substituteWhereClause();
 *    whereClause = whereClause + " AND SomeId='" + objectFromUserInterface + "'";
 *    return whereClause;
 *  }
 * </pre></blockquote>
 * </p>
 * 
 * <p>The where clause is only generated once by the implementation of the abstract class.
 * If the parameter values has changed, for example by a subclass which implements the 
 * {@link P6QuerypartsProvider} interface, the caller should reset the <code>whereClause</code> 
 * property with {@link #resetWhereClause()} method. The next call of {@link #getWhereClause()} will 
 * substitute the <code>whereClause</code> property with changed values.
 * </p>
 * 
 * <b>Note:</b> If no fields are set using the class setter method, the main fields of the 
 * <code>BOHelper</code> are loaded. In this case the <code>BOHelper</code> has to be set. 
 *
 *
 * @see P6QuerypartsProvider
 * @see AbstractRelatedP6DaoProvider
 * @see SimpleP6QuerypartsProvider
 */
public abstract class AbstractP6QuerypartsProvider<T extends BusinessObject> 
  implements P6QuerypartsProvider, InitializingBean {

  private final Logger log = Logger.getLogger(AbstractP6QuerypartsProvider.class);
 
  /**
   * The {@link BOHelper} to load available fields.
   * If no {@link #fields} are set the fields to load are the main fields of the
   * {@link #boHelper} instance.
   */
  private BOHelper<T> boHelper;
  
  /**
   * Null until it is set, or until afterPropertiesSet fills it with the main fields of the
   * BOHelper.
   */
  private String[] fields = null;
  
  /**
   * The where clause pattern for the P6 query. See {@link MessageFormat} for syntax in where clause.
   * The where clause can be substitute by provided parameter value.
   */
  private String whereClausePattern;
  
  /**
   * The parameter values to substitute the parameter placeholders of the where clause.
   */
  private Object[] parameterValues;
  
  /**
   * The optional order by clause for the P6 query.
   * Works similar to the where lause but not with any parameterization
   */
  private String orderByClause;
  
  /**
   * Cached result of substituteWhereClause(). Null means the next getWhereClause() recomputes it.
   */
  private String whereClause = null;
    
  public BOHelper<T> getBoHelper() {
    return boHelper;
  }
  public void setBoHelper(BOHelper<T> boHelper) {
    this.boHelper = boHelper;
  }
  
  public String[] getFields() {
    return fields;
  }
  public void setFields(String[] fields) {
    this.fields = fields;
  }
  public String getWhereClausePattern() {
    return whereClausePattern;
  }
  
  public void setWhereClausePattern(String whereClausePattern) {
    this.whereClausePattern = whereClausePattern;
  }
    
  /**
   * @return the parameterValues
   */
  public Object[] getParameterValues() {
    return parameterValues;
  }
  
  /**
   * This does not clear the cached where clause; call resetWhereClause() afterwards or the old
   * clause stays in use.
   */
  public void setParameterValues(Object[] parameterValues) {
    this.parameterValues = parameterValues;
  }
  
  /**
   * Keeps the parameter values and only forces the next getWhereClause() to substitute again.
   */
  public void resetWhereClause() {
    whereClause = null;
  }
  
  /**
   * Hook method to init parameter values before they are used
   * to substitute the where clause
   */
  protected void initParameterValues() {
    // nothing to do here
  }
  
  /**
   * Substitutes the where clause with the parameter values.
   * The substituion depends on the pattern syntax. See {@link MessageFormat}
   * for syntax in where clause.
   * 
   * @return {@link String} the where clause for the given  {@link #boHelper}
   */
  protected String substituteWhereClause() {
    // Runs on every substitution, so a subclass can replace parameterValues just before they are
    // formatted.
    this.initParameterValues();
    
    if (log.isDebugEnabled()) {
      log.debug("Substitute where clause pattern " + whereClausePattern
          + " with parameter values " + Arrays.deepToString(parameterValues));
    }
    // MessageFormat rules apply. A single quote starts a quoted section, so literal quotes must be
    // doubled: "Id = ''{0}''" with {"A1"} gives "Id = 'A1'". Numbers get locale grouping, so 12345
    // becomes "12,345" in an English locale. A placeholder without a value stays as "{n}", which
    // is also the result when parameterValues is null.
    return MessageFormat.format(whereClausePattern, parameterValues);
  }
  

  public String getWhereClause() {
    // The clause is substituted once and reused until resetWhereClause() is called.
    if (null == whereClause) {
      whereClause = substituteWhereClause();
    }
    return whereClause;
  }
  /* (non-Javadoc)
   * @see de.ixridex.tool.batch.item.p6api.orm.P6QuerypartsProvider#getOrderByClause()
   */
  public String getOrderByClause() {
    return orderByClause;
  }
  public void setOrderByClause(String orderByClause) {
    this.orderByClause = orderByClause;
  }
  
  /* (non-Javadoc)
   * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
   */
  public void afterPropertiesSet() throws Exception {  
    // Fields that were set explicitly take priority; the BOHelper is only required when no fields
    // are set.
    if (null == fields) {
      Assert.isTrue(null != boHelper, "The BOHelper has to be set, if no fieldsToLoad are set.");
      fields = boHelper.getMainFields();
    }
  }
}
