/*
 * Loads Primavera business objects of one type through a BOHelper, turning a query provider's
 * where-clause pattern, field list and order-by clause into one load call on a session from the
 * configured session factory. Named parameters are substituted by the where-clause parser, using a
 * formatter that is built from that session on first use and then kept. load wraps the resulting
 * iterator in a result set bean; for paginated parameters it runs one query per page and chains
 * the pages in a composite result set. loadOne takes the first object and enforces uniqueness only
 * in strict mode; the session factory and BOHelper must be set before any load.
 */
package de.ixridex.tool.p6util.dao;

import com.primavera.ServerException;
import com.primavera.integration.client.Session;
import com.primavera.integration.client.bo.BOHelper;
import com.primavera.integration.client.bo.BOIterator;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.network.NetworkException;

import de.ixridex.tool.p6util.connection.P6SessionFactory;
import de.ixridex.tool.p6util.dao.namedparam.ConditionParameters;
import de.ixridex.tool.p6util.dao.namedparam.P6ParameterFormatter;
import de.ixridex.tool.p6util.dao.namedparam.PageableParameters;
import de.ixridex.tool.p6util.dao.namedparam.ParameterFormatter;
import de.ixridex.tool.p6util.dao.namedparam.WhereClauseParser;
import de.ixridex.tool.p6util.dao.namedparam.WhereClauseParserImpl;

import java.util.Arrays;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.dao.IncorrectResultSizeDataAccessException;

