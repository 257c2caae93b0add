package de.ixridex.tool.p6util.dao;

import com.primavera.integration.client.bo.BusinessObject;

import de.ixridex.tool.p6util.connection.P6SessionConsumer;
import de.ixridex.tool.p6util.dao.namedparam.ConditionParameters;

/**
 * 
 * A BusinesObject DAO is one component to load the data from the database and
 * return it type save as result set. The implementation has to fulfill several
 * major requirements.
 * 
 * Mandatory for a BoDao is
 * <ul>
 * <li>the support of named parameters</li>
 * <li>the support of other DaoQueries to related data</li>
 * <li>generic type safe implementation</li>
 * </ul>
 * 
 * 
 */
public interface BoDao<T extends BusinessObject> extends P6SessionConsumer {

	/**
	 * Loads one element by the given <code>queryProvider</code>.
	 * <p>
	 * 
	 * @param queryProvider
	 *            holds the information by which the database is queried.
	 * @return the found element
	 * @throws org.springframework.dao.IncorrectResultSizeDataAccessException
	 *             if there is more than one result in strict mode.
	 * @throws java.util.NoSuchElementException
	 *             if there is no result.
	 */
	T loadOne(P6QueryProvider queryProvider);

	/**
	 * @param queryProvider
	 *            holds the where clause pattern, field mapping and the order by
	 *            clause
	 * @param parameters
	 *            holds all information to substitute the named parameters.
	 * @return the found BusinessObject
	 * @throws org.springframework.dao.IncorrectResultSizeDataAccessException
	 *             if there is more than one result in strict mode.
	 * @throws java.util.NoSuchElementException
	 *             if there is no result.
	 */
	T loadOne(P6QueryProvider queryProvider, ConditionParameters parameters);

	/**
	 * Loads all BusinessObjects for the given where clause pattern.
	 * 
	 * @param queryProvider
	 *            holds the where clause pattern, field mapping and the order by
	 *            clause
	 * @return the found BusinessObjects
	 */
	BoResultSet<T> load(P6QueryProvider queryProvider);

	/**
	 * Loads all BusinessObjects for the given where clause pattern together
	 * with the parameter replacements.
	 * 
	 * @param queryProvider
	 *            holds the where clause pattern, field mapping and the order by
	 *            clause
	 * @param parameters
	 *            holds all information to substitute the named parameters.
	 * @return the found BusinessObjects
	 */
	BoResultSet<T> load(P6QueryProvider queryProvider,
			ConditionParameters parameters);

	/**
	 * Loads all BusinessObjects for the given where clause pattern with the
	 * setup of the appropriate ResultSet.
	 * 
	 * @param queryProvider
	 *            holds the where clause pattern, field mapping and the order by
	 *            clause
	 * @param prototypeResultSetBeanName
	 *            the bean name of the desired BoResultSet prototype. This bean
	 *            has always to be define as prototype.
	 * @return the found BusinessObjects
	 */
	BoResultSet<T> load(P6QueryProvider queryProvider,
			String prototypeResultSetBeanName);

	/**
	 * Loads all BusinessObjects for the given where clause pattern with the
	 * setup of the appropriate ResultSet together with the parameter
	 * replacements.
	 * 
	 * @param queryProvider
	 *            holds the where clause pattern, field mapping and the order by
	 *            clause
	 * @param parameters
	 *            holds all information to substitute the named parameters.
	 * @param prototypeResultSetBeanName
	 *            the bean name of the desired BoResultSet prototype. This bean
	 *            has always to be define as prototype.
	 * @return the found BusinessObjects
	 */
	BoResultSet<T> load(P6QueryProvider queryProvider,
			ConditionParameters parameters, String prototypeResultSetBeanName);

}
