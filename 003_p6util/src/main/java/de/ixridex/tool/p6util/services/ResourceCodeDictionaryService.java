/*
 * Supplies the parts that AbstractTypedDictionaryService asks for through its setDefault hooks.
 * These are a ResourceCode DAO bound to the inherited session factory, plus two query providers.
 * The plain provider filters one code value by type; the typed provider filters a list of values
 * by type. Both providers sort by ObjectId and load the same eleven fields.
 */
package de.ixridex.tool.p6util.services;

import com.primavera.integration.client.bo.object.ResourceCode;

import de.ixridex.tool.p6util.dao.DefaultBoDao;
import de.ixridex.tool.p6util.dao.DefaultP6QueryProvider;

/**
 * Resource codes are matched by code value and code type name. The typed and untyped providers use
 * the same fields.
 */
public class ResourceCodeDictionaryService extends AbstractTypedDictionaryService<ResourceCode> {

    private String orderBy = "ObjectId";

    /**
     * Shared by both providers. A field a caller reads must be listed here.
     */
    private String[] fieldsToLoad = new String[] { "ObjectId", "CodeTypeObjectId", "CodeTypeName", "CodeValue", "Description", "IsSecureCode", "Length", "Name", "ParentObjectId", "SequenceNumber", "Weight" };

    private String whereClause = "CodeValue = :name AND CodeTypeName = :type";
    /**
     * Binds :names as a collection and :type as the code type name. The plain clause binds a
     * single :name instead.
     */
    private String whereClauseWithType = "CodeValue in (:names) AND CodeTypeName = :type";

    @Override
    protected void setDefaultBoDao() {
        // The DAO takes whatever session factory the base class holds when this hook runs.
        DefaultBoDao<ResourceCode> boDao = new DefaultBoDao<>(ResourceCode.class);
        boDao.setSessionFactory(getSessionFactory());
        setBoDao(boDao);
    }

    @Override
    protected void setDefaultP6QueryProviderWithType() {
        setP6QueryProviderWithType(new DefaultP6QueryProvider(orderBy, whereClauseWithType, fieldsToLoad));
    }

    @Override
    protected void setDefaultP6QueryProvider() {
        setP6QueryProvider(new DefaultP6QueryProvider(orderBy, whereClause, fieldsToLoad));
    }
}
