/*
 * Supplies the ActivityCodeType queries for the untyped dictionary base, selecting code types
 * whose Name is in the given list. Both providers are built from the same clause, which references
 * only :names, so the type passed to loadByName(names, type) does not narrow this query. Results
 * are ordered by ObjectId, with ten fields loaded.
 */
package de.ixridex.tool.p6util.services;

import com.primavera.integration.client.bo.object.ActivityCodeType;

import de.ixridex.tool.p6util.dao.DefaultBoDao;
import de.ixridex.tool.p6util.dao.DefaultP6QueryProvider;

public class ActivityCodeTypeDictionaryService extends AbstractDictionaryService<ActivityCodeType> {

    private String orderBy = "ObjectId";
    private String[] fieldsToLoad = {
            "ObjectId",
            "EPSObjectId",
            "IsBaseline",
            "IsSecureCode",
            "IsTemplate",
            "Length",
            "Name",
            "ProjectObjectId",
            "Scope",
            "SequenceNumber"
    };
    private String whereClause = "Name in (:names)";

    @Override
    protected void setDefaultBoDao() {
        final DefaultBoDao<ActivityCodeType> boDao = new DefaultBoDao<ActivityCodeType>(ActivityCodeType.class);
        boDao.setSessionFactory(getSessionFactory());
        setBoDao(boDao);
    }

    @Override
    protected void setDefaultP6QueryProviderWithType() {

        setP6QueryProviderWithType(new DefaultP6QueryProvider(
                orderBy,
                whereClause,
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
