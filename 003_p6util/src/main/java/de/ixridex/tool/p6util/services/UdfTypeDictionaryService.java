/*
 * Configures lookups of P6 user defined field types. It binds a UDFType DAO to the inherited
 * session factory. It also builds two query providers that share the ObjectId ordering and the
 * field list; one filters by both :type (SubjectArea) and the :names titles, the other by the
 * :names titles alone.
 */
package de.ixridex.tool.p6util.services;

import com.primavera.integration.client.bo.object.UDFType;

import de.ixridex.tool.p6util.dao.DefaultBoDao;
import de.ixridex.tool.p6util.dao.DefaultP6QueryProvider;

public class UdfTypeDictionaryService extends AbstractDictionaryService<UDFType> {

	/**
	 * Sort column for both query providers, which gives a stable order to the loaded UDF types.
	 */
	private String orderBy = "ObjectId";

	/**
	 * Only these fields are requested, so reading any other field of a loaded UDFType is not
	 * covered by this query.
	 */
	private String[] fieldsToLoad = { "ObjectId", "Title", "DataType", "IsCalculated", "IsConditional",
			"IsSecureCode", "SubjectArea" };

	/**
	 * Used when callers also narrow by subject area; the :type and :names parameters must both be
	 * supplied.
	 */
	private String whereClauseWithType = "SubjectArea = :type and Title in (:names)";
	private String whereClauseWithoutType = "Title in (:names)";

	@Override
	protected void setDefaultBoDao() {
		DefaultBoDao<UDFType> boDao = new DefaultBoDao<UDFType>(UDFType.class);
		boDao.setSessionFactory(getSessionFactory());
		setBoDao(boDao);
	}

	@Override
	protected void setDefaultP6QueryProviderWithType() {
		setP6QueryProviderWithType(new DefaultP6QueryProvider(orderBy, whereClauseWithType, fieldsToLoad));
	}

	@Override
	protected void setDefaultP6QueryProvider() {
		setP6QueryProvider(new DefaultP6QueryProvider(orderBy, whereClauseWithoutType, fieldsToLoad));
	}

}
