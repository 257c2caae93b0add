/*
 * Looks up EPS nodes and projects by their Id through two DAOs and three fixed query providers.
 * Finding the projects under an EPS takes two queries: the EPS is loaded by Id, its ObjectId
 * primary key is read, and projects are then loaded with that value as their parent.
 * setSessionFactory and setSessionName forward only to DAOs that are non-null at the time of the
 * call. A DAO replaced through a setter after those calls does not receive the factory or name.
 */
package de.ixridex.tool.p6util.services;

import com.primavera.common.value.MultipartObjectIdException;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.EPS;
import com.primavera.integration.client.bo.object.Project;

import de.ixridex.tool.p6util.connection.P6SessionFactory;
import de.ixridex.tool.p6util.dao.BoDao;
import de.ixridex.tool.p6util.dao.BoResultSet;
import de.ixridex.tool.p6util.dao.DefaultBoDao;
import de.ixridex.tool.p6util.dao.DefaultP6QueryProvider;
import de.ixridex.tool.p6util.dao.P6QueryProvider;
import de.ixridex.tool.p6util.dao.namedparam.MapConditionParameters;

import org.apache.log4j.Logger;

public class ProjectServiceImpl implements ProjectService {

    private static final Logger LOG = Logger.getLogger(ProjectServiceImpl.class);
    /**
     * These fields are package-visible so ProjectSecurityServiceImpl in this package can forward
     * session settings to projectDao directly.
     */
    BoDao<EPS> epsDao = new DefaultBoDao<EPS>(EPS.class);
    BoDao<Project> projectDao = new DefaultBoDao<Project>(Project.class);

    /**
     * The first argument is null in the position where the dictionary services pass their orderBy;
     * the remaining arguments are the fields loaded, including ObjectId, which findProjectsByEpsId
     * reads.
     */
    P6QueryProvider epsQueryProvider = new DefaultP6QueryProvider(
            null,
            "Id = :id",
            "ObjectId",
            "Id");

    P6QueryProvider projectQueryProvider = new DefaultP6QueryProvider(
            null,
            "ParentEPSObjectId = :parentEpsObjectId",
            "ObjectId",
            "Id",
            "Name",
            "ParentEPSObjectId");

    P6QueryProvider projectByIdQueryProvider = new DefaultP6QueryProvider(
            null,
            "Id = :projectId",
            "ObjectId",
            "Id",
            "Name",
            "ParentEPSObjectId");

    @Override
    public BoResultSet<Project> findProjectsByEpsId(final String epsId) {

        final EPS eps = epsDao.loadOne(epsQueryProvider, new MapConditionParameters().addValue("id", epsId));
        Integer epsObjectIdInt = null;

        try {
            // The ObjectId wraps the integer key used below as the ParentEPSObjectId value;
            // getPrimaryKeyObject throws when the id is multipart.
            epsObjectIdInt = eps.getObjectId().getPrimaryKeyObject();
        } catch (BusinessObjectException e) {
            LOG.error("ObjectId could not be retrieved from EPS object.", e);
            throw new IllegalStateException(e);
        } catch (MultipartObjectIdException e) {
            LOG.error("It seems that EPS has a multipart object id, which should not be the case.", e);
            throw new IllegalStateException(e);
        }

        // Example: an EPS with Id 'E1' and ObjectId 4711 yields the projects whose
        // ParentEPSObjectId equals 4711, so the equality clause matches only direct children.
        return projectDao.load(projectQueryProvider, new MapConditionParameters().addValue("parentEpsObjectId",
                epsObjectIdInt));
    }

    @Override
    public Project findProjectById(final String projectId) {

        final Project project = projectDao.loadOne(projectByIdQueryProvider, new MapConditionParameters().addValue(
                "projectId", projectId));
        // This is logged only after loadOne returns without throwing.
        LOG.info("Project loaded with id " + projectId);

        return project;
    }

    @Override
    public EPS findEpsById(final String epsId) {

        final EPS eps = epsDao.loadOne(epsQueryProvider, new MapConditionParameters().addValue("id", epsId));
        LOG.info("Eps loaded with Id " + epsId);

        return eps;
    }

    public BoDao<EPS> getEpsDao() {
        return epsDao;
    }

    public void setEpsDao(final BoDao<EPS> epsDao) {
        this.epsDao = epsDao;
    }

    public BoDao<Project> getProjectDao() {
        return projectDao;
    }

    public void setProjectDao(final BoDao<Project> projectDao) {
        this.projectDao = projectDao;
    }

    @Override
    public void setSessionFactory(P6SessionFactory sessionFactory) {

        // Null DAOs are skipped, so a DAO set to null through its setter does not break
        // forwarding.
        if (null != epsDao) {
            epsDao.setSessionFactory(sessionFactory);
        }

        if (null != projectDao) {
            projectDao.setSessionFactory(sessionFactory);
        }
    }

    @Override
    public void setSessionName(String sessionName) {

        if (null != epsDao) {
            epsDao.setSessionName(sessionName);
        }

        if (null != projectDao) {
            projectDao.setSessionName(sessionName);
        }
    }
}
