/*
 * Loads the EPS nodes selected by whereClause once, when Spring finishes setting the bean's
 * properties, and turns each node's ObjectId into a string. The list is written into the shared
 * conditionParameter, so other beans holding the same parameter object can bind it as a named
 * parameter. The call path is afterPropertiesSet, then retriveEpsObjectList, then serveResultList.
 * epsDao and conditionParameter must be injected before that point, and any change to whereClause
 * must also come before it. serveResultList builds a new query provider from whereClause on each
 * call, so whereClause alone decides which nodes are read. An empty result still stores an empty
 * list.
 */
package de.ixridex.tool.p6util.services;

import com.primavera.common.value.MultipartObjectIdException;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.EPS;

import de.ixridex.tool.p6util.dao.BoDao;
import de.ixridex.tool.p6util.dao.BoResultSet;
import de.ixridex.tool.p6util.dao.DefaultP6QueryProvider;
import de.ixridex.tool.p6util.dao.P6QueryProvider;
import de.ixridex.tool.p6util.dao.namedparam.MapConditionParameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

/**
 * Retrieves the ObjectIds of the EPS nodes that meet the where clause.
 * The ObjectIds are put into the condition parameters under the name epsObjectIds.
 */
public class ProjectsByEpsNodeNameService implements InitializingBean {

    private static final Logger LOG = Logger.getLogger(ProjectsByEpsNodeNameService.class);

    private BoDao<EPS> epsDao;

    private P6QueryProvider epsQueryProvider;

    private BoResultSet<EPS> resultSet;

    /**
     * Default filter: nodes whose Id ends in "CO". The query runs only during initialisation, so
     * setting this later has no effect on the stored ids.
     */
    private String whereClause = "Id LIKE '%CO'";

    /**
     * Shared output: the only value written to it is "epsObjectIds", a List of String.
     */
    private MapConditionParameters conditionParameter;

    /**
     * Needs epsDao and conditionParameter set. With either one null, the call fails with a
     * NullPointerException.
     */
    public void retriveEpsObjectList() {
        conditionParameter.addValue("epsObjectIds", serveResultList());
    }

    private List<String> serveResultList() {
        // Ordered by ObjectId. Name is loaded only for the trace log, and Id is loaded alongside
        // it.
        epsQueryProvider = new DefaultP6QueryProvider("ObjectId", whereClause, "ObjectId", "Name", "Id");
        resultSet = epsDao.load(epsQueryProvider);
        List<String> epsObjectIds = new ArrayList<String>();
        // An empty result skips the loop and returns an empty list.
        while (resultSet.hasNext()) {
            EPS eps = resultSet.next();
            try {
                if (LOG.isTraceEnabled()) {
                    LOG.trace("Found EPS with name: " + eps.getName());
                }
                // The primary key becomes text by appending "", so a key of 4711 is stored as
                // "4711".
                epsObjectIds.add(eps.getObjectId().getPrimaryKeyValue() + "");
            } catch (MultipartObjectIdException e) {
                // Both checked P6 exceptions become IllegalStateException. During
                // afterPropertiesSet this makes Spring fail to create the bean.
                throw new IllegalStateException(e);
            } catch (BusinessObjectException e) {
                throw new IllegalStateException(e);
            }
        }
        // The count logged here is the number of ids collected, including zero.
        LOG.debug(String.format("Retrived %s EPS Nodes with the whereclause %s", epsObjectIds.size(), whereClause));
        return epsObjectIds;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls this once all setters have run, which is why the query happens here and not
        // in a constructor.
        retriveEpsObjectList();
    }

    public BoDao<EPS> getEpsDao() {
        return epsDao;
    }

    public void setEpsDao(BoDao<EPS> epsDao) {
        this.epsDao = epsDao;
    }

    public P6QueryProvider getEpsQueryProvider() {
        return epsQueryProvider;
    }

    public void setEpsQueryProvider(P6QueryProvider epsQueryProvider) {
        this.epsQueryProvider = epsQueryProvider;
    }

    public String getWhereClause() {
        return whereClause;
    }

    /**
     * Takes effect only if set before afterPropertiesSet.
     */
    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    public MapConditionParameters getConditionParameter() {
        return conditionParameter;
    }

    public void setConditionParameter(MapConditionParameters conditionParameter) {
        this.conditionParameter = conditionParameter;
    }

}
