/*
 * Decides which projects a P6 user may use, based on the project profiles assigned to that user
 * per OBS node. init first reads whether the user's global profile is a superuser. If not, it
 * loads every EPS node by ObjectId and the user's OBS to profile pairs. For every user it loads
 * each project profile with its privilege set. A project's privileges are the union of the profile
 * for its own OBS and the profiles for the OBS of each EPS ancestor, found by walking parent ids.
 * Filters keep projects whose union covers or, in exact mode, equals the required set. The session
 * factory, login name and init must come before any filter, because the maps are null until then.
 */
package de.ixridex.tool.p6util.services;

import com.primavera.PrimaveraException;
import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.enm.ProjectPrivilege;
import com.primavera.integration.client.bo.object.EPS;
import com.primavera.integration.client.bo.object.GlobalProfile;
import com.primavera.integration.client.bo.object.Project;
import com.primavera.integration.client.bo.object.ProjectProfile;
import com.primavera.integration.client.bo.object.User;
import com.primavera.integration.client.bo.object.UserOBS;

import de.ixridex.tool.p6util.connection.P6SessionFactory;
import de.ixridex.tool.p6util.dao.BoDao;
import de.ixridex.tool.p6util.dao.BoResultSet;
import de.ixridex.tool.p6util.dao.DefaultBoDao;
import de.ixridex.tool.p6util.dao.DefaultP6QueryProvider;
import de.ixridex.tool.p6util.dao.P6QueryProvider;
import de.ixridex.tool.p6util.dao.namedparam.ConditionParameters;
import de.ixridex.tool.p6util.dao.namedparam.MapConditionParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.apache.log4j.Logger;

public class SecurityServiceImpl implements SecurityService {

    private static final Logger LOG = Logger.getLogger(SecurityServiceImpl.class);

    /**
     * Kept only for the getter. The DAOs receive the factory in setSessionFactory.
     */
    protected P6SessionFactory sessionFactory;

    protected String p6UserLoginName;

    /**
     * A DAO replaced through its setter after setSessionFactory does not get the factory, so
     * replace DAOs first.
     */
    protected BoDao<User> userDao = new DefaultBoDao<User>(User.class);

    protected BoDao<EPS> epsDao = new DefaultBoDao<EPS>(EPS.class);

    protected BoDao<UserOBS> userObsDao = new DefaultBoDao<UserOBS>(UserOBS.class);

    protected BoDao<ProjectProfile> projectProfileDao = new DefaultBoDao<ProjectProfile>(ProjectProfile.class);

    /**
     * Loads the three EPS fields that the parent walk reads.
     */
    protected P6QueryProvider epsQueryProvider = new DefaultP6QueryProvider("", "", "ObjectId", "OBSObjectId", "ParentObjectId");

    protected ConditionParameters epsConditionParameters = new MapConditionParameters();

    /**
     * Returns one row per OBS node assigned to the user, holding the OBS id and the profile id.
     */
    protected P6QueryProvider userObsQueryProvider = new DefaultP6QueryProvider("", "UserName = :userName", "OBSObjectId", "ProjectProfileObjectId");

    protected MapConditionParameters userObsConditionParameters = new MapConditionParameters();

    protected P6QueryProvider projectProfileQueryProvider = new DefaultP6QueryProvider("", "", "ObjectId", "Name");

    protected ConditionParameters projectProfileConditionParameters = new MapConditionParameters();

    /**
     * Only ObjectId is needed, because the global profile is loaded from the user object.
     */
    protected P6QueryProvider userQueryProvider = new DefaultP6QueryProvider("", "Name = :userName", "ObjectId");

    /**
     * Reused on every init, which binds userName to the current login name again.
     */
    protected MapConditionParameters userConditionParameters = new MapConditionParameters();

    /**
     * Only the current user's OBS assignments. If two rows share an OBS id, the later row replaces
     * the earlier one.
     */
    private Map<ObjectId, ObjectId> mappingOBS2ProjectProfile;
    private Map<ObjectId, Set<ProjectPrivilege>> mappingProjectProfile2ProjectPrivileges;
    /**
     * Holds the same Set objects as the id map. If profile names repeat, the last one loaded wins.
     */
    private Map<String, Set<ProjectPrivilege>> mappingProjectProfileName2ProjectPrivileges;
    /**
     * Every loaded EPS node, keyed for the upward walk from a project.
     */
    private Map<ObjectId, EPS> mappingEPSObjectId2EPS;

