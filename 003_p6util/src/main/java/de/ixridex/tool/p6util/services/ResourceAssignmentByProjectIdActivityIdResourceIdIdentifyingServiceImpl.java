package de.ixridex.tool.p6util.services;

import com.primavera.integration.client.bo.object.ResourceAssignment;

import de.ixridex.common.mapper.Identifying;
import de.ixridex.tool.p6util.dao.BoDao;
import de.ixridex.tool.p6util.dao.BoResultSet;
import de.ixridex.tool.p6util.dao.DefaultP6QueryProvider;
import de.ixridex.tool.p6util.dao.P6QueryProvider;
import de.ixridex.tool.p6util.dao.namedparam.MapConditionParameters;
import de.ixridex.tool.p6util.dao.relation.ActivtyIdResourceIdKey;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.IncorrectResultSizeDataAccessException;

/**
 * Finds one assignment by project, activity and resource. All assignments of the current project
 * are kept, and they are reloaded only when the project id changes, so calls grouped by project
 * need one query per project. An assignment once identified is found again for the same key.
 */
public class ResourceAssignmentByProjectIdActivityIdResourceIdIdentifyingServiceImpl
        implements Identifying<ResourceAssignment> {

    private static final Logger LOG = Logger.getLogger(ResourceAssignmentByProjectIdActivityIdResourceIdIdentifyingServiceImpl.class);

    private BoDao<ResourceAssignment> resourceAssignmentDao;
    /**
     * The where clause must use :projectId, because populateResultSet binds only that name.
     */
    private P6QueryProvider resourceAssignmentQueryProvider = new DefaultP6QueryProvider("ObjectId",
            "ProjectId = :projectId", "ObjectId", "ProjectId", "ActivityId", "ResourceId");

    private String currentProjectId;
    private BoResultSet<ResourceAssignment> resultSet;
    private Map<ActivtyIdResourceIdKey, ResourceAssignment> identified = new HashMap<ActivtyIdResourceIdKey, ResourceAssignment>();
    /**
     * By default a duplicate match is logged and the first one is returned.
     */
    private boolean strictMode = false;

    @Override
    public ResourceAssignment identify(Map<String, Object> identifyingAttributes) {
        // All three attributes must be present and non-null, or toString throws a
        // NullPointerException. Values are compared as strings.
        String newProjectId = identifyingAttributes.get("projectId").toString();
        String newActivityId = identifyingAttributes.get("activityId").toString();
        String newResourceId = identifyingAttributes.get("resourceId").toString();

        ActivtyIdResourceIdKey key = new ActivtyIdResourceIdKey(newActivityId, newResourceId);
        // The first call always loads, because currentProjectId starts as null.
        if (!newProjectId.equals(currentProjectId)) {
            currentProjectId = newProjectId;
            identified.clear();
            populateResultSet();
        }
        if (identified.containsKey(key)) {
            return identified.get(key);
        }

        ResourceAssignment result = null;
        // If nothing matches the activity/resource key, null is returned.
        if (resultSet.hasNextFor(key)) {
            result = resultSet.nextFor(key);
        }
        // A second match for the same key fails in strict mode. Otherwise it is logged. In both modes
        // all further matches of the key are taken first, so that no later lookup gets them.
        if (resultSet.hasNextFor(key)) {
            while (resultSet.hasNextFor(key)) {
                resultSet.nextFor(key);
            }
            if (strictMode) {
                LOG.error("More than one object has been found.");
                throw new IncorrectResultSizeDataAccessException("Only one ResourceAssignment should be found. Don't use strict mode, if this is acceptable.", 1);
            }
            LOG.warn("More than one ResourceAssignment has been found. The first one will be returned.");
        }
        if (null != result) {
            identified.put(key, result);
        }
        return result;
    }

    private void populateResultSet() {
        MapConditionParameters params = new MapConditionParameters();
        params.addValue("projectId", currentProjectId);

        resultSet = resourceAssignmentDao.load(resourceAssignmentQueryProvider, params);
    }

    public BoDao<ResourceAssignment> getResourceAssignmentDao() {
        return resourceAssignmentDao;
    }

    public void setResourceAssignmentDao(BoDao<ResourceAssignment> resourceAssignmentDao) {
        this.resourceAssignmentDao = resourceAssignmentDao;
    }

    public P6QueryProvider getResourceAssignmentQueryProvider() {
        return resourceAssignmentQueryProvider;
    }

    public void setResourceAssignmentQueryProvider(P6QueryProvider resourceAssignmentQueryProvider) {
        this.resourceAssignmentQueryProvider = resourceAssignmentQueryProvider;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }
}
