package de.ixridex.tool.batch.item.p6api.orm;

/**
 * Interface for providing querying parts.
 * Querying parts consists of the fields to load, the where clause and the optional order clause.
 * 
 * <p>Implementing classes add methods to create a where clause depending on the 
 * given parameter values. Parameter values can be set during run time and effect the 
 * behavior of {@link #getWhereClause()}. 
 * </p>
 * <p>
 * The caller has control of the result where clause with
 *  {@link #setParameterValues(Object[])} and {@link #resetWhereClause()} method. 
 * This methods overwrite each other, because if {@link #setParameterValues(Object[])} is called the whereClause should be reset.
 * And so if {@link #resetWhereClause()} is called the where has to calculated again with the next {@link #getWhereClause()}
 * but parameter values are not erased.
 * </p>
 * 
 *
 * @see AbstractP6QuerypartsProvider
 */
public interface P6QuerypartsProvider {

   /**
    * The fields loaded for each business object.
    */
   String[] getFields();

   String getWhereClause();

   String getOrderByClause();

   /**
    * Forces the where clause to be computed again on the next call; parameter values are kept.
    */
   void resetWhereClause();

   /**
    * In AbstractP6QuerypartsProvider this does not reset the cached where clause; call
    * resetWhereClause() afterwards.
    */
   void setParameterValues(Object[] parameterValues);

}