    /**
     * When true, only the profile mappings are built and filters return their input unchanged.
     */
    private boolean isAdminSuperUser = false;

    /**
     * Each call rebuilds every mapping, so calling it again after changing the login name loads
     * the new user.
     */
    @Override
    public void init() {
        reset();
    }

    @Override
    public List<Project> filterProjectsByProjectPrivileges(List<Project> projects,
            Set<ProjectPrivilege> requiredPrivileges) {
        return filterProjectsByProjectPrivileges(projects, requiredPrivileges, false);
    }

    @Override
    public List<Project> filterProjectsByProjectPrivileges(List<Project> projects,
            Set<ProjectPrivilege> requiredPrivileges, boolean exactMatch) {

        try {
            // A superuser gets back the same list object, with no privilege check.
            if (isAdminSuperUser) {
                LOG.trace("P6-User '" + getP6UserLoginName()
                        + "' has global profile <AdminSuperUser>: No security-checks will be performed.");
                return projects;
            }

            if (exactMatch) {
                LOG.trace("exactMatch-Mode is enabled.");
            }
            List<Project> result = new ArrayList<Project>();
            for (Project p : projects) {
                LOG.trace("Checking project with ObjectId '" + p.getObjectId() + "'.");
                // Computed anew for each project on each call. Nothing is cached between calls.
                Set<ProjectPrivilege> privsFromProject = getProjectPrivilegesByProject(p);

                boolean isMatchingProject = false;
                // Example: with required {A} and a project holding {A, B}, the default mode keeps
                // the project and exact mode drops it. An empty required set keeps every project
                // in the default mode.
                if (exactMatch) {
                    isMatchingProject = privsFromProject.equals(requiredPrivileges);
                } else {
                    isMatchingProject = privsFromProject.containsAll(requiredPrivileges);
                }

                if (isMatchingProject) {
                    result.add(p);
                    LOG.trace("Add project with ObjectId '" + p.getObjectId()
                            + "' to result-list, since all required privileges are present.");
                } else {
                    LOG.trace("Skip project with ObjectId '" + p.getObjectId()
                            + "', since at least one required privilege is missing.");
                }
            }
            return result;
        } catch (PrimaveraException e) {
            String message = "Unable to read ObjectId from project.";
            LOG.error(message, e);
            throw new IllegalStateException(message, e);
        }
    }

    @Override
    public List<Project> filterProjectsByProjectProfileName(List<Project> projects, String profileName) {
        // An unknown profile name throws NoSuchElementException before any project is checked,
        // even for a superuser.
        return filterProjectsByProjectPrivileges(projects, getProjectPrivilegesByProjectProfileName(profileName),
                false);
    }

    @Override
    public List<Project> filterProjectsByProjectProfileName(List<Project> projects, String profileName,
            boolean exactMatch) {
        return filterProjectsByProjectPrivileges(projects, getProjectPrivilegesByProjectProfileName(profileName),
                exactMatch);
    }

    /**
     * Returns the set held in both maps, so changes made by a caller alter what later filters
     * compare against.
     */
    public Set<ProjectPrivilege> getProjectPrivilegesByProjectProfileName(String profileName) {
        // This map is filled by init for every user, because profiles do not depend on the user.
        Set<ProjectPrivilege> resultSet = mappingProjectProfileName2ProjectPrivileges.get(profileName);
        if (resultSet != null) {
            return resultSet;
        } else {
            String message = "ProjectProfile '" + profileName + "' does not exist in P6.";
            LOG.error(message);
            throw new NoSuchElementException(message);
        }
    }

    public Set<String> getProjectProfileNames() {
        // The key set is a view of the map built by the last init. A later init creates new maps,
        // so an earlier view no longer reflects them.
        return mappingProjectProfileName2ProjectPrivileges.keySet();
    }

    private void reset() {
        // The superuser check comes first because it decides whether the EPS and OBS mappings are
        // needed. The profile mappings serve the profile names of every user. The three builds do
        // not depend on each other.
        checkForAdminSuperUser();
        // For superusers these two maps are not rebuilt. They are not read then, because the
        // filters return early.
        if (!isAdminSuperUser) {
            buildMappingEPSObjectId2EPS();
            buildMappingOBS2ProjectProfile();
        }
        buildMappingsProjectProfile2ProjectPrivileges();
    }

