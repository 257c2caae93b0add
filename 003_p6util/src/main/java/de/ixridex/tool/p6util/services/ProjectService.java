package de.ixridex.tool.p6util.services;

import com.primavera.integration.client.bo.object.EPS;
import com.primavera.integration.client.bo.object.Project;

import de.ixridex.tool.p6util.connection.P6SessionConsumer;
import de.ixridex.tool.p6util.dao.BoResultSet;

/**
 * Gives access to {@link Project} and {@link EPS} objects from the database
 * based on their ID's.
 * 
 */
public interface ProjectService extends P6SessionConsumer {

    /**
     * Load eps by id
     * 
     * @param epsId
     *            id of eps to load (<code>Id</code> of {@link EPS})
     * @return {@link EPS}
     */
    public EPS findEpsById(String epsId);

    /**
     * Load projects by {@link EPS} id
     * 
     * @param epsId
     *            <code>Id</code> of parent {@link EPS} of {@link Project}s to load
     * @return result set of {@link Project} filtered by <code>epsId</code>
     */
    public BoResultSet<Project> findProjectsByEpsId(String epsId);

    /**
     * Load Project by <code>Id</code> of {@link Project}
     * 
     * @param projectId
     *            to load
     * @return {@link Project}
     */
    public Project findProjectById(String projectId);

}
