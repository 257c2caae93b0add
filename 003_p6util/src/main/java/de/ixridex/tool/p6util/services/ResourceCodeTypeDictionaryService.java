/*
 * Provides the hooks for AbstractDictionaryService with ResourceCodeType: a DAO bound to the
 * inherited session factory and two query providers. Both providers are built from the same
 * clause, "Name in (:names)", and the same five fields. Typed and untyped lookups therefore run
 * the same query and need :names bound as a collection.
 */
package de.ixridex.tool.p6util.services;

import com.primavera.integration.client.bo.object.ResourceCodeType;

import de.ixridex.tool.p6util.dao.DefaultBoDao;
import de.ixridex.tool.p6util.dao.DefaultP6QueryProvider;

public class ResourceCodeTypeDictionaryService extends AbstractDictionaryService<ResourceCodeType> {

    private String orderBy = "ObjectId";

    private String[] fieldsToLoad = new String[] { "ObjectId", "IsSecureCode", "Length", "Name", "SequenceNumber" };

    private String whereClause = "Name in (:names)";

    @Override
    protected void setDefaultBoDao() {
        // Uses the factory the base class holds at the time this runs.
        DefaultBoDao<ResourceCodeType> boDao = new DefaultBoDao<>(ResourceCodeType.class);
        boDao.setSessionFactory(getSessionFactory());
        setBoDao(boDao);
    }

    @Override
    protected void setDefaultP6QueryProviderWithType() {
        setP6QueryProviderWithType(new DefaultP6QueryProvider(orderBy, whereClause, fieldsToLoad));
    }

    @Override
    protected void setDefaultP6QueryProvider() {
        setP6QueryProvider(new DefaultP6QueryProvider(orderBy, whereClause, fieldsToLoad));
    }
}