    private void checkForAdminSuperUser() {
        try {
            // Binds the current login name before each lookup.
            userConditionParameters.addValue("userName", getP6UserLoginName());
            User currentUser = getUserDao().loadOne(userQueryProvider, userConditionParameters);
            GlobalProfile profile = currentUser.loadGlobalProfile(new String[] { "IsSuperUser" });
            isAdminSuperUser = profile.getIsSuperUser();
            if (isAdminSuperUser) {
                LOG.trace("P6-User '" + getP6UserLoginName() + "' has global profile <AdminSuperUser>.");
            }
        } catch (NoSuchElementException e) {
            String message = "Unable to find user '" + getP6UserLoginName() + "' in P6.";
            LOG.error(message, e);
            throw e;
        } catch (Exception e) {
            String message = "Unable to get ObjectId for user '" + getP6UserLoginName() + "'.";
            LOG.error(message, e);
            throw new IllegalStateException(message, e);
        }
    }

    private void buildMappingEPSObjectId2EPS() {
        // The 1000 is only the starting capacity. The map grows for more nodes.
        mappingEPSObjectId2EPS = new HashMap<ObjectId, EPS>(1000);
        BoResultSet<EPS> resultSet;
        try {
            resultSet = getEpsDao().load(epsQueryProvider, epsConditionParameters);
            while (resultSet.hasNext()) {
                EPS eps = resultSet.next();
                mappingEPSObjectId2EPS.put(eps.getObjectId(), eps);
                LOG.trace("mappingEPSObjectId2EPS.put(" + eps.getObjectId() + ", EPS-Object)");
            }
        } catch (Exception e) {
            String message = "Unable to build mapping: EPSObjectId -> EPS.";
            LOG.error(message, e);
            throw new IllegalStateException(message, e);
        }
    }

    private void buildMappingOBS2ProjectProfile() {
        mappingOBS2ProjectProfile = new HashMap<ObjectId, ObjectId>();
        BoResultSet<UserOBS> resultSet;
        try {
            // Rebinds the login name, since the parameter object is reused on every init.
            userObsConditionParameters.addValue("userName", getP6UserLoginName());
            resultSet = getUserObsDao().load(userObsQueryProvider, userObsConditionParameters);
            while (resultSet.hasNext()) {
                UserOBS userOBS = resultSet.next();
                mappingOBS2ProjectProfile.put(userOBS.getOBSObjectId(), userOBS.getProjectProfileObjectId());
                LOG.trace("mappingOBS2ProjectProfile.put(" + userOBS.getOBSObjectId() + ", "
                        + userOBS.getProjectProfileObjectId() + ")");
            }
        } catch (Exception e) {
            String message = "Unable to build mapping: UserOBS -> ProjectProfile.";
            LOG.error(message, e);
            throw new IllegalStateException(message, e);
        }
    }

    private void buildMappingsProjectProfile2ProjectPrivileges() {
        mappingProjectProfile2ProjectPrivileges = new HashMap<ObjectId, Set<ProjectPrivilege>>();
        mappingProjectProfileName2ProjectPrivileges = new HashMap<String, Set<ProjectPrivilege>>();
        BoResultSet<ProjectProfile> resultSet;
        try {
            resultSet = getProjectProfileDao().load(projectProfileQueryProvider, projectProfileConditionParameters);
            while (resultSet.hasNext()) {
                ProjectProfile pp = resultSet.next();
                // Turns the privilege array into a set, so repeated entries count once in
                // comparisons.
                Set<ProjectPrivilege> privs = new HashSet<ProjectPrivilege>(Arrays.asList(pp.getPrivileges()));
                mappingProjectProfile2ProjectPrivileges.put(pp.getObjectId(), privs);
                LOG.trace("mappingProjectProfile2ProjectPrivileges.put(" + pp.getObjectId() + ", Set<ProjectPrivilege>");
                // Stores the same set object under the name, so both maps stay consistent.
                mappingProjectProfileName2ProjectPrivileges.put(pp.getName(), privs);
                LOG.trace("mappingProjectProfileName2ProjectPrivileges.put(" + pp.getName() + ", Set<ProjectPrivilege>");
            }
        } catch (Exception e) {
            String message = "Unable to build mapping: ProjectProfile -> ProjectPrivileges.";
            LOG.error(message, e);
            throw new IllegalStateException(message, e);
        }
    }

