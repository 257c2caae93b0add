package de.ixridex.tool.p6util.services;

import com.primavera.integration.client.bo.enm.ProjectPrivilege;
import com.primavera.integration.client.bo.object.Project;

import de.ixridex.tool.p6util.connection.P6SessionFactory;
import de.ixridex.tool.p6util.dao.BoResultSet;
import de.ixridex.tool.p6util.dao.DefaultP6QueryProvider;
import de.ixridex.tool.p6util.dao.P6QueryProvider;
import de.ixridex.tool.p6util.dao.namedparam.ConditionParameters;
import de.ixridex.tool.p6util.dao.namedparam.MapConditionParameters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Provides functionality to load projects by a specified access-privilege for
 * a user.
 */
public class ProjectSecurityServiceImpl extends ProjectServiceImpl implements ProjectSecurityService {

    private static final Logger LOG = Logger.getLogger(ProjectSecurityServiceImpl.class);

    /**
     * Order and where clause are empty strings. Selection by privilege is done afterwards in
     * memory, not in this query.
     */
    P6QueryProvider projectByPrivilegeQueryProvider = new DefaultP6QueryProvider("",
            "",
            "ObjectId",
            "Id",
            "Name",
            "ParentEPSObjectId",
            "OBSObjectId");

    /**
     * These stay empty because the query has no named placeholders.
     */
    ConditionParameters conditionParameters = new MapConditionParameters();

    /**
     * This instance gets session settings only through setSessionFactory and setSessionName below.
     * A replacement set later through setSecurityService does not receive earlier calls.
     */
    SecurityService securityService = new SecurityServiceImpl();

    @Override
    public List<Project> loadProjectsByPrivilege(String user, String privilege) {
        // Projects are loaded with the fields listed above and then filtered in memory for the
        // user.
        BoResultSet<Project> allProjects = getProjectDao().load(getProjectByPrivilegeQueryProvider(),
                getConditionParameters());
        return filterProjectsByPrivilege(allProjects, user, privilege);
    }

    /**
     * Filter projects for specified <code>privilege</code>.<br/>
     * If not already set, the <code>user</code> may be initialised.
     * 
     * @param projects
     *            which should be filtered
     * @param user
     *            of filtered projects, which is required by SecurityService
     * @param privilege
     *            to filter projects for user
     * @return
     *         List with filtered matching classes of {@link Project}
     */
    private List<Project> filterProjectsByPrivilege(BoResultSet<Project> projects, String user, String privilege) {
        // The security service is reinitialised only when the login name changes. Repeated calls
        // for the same user reuse its state.
        if (!isCachedUser(user)) {
            getSecurityService().setP6UserLoginName(user);
            getSecurityService().init();
        }
        // createProjectList drains the result set, so the projects cannot be iterated again.
        return getSecurityService().filterProjectsByProjectPrivileges(createProjectList(projects),
                createProjectPrivilegeSet(privilege));
    }

    /**
     * 
     * @param user
     *            to set in the SecurityService
     * @return <code>true</code> if the cached user matches the specified current
     *         <code>user</code>, <code>false</code> if not
     */
    private boolean isCachedUser(String user) {
        String cachedUser = getSecurityService().getP6UserLoginName();
        // Calling equals on user means a null cached name, before the first init, counts as a
        // miss. A null user throws NullPointerException.
        return user.equals(cachedUser);
    }

    /**
     * Parse <code>privilege</code> param
     * 
     * @param privilege
     *            to parse
     * @return a set containing one value (one Entry) of
     *         {@link ProjectPrivilege}
     */
    private Set<ProjectPrivilege> createProjectPrivilegeSet(String privilege) {
        // The capacity is 1 because the set always holds exactly one privilege.
        Set<ProjectPrivilege> resultSet = new HashSet<ProjectPrivilege>(1);
        resultSet.add(parseProjectPrivilege(privilege));
        return resultSet;
    }

    /**
     * Parse <code>privilege</code> string to ProjectPrivilege-class using
     * defaults from P6.
     * 
     * @param privilege
     *            to parse, can contain underscores instead of spaces.
     * @return
     *         {@link ProjectPrivilege}
     */
    private ProjectPrivilege parseProjectPrivilege(String privilege) {
        // replace underscores (implicit convention of this util) to spaces
        // because constants are using spaces instead of underscores
        // in their canonical representation
        privilege = privilege.replaceAll("_", " ");

        // Underscores have already been replaced, so "first_second" is looked up as "first
        // second".
        ProjectPrivilege result = ProjectPrivilege.getProjectPrivilege(privilege);

        // The concatenation runs even when trace logging is off, so a null result throws
        // NullPointerException here.
        LOG.trace("Create ProjectPrivilege with value '" + result.getDescription() + "' from String '" + privilege + "'");

        return result;
    }

    /**
     * Converts {@link BoResultSet} classes into a List object that contains
     * classes of type {@link Project}.
     * 
     * @param projects
     *            as ResultSet of {@link Project} objects.
     * @return a List of projects.
     */
    private List<Project> createProjectList(BoResultSet<Project> projects) {
        List<Project> resultList = new ArrayList<Project>();
        while (projects.hasNext()) {
            resultList.add(projects.next());
        }
        return resultList;
    }

    public P6QueryProvider getProjectByPrivilegeQueryProvider() {
        return projectByPrivilegeQueryProvider;
    }

    public void setProjectByPrivilegeQueryProvider(P6QueryProvider projectByPrivilegeQueryProvider) {
        this.projectByPrivilegeQueryProvider = projectByPrivilegeQueryProvider;
    }

    public ConditionParameters getConditionParameters() {
        return conditionParameters;
    }

    public void setConditionParameters(ConditionParameters conditionParameters) {
        this.conditionParameters = conditionParameters;
    }

    public SecurityService getSecurityService() {
        return securityService;
    }

    public void setSecurityService(SecurityService securityService) {
        this.securityService = securityService;
    }

    @Override
    public void setSessionFactory(P6SessionFactory sessionFactory) {

        // This forwards the factory to the inherited EPS and project DAOs, among them the DAO used by
        // loadProjectsByPrivilege, and to the security service. Null members are skipped.
        super.setSessionFactory(sessionFactory);
        if (null != projectDao) {
            projectDao.setSessionFactory(sessionFactory);
        }

        if (null != securityService) {
            securityService.setSessionFactory(sessionFactory);
        }
    }
    
    @Override
    public void setSessionName(String sessionName) {
    
        // This forwards the session name to the same members. Null members are skipped.
        super.setSessionName(sessionName);
        if (null != projectDao) {
            projectDao.setSessionName(sessionName);
        }
        
        if (null != securityService) {
            securityService.setSessionName(sessionName);
        }
    }
}
