/*
 * Supplies the ActivityCode queries for the typed dictionary base. The plain provider matches one
 * code value within one code type name and is used once per type#value label. The typed provider
 * matches a list of code values within one code type name. Both load the same seven fields ordered
 * by ObjectId, and the default DAO takes whatever session factory is set when the defaults are
 * built.
 */
package de.ixridex.tool.p6util.services;

import com.primavera.integration.client.bo.object.ActivityCode;

import de.ixridex.tool.p6util.dao.DefaultBoDao;
import de.ixridex.tool.p6util.dao.DefaultP6QueryProvider;

public class ActivityCodeDictionaryService extends AbstractTypedDictionaryService<ActivityCode> {

    private String orderBy = "ObjectId";
    private String[] fieldsToLoad = {
            "ObjectId",
            "CodeTypeObjectId",
            "SequenceNumber",
            "CodeValue",
            "ParentObjectId",
            "Description",
            "CodeTypeName"
    };
    private String whereClause = "CodeValue = :name AND CodeTypeName = :type";
    private String whereClauseWithType = "CodeValue in (:names) AND CodeTypeName = :type";

    @Override
    protected void setDefaultBoDao() {
        final DefaultBoDao<ActivityCode> boDao = new DefaultBoDao<ActivityCode>(ActivityCode.class);
        boDao.setSessionFactory(getSessionFactory());
        setBoDao(boDao);
    }

    @Override
    protected void setDefaultP6QueryProviderWithType() {

        setP6QueryProviderWithType(new DefaultP6QueryProvider(
                orderBy,
                whereClauseWithType,
                fieldsToLoad));
    }

    @Override
    protected void setDefaultP6QueryProvider() {

        setP6QueryProvider(new DefaultP6QueryProvider(
                orderBy,
                whereClause,
                fieldsToLoad));
    }
}