    /**
     * Example: the project's OBS X maps to profile P = {A}, its parent EPS E1 has OBS Y mapped to
     * Q = {B}, and E1's parent is not in the EPS map. The result is {A, B}.
     */
    private Set<ProjectPrivilege> getProjectPrivilegesByProject(Project project) {
        String projectObjectId = null;
        try {
            projectObjectId = project.getObjectId().toString();
            Set<ProjectPrivilege> resultSet = new HashSet<ProjectPrivilege>();
            ObjectId profile = null;
            // A project with no OBS gets nothing from itself, but its EPS chain is still walked.
            if (project.getOBSObjectId() != null) {
                profile = mappingOBS2ProjectProfile.get(project.getOBSObjectId());
            }
            Set<ProjectPrivilege> privs = null;
            if (profile != null) {
                privs = mappingProjectProfile2ProjectPrivileges.get(profile);
            }
            if (privs != null) {
                resultSet.addAll(privs);
            }
            addProjectPrivilegesByEPS(project.getParentEPSObjectId(), resultSet);
            return resultSet;
        } catch (Exception e) {
            String message = "Unable to get privileges for project with ObjectId '" + projectObjectId + "'.";
            LOG.error(message, e);
            throw new IllegalStateException(message, e);
        }
    }

    /**
     * Adds the privileges of each EPS ancestor in turn, recursing once per level. The walk stops
     * at a null id or an id missing from the EPS map.
     */
    private void addProjectPrivilegesByEPS(ObjectId epsObjectId, Set<ProjectPrivilege> resultSet)
            throws PrimaveraException {
        if (epsObjectId == null) {
            return;
        }

        EPS eps = mappingEPSObjectId2EPS.get(epsObjectId);
        if (eps == null) {
            return;
        }

        ObjectId profile = null;
        if (eps.getOBSObjectId() != null) {
            profile = mappingOBS2ProjectProfile.get(eps.getOBSObjectId());
        }
        Set<ProjectPrivilege> privs = null;
        if (profile != null) {
            privs = mappingProjectProfile2ProjectPrivileges.get(profile);
        }
        if (privs != null) {
            resultSet.addAll(privs);
        }
        // Continues with the parent. At the top EPS node the parent id is null or unknown, which
        // ends the walk.
        addProjectPrivilegesByEPS(eps.getParentObjectId(), resultSet);
    }

    @Override
    public void setSessionFactory(P6SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;

        if (null != userDao) {
            userDao.setSessionFactory(sessionFactory);
        }
        if (null != epsDao) {
            epsDao.setSessionFactory(sessionFactory);
        }
        if (null != userObsDao) {
            userObsDao.setSessionFactory(sessionFactory);
        }
        if (null != projectProfileDao) {
            projectProfileDao.setSessionFactory(sessionFactory);
        }
    }

    @Override
    public void setSessionName(String sessionName) {
        if (null != userDao) {
            userDao.setSessionName(sessionName);
        }
        if (null != epsDao) {
            epsDao.setSessionName(sessionName);
        }
        if (null != userObsDao) {
            userObsDao.setSessionName(sessionName);
        }
        if (null != projectProfileDao) {
            projectProfileDao.setSessionName(sessionName);
        }

    }

    public BoDao<User> getUserDao() {
        return userDao;
    }

    public void setUserDao(BoDao<User> userDao) {
        this.userDao = userDao;
    }

    public BoDao<EPS> getEpsDao() {
        return epsDao;
    }

    public void setEpsDao(BoDao<EPS> epsDao) {
        this.epsDao = epsDao;
    }

    public BoDao<UserOBS> getUserObsDao() {
        return userObsDao;
    }

    public void setUserObsDao(BoDao<UserOBS> userObsDao) {
        this.userObsDao = userObsDao;
    }

    public BoDao<ProjectProfile> getProjectProfileDao() {
        return projectProfileDao;
    }

    public void setProjectProfileDao(BoDao<ProjectProfile> projectProfileDao) {
        this.projectProfileDao = projectProfileDao;
    }

    /**
     * @see de.ixridex.tool.p6util.services.SecurityService#getP6UserLoginName()
     */
    @Override
    public String getP6UserLoginName() {
        return p6UserLoginName;
    }

    /**
     * @see de.ixridex.tool.p6util.services.SecurityService#setP6UserLoginName(java.lang.String)
     */
    @Override
    public void setP6UserLoginName(String p6UserLoginName) {
        this.p6UserLoginName = p6UserLoginName;
    }

    /**
     * @return the sessionFactory
     */
    public P6SessionFactory getSessionFactory() {
        return sessionFactory;
    }

}