public abstract class AbstractBoDao<T extends BusinessObject> implements
		BoDao<T>, BeanFactoryAware {

	private static final Logger LOG = Logger.getLogger(AbstractBoDao.class);

	private BeanFactory beanFactory;
	private P6SessionFactory sessionFactory;
	/**
	 * Passed unchanged to the session factory to pick the session; setSessionName replaces this
	 * default.
	 */
	private String sessionName = "";

	/**
	 * Default parser; subclasses may swap it through the protected setter before loading.
	 */
	private WhereClauseParser whereClauseParser = new WhereClauseParserImpl();
	private BOHelper<T> boHelper;
	/**
	 * Null until the first parameterized load creates one from the current session, unless set
	 * beforehand; after that the same instance is reused for every later query, even if the
	 * session changes.
	 */
	private ParameterFormatter formatter;
	/**
	 * Used by the load overloads that take no bean name; null or empty yields a SimpleBoResultSet.
	 */
	private String prototypeResultSetBeanName;
	/**
	 * When false, loadOne tolerates several matches and returns the first; when true it throws
	 * instead.
	 */
	private boolean strictMode = false;

	@Override
	public T loadOne(P6QueryProvider queryProvider) {
		return this.loadOne(queryProvider, null);
	}

	@Override
	public T loadOne(P6QueryProvider queryProvider,
			ConditionParameters parameters) {
		// The query runs here; the where clause is rebuilt a second time only for the error
		// message when nothing matched.
		BOIterator<T> iterator = doLoad(queryProvider, parameters);
		if (!iterator.hasNext()) {
			throw new NoSuchElementException(
					"No business object found for where clause "
							+ createWhereClause(queryProvider, parameters));
		}
		T businessObject = iterator.next();
		// Only one extra hasNext is checked, so the remaining matches are never read; e.g. three
		// matches in non-strict mode log one warning and return the first.
		if (iterator.hasNext()) {
			if (strictMode) {
				LOG.error("More than one object has been found.");
				throw new IncorrectResultSizeDataAccessException(
						"Only one BusinessObject should be found. Don't use strict mode, if this is acceptable.",
						1);
			} else {
				LOG.warn("More than one object has been found. The first one will be returned.");
			}
		}

		return businessObject;
	}

	@Override
	public BoResultSet<T> load(P6QueryProvider queryProvider) {
		return this.load(queryProvider, null, this
				.getPrototypeResultSetBeanName());
	}

	@Override
	public BoResultSet<T> load(P6QueryProvider queryProvider,
			ConditionParameters parameters) {
		return this.load(queryProvider, parameters, this
				.getPrototypeResultSetBeanName());
	}

	@Override
	public BoResultSet<T> load(P6QueryProvider queryProvider,
			String prototypeResultSetBeanName) {
		return this.load(queryProvider, null, prototypeResultSetBeanName);
	}

	@Override
	public BoResultSet<T> load(P6QueryProvider queryProvider,
			ConditionParameters parameters, String prototypeResultSetBeanName) {
		BoResultSet<T> resultSet = null;

		// Only paginated PageableParameters take the multi-query path; any other parameters,
		// including null, run a single query.
		if (parameters != null && parameters instanceof PageableParameters
				&& ((PageableParameters) parameters).isPaginated()) {
			PageableParameters pageParams = (PageableParameters) parameters;
			CompositeBoResultSet<T> compositeResultSet = new CompositeBoResultSet<T>();

			// Each page index from 0 to getPageCount()-1 gets its own parameter subset, its own
			// query and its own result set bean, so a bean name must give a new instance per call
			// or the pages would share one iterator; with a page count of 0 the composite holds no
			// sets and its first hasNext throws IllegalStateException.
			for (int pageNumber = 0; pageNumber < pageParams.getPageCount(); ++pageNumber) {
				BOIterator<T> iterator = doLoad(queryProvider, pageParams
						.retrieveSubset(pageNumber));
				BoResultSet<T> pageResultSet = createResultSetBean(prototypeResultSetBeanName);
				pageResultSet.setIterator(iterator);
				compositeResultSet.addBoResultSet(pageResultSet);
			}

			resultSet = compositeResultSet;
		} else {
			resultSet = createResultSetBean(prototypeResultSetBeanName);
			BOIterator<T> iterator = doLoad(queryProvider, parameters);
			resultSet.setIterator(iterator);
		}

		return resultSet;
	}

	/**
	 * Substitutes the named parameters in the where clause pattern of the
	 * query provider. Without parameters the pattern is returned unchanged.
	 * 
	 * @param queryProvider
	 * @param parameters
	 * @return the where clause
	 */
	protected String createWhereClause(P6QueryProvider queryProvider,
			ConditionParameters parameters) {
		if (parameters == null) {
			return queryProvider.getWhereClausePattern();
		}

		// The formatter needs a session, so it is built here on first use rather than when the DAO
		// is created.
		if (null == this.formatter) {
			Session session = getSession();
			this.formatter = new P6ParameterFormatter(session);
		}
		return this.whereClauseParser
				.substituteNamedParamters(queryProvider
						.getWhereClausePattern(), parameters, this.formatter);
	}

	protected BOIterator<T> doLoad(P6QueryProvider queryProvider,
			ConditionParameters parameters) {
		BOIterator<T> results = null;

		// Needs the session factory set, since getSession calls it without a null check.
		Session session = getSession();

		String whereClause = createWhereClause(queryProvider, parameters);

		LOG.info("Load objects from P6 database with fields "
				+ Arrays.deepToString(queryProvider.getFields()));

		if (null != whereClause) {
			// Line breaks are removed and runs of spaces collapsed only for the log, e.g. "a = 1",
			// a line break and three spaces, then "AND b = 2" logs as "a = 1 AND b = 2"; the
			// unchanged clause goes to the query.
			LOG.info("Select objects by where condition: "
					+ whereClause.replaceAll("[\n\r]", "").replaceAll("  +",
							" "));
		}

		if (null != queryProvider.getOrderByClause()) {
			LOG.info("Order objects by: " + queryProvider.getOrderByClause());
		}

		try {
			// The checked P6 exceptions below, and a null result, all surface as
			// IllegalStateException, so callers deal with one unchecked type.
			results = this.boHelper.load(session, null, queryProvider
					.getFields(), whereClause, queryProvider.getOrderByClause());
			if (null == results) {
				throw new IllegalStateException(
						"Although no PrimaveraException occured, no data has been loaded from database.");
			}
			LOG.info("Result set has been loaded from P6 database.");
		} catch (BusinessObjectException e) {
			LOG.error("An BusinessObjectException occured while loading objects.", e);
			throw new IllegalStateException(e);
		} catch (ServerException e) {
			LOG.error("An ServerException occured while loading objects.", e);
			throw new IllegalStateException(e);
		} catch (NetworkException e) {
			LOG.error("An NetworkException occured while loading objects.", e);
			throw new IllegalStateException(e);
		}

		return results;
	}

	@SuppressWarnings("unchecked")
	protected BoResultSet<T> createResultSetBean(String prototypeResultSetName) {
		BoResultSet<T> resultSet;

		// A non-empty name is looked up in the injected bean factory and cast without checking its
		// element type; null or empty falls back to a new SimpleBoResultSet.
		if (null != prototypeResultSetName
				&& !"".equals(prototypeResultSetName)) {
			// setBeanFactory is called by a Spring container for BeanFactoryAware beans; a DAO
			// built by hand must call it itself to use named result set beans.
			if (null == this.beanFactory) {
				LOG
						.error("The beanFactory has to be injected into the BoDao for retrieving a prototype ResultSet from the context.");
				throw new IllegalStateException(
						"The beanFactory has to be injected into the BoDao for retrieving a prototype ResultSet from the context.");
			} else {
				resultSet = (BoResultSet<T>) this.beanFactory
						.getBean(prototypeResultSetName);
			}
		} else {
			// the standard is a simple one for not related queries
			resultSet = new SimpleBoResultSet<T>();
		}

		return resultSet;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.beans.factory.BeanFactoryAware#setBeanFactory(org
	 * .springframework.beans.factory.BeanFactory)
	 */
	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

	public P6SessionFactory getSessionFactory() {
		return this.sessionFactory;
	}

	@Override
	public void setSessionFactory(P6SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * 
	 * @param sessionFactory
	 * @deprecated
	 */
	@Deprecated
	public void setConnection(P6SessionFactory sessionFactory) {
		// Same effect as setSessionFactory.
		this.sessionFactory = sessionFactory;
	}

	public String getSessionName() {
		return this.sessionName;
	}

	@Override
	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	protected Session getSession() {
		// Each call asks the factory again for the session under the current name.
		return getSessionFactory().getSession(getSessionName());
	}

	protected WhereClauseParser getWhereClauseParser() {
		return this.whereClauseParser;
	}

	protected void setWhereClauseParser(WhereClauseParser whereClauseParser) {
		this.whereClauseParser = whereClauseParser;
	}

	protected BeanFactory getBeanFactory() {
		return this.beanFactory;
	}

	/**
	 * @return the boHelper
	 */
	public BOHelper<T> getBoHelper() {
		return this.boHelper;
	}

	/**
	 * @param boHelper the boHelper to set
	 */
	public void setBoHelper(BOHelper<T> boHelper) {
		this.boHelper = boHelper;
	}

	/**
	 * @return the formatter
	 */
	public ParameterFormatter getFormatter() {
		return this.formatter;
	}

	/**
	 * @param formatter the formatter to set
	 */
	public void setFormatter(ParameterFormatter formatter) {
		this.formatter = formatter;
	}

	/**
	 * @return the prototypeResultSetBeanName
	 */
	public String getPrototypeResultSetBeanName() {
		return this.prototypeResultSetBeanName;
	}

	/**
	 * @param prototypeResultSetBeanName the prototypeResultSetBeanName to set
	 */
	public void setPrototypeResultSetBeanName(String prototypeResultSetBeanName) {
		this.prototypeResultSetBeanName = prototypeResultSetBeanName;
	}

	/**
	 * @return the strictMode
	 */
	public boolean isStrictMode() {
		return this.strictMode;
	}

	/**
	 * @param strictMode the strictMode to set
	 */
	public void setStrictMode(boolean strictMode) {
		this.strictMode = strictMode;
	}

}
