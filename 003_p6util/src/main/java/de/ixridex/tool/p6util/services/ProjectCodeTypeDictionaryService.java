/*
 * Supplies the ProjectCodeType queries for the untyped dictionary base, selecting code types whose
 * Name is in the given list. Both providers share one clause that references only :names, so a
 * type passed to loadByName(names, type) does not narrow the query. Results are ordered by
 * ObjectId, with five fields loaded.
 */
package de.ixridex.tool.p6util.services;

import com.primavera.integration.client.bo.object.ProjectCodeType;

import de.ixridex.tool.p6util.dao.DefaultBoDao;
import de.ixridex.tool.p6util.dao.DefaultP6QueryProvider;

public class ProjectCodeTypeDictionaryService extends AbstractDictionaryService<ProjectCodeType> {

    private String orderBy = "ObjectId";
    private String[] fieldsToLoad = {
            "ObjectId",
            "SequenceNumber",
            "Length",
            "Name",
            "IsSecureCode"
    };
    private String whereClause = "Name in (:names)";

    @Override
    protected void setDefaultBoDao() {
        final DefaultBoDao<ProjectCodeType> boDao = new DefaultBoDao<ProjectCodeType>(ProjectCodeType.class);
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
