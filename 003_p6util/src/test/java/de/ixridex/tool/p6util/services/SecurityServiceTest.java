/*
 * Checks which seed projects each P6 user may reach through the project profiles held on OBS
 * nodes, and which Spring Security roles users get. Before each test, the rule loads the seed, and
 * setUp reads every project into a shared list. Each test builds a fresh service for a user name
 * and filters that list. Assertions compare ordered id lists, so they rely on the result keeping
 * the order in which setUp loaded the projects.
 */
package de.ixridex.tool.p6util.services;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.primavera.integration.client.bo.enm.ProjectPrivilege;
import com.primavera.integration.client.bo.object.Project;

import de.ixridex.tool.p6util.P6TestDatabase;
import de.ixridex.tool.p6util.connection.P6SessionFactoryImpl;
import de.ixridex.tool.p6util.dao.BoResultSet;
import de.ixridex.tool.p6util.dao.DefaultBoDao;
import de.ixridex.tool.p6util.dao.DefaultP6QueryProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Seed p6/projects.sql: planner holds "Reader" (View Project Costs) on the OBS of EPS ENT, the root
 * above ENG-CO and SALES, and "Scheduler" (Schedule Project) on the OBS of project P-ENG1; nothing
 * on the projects P-DUP under EPS ARCHIVE.
 */
public class SecurityServiceTest {

    /**
     * A single privilege, so a profile matches exactly only when it grants this privilege and
     * nothing else.
     */
    private static final Set<ProjectPrivilege> VIEW = Collections.singleton(ProjectPrivilege
            .getProjectPrivilege("View Project Costs"));

    /**
     * As a JUnit rule it loads the seed again for every test, so tests cannot see each other's
     * writes.
     */
    @Rule
    public final P6TestDatabase database = new P6TestDatabase("/p6/projects.sql");

    private List<Project> projects = new ArrayList<Project>();

    /**
     * The loaded fields include Id, used by ids(), plus OBSObjectId and ParentEPSObjectId, which
     * the services use to look up profiles on the project's OBS node and on its EPS ancestors.
     */
    @Before
    public void setUp() throws Exception {
        DefaultBoDao<Project> projectDao = new DefaultBoDao<Project>(Project.class);
        projectDao.setSessionFactory(database.getSessionFactory());
        BoResultSet<Project> resultSet = projectDao.load(new DefaultP6QueryProvider("ObjectId", "", "Id",
                "OBSObjectId", "ParentEPSObjectId"));
        while (resultSet.hasNext()) {
            projects.add(resultSet.next());
        }
    }

    /**
     * init runs last, after the session factory and login name are set.
     */
    private SecurityServiceImpl securityService(String user) {
        SecurityServiceImpl service = new SecurityServiceImpl();
        service.setSessionFactory(database.getSessionFactory());
        service.setP6UserLoginName(user);
        service.init();
        return service;
    }

    private static List<String> ids(List<Project> projects) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (Project project : projects) {
            ids.add(project.getId());
        }
        return ids;
    }

    @Test
    public void filtersByTheProfilesOnTheOBSOfTheProjectAndOfEveryAncestorEps() throws Exception {
        SecurityServiceImpl service = securityService("planner");

        // Reader is granted on ENT, the root above ENG-CO and SALES, so all three projects under
        // it pass; P-DUP under ARCHIVE has no grant and is dropped.
        assertEquals(asList("P-ENG1", "P-ENG2", "P-SALES"), ids(service.filterProjectsByProjectPrivileges(projects,
                VIEW)));
        assertEquals(asList("P-ENG1"), ids(service.filterProjectsByProjectProfileName(projects, "Scheduler")));
    }

    @Test
    public void exactMatchWantsTheSamePrivilegesNotMore() throws Exception {
        SecurityServiceImpl service = securityService("planner");

        // With exact matching, P-ENG1 drops out: it has Scheduler on its own OBS on top of the
        // inherited Reader, so its privileges go beyond VIEW.
        assertEquals(asList("P-ENG2", "P-SALES"), ids(service.filterProjectsByProjectPrivileges(projects, VIEW,
                true)));
        assertEquals(asList("P-ENG1"), ids(service.filterProjectsByProjectProfileName(projects, "Manager", true)));
    }

    @Test
    public void superUserSeesAllProjectsAndIsAdmin() throws Exception {
        // assertSame shows that a super user gets the very list it passed in, not a filtered copy.
        assertSame(projects, securityService("admin").filterProjectsByProjectPrivileges(projects, VIEW, true));

        UserDetailsServiceImpl userDetailsService = new UserDetailsServiceImpl();
        // A second session factory logged in as admin; it is disconnected in finally so a failed
        // assertion does not leave the connection open.
        P6SessionFactoryImpl adminSessionFactory = P6TestDatabase.sessionFactory("admin");
        try {
            UserDetails admin = userDetailsService.loadBySession(adminSessionFactory.getSession(""));
            assertEquals("admin", admin.getUsername());
            assertEquals(new HashSet<String>(asList("ROLE_USER", "ROLE_ADMIN")), AuthorityUtils.authorityListToSet(admin
                    .getAuthorities()));
        } finally {
            adminSessionFactory.disconnectAll();
        }
        UserDetails planner = userDetailsService.loadBySession(database.getSessionFactory().getSession(""));
        // The authorities are copied into an ArrayList so that only their order and content are
        // compared, not the collection type.
        assertEquals(AuthorityUtils.createAuthorityList("ROLE_USER"), new ArrayList<Object>(planner.getAuthorities()));
    }

    @Test
    public void superUserFiltersByAnExistingProfileNameOnly() throws Exception {
        SecurityServiceImpl service = securityService("admin");

        // For a super user any existing profile name returns the input list unchanged, with or
        // without exact matching, while an unknown name fails.
        assertSame(projects, service.filterProjectsByProjectProfileName(projects, "Scheduler"));
        assertSame(projects, service.filterProjectsByProjectProfileName(projects, "Scheduler", true));
        try {
            service.filterProjectsByProjectProfileName(projects, "Nobody");
            fail();
        } catch (NoSuchElementException e) {
            // expected
        }
    }

    @Test
    public void projectSecurityServiceLoadsProjectsByPrivilegeAndFindsProjects() throws Exception {
        ProjectSecurityServiceImpl service = new ProjectSecurityServiceImpl();
        service.setSessionFactory(database.getSessionFactory());

        // Privileges are named here with underscores ("Schedule_Project"), unlike the display name
        // used for VIEW.
        assertEquals(asList("P-ENG1"), ids(service.loadProjectsByPrivilege("planner", "Schedule_Project")));
        assertEquals("101", service.findEpsById("ENG-CO").getObjectId().toString());
        assertEquals("Engine", service.findProjectById("P-ENG1").getName());
    }
}
