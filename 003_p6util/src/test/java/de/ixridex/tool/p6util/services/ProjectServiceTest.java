/*
 * Tests the ProjectServiceImpl lookups of EPS and projects by their Id fields, where an unknown id
 * throws NoSuchElementException. It also tests ProjectsByEpsNodeNameService, which runs an EPS
 * where clause and stores the matching EPS object ids in a condition parameter. A project query
 * then reads that parameter through a named IN placeholder.
 */
package de.ixridex.tool.p6util.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static de.ixridex.tool.p6util.P6TestDatabase.ids;

import com.primavera.integration.client.bo.object.EPS;
import com.primavera.integration.client.bo.object.Project;

import de.ixridex.tool.p6util.P6TestDatabase;
import de.ixridex.tool.p6util.dao.DefaultBoDao;
import de.ixridex.tool.p6util.dao.DefaultP6QueryProvider;
import de.ixridex.tool.p6util.dao.namedparam.MapConditionParameters;

import java.util.Arrays;
import java.util.NoSuchElementException;

import org.junit.Rule;
import org.junit.Test;

public class ProjectServiceTest {

    @Rule
    public final P6TestDatabase database = new P6TestDatabase("/p6/projects.sql");

    @Test
    public void findsEpsAndProjectsByTheirIds() throws Exception {
        ProjectServiceImpl service = new ProjectServiceImpl();
        // The only property the service is given is the session factory.
        service.setSessionFactory(database.getSessionFactory());

        EPS eps = service.findEpsById("ENG-CO");
        assertEquals("101", eps.getObjectId().toString());
        // The projects under the EPS found by its id come back in the order the ids helper reads
        // them, sorted by Id.
        assertEquals(Arrays.asList("P-ENG1", "P-ENG2"), ids(service.findProjectsByEpsId("ENG-CO")));
        Project project = service.findProjectById("P-SALES");
        assertEquals("Fair", project.getName());
        assertEquals("102", project.getParentEPSObjectId().toString());
        // an ambiguous id gives one of the matches
        assertEquals("P-DUP", service.findProjectById("P-DUP").getId());
    }

    @Test
    public void unknownIdsFail() {
        ProjectServiceImpl service = new ProjectServiceImpl();
        service.setSessionFactory(database.getSessionFactory());
        try {
            // An unknown project id throws NoSuchElementException rather than returning null.
            service.findProjectById("P-NONE");
            fail();
        } catch (NoSuchElementException e) {
            // expected
        }
        try {
            // An unknown EPS id also throws, rather than giving an empty list of projects.
            service.findProjectsByEpsId("NONE");
            fail();
        } catch (NoSuchElementException e) {
            // expected
        }
    }

    @Test
    public void epsNodesOfTheWhereClauseGiveTheirProjects() throws Exception {
        DefaultBoDao<EPS> epsDao = new DefaultBoDao<EPS>(EPS.class);
        epsDao.setSessionFactory(database.getSessionFactory());
        MapConditionParameters parameters = new MapConditionParameters();
        ProjectsByEpsNodeNameService service = new ProjectsByEpsNodeNameService();
        service.setEpsDao(epsDao);
        service.setConditionParameter(parameters);
        // The where clause is literal, with no placeholders, and matches ENG-CO through the LIKE
        // and SALES by equality.
        service.setWhereClause("Id LIKE '%CO' OR Id = 'SALES'");
        // afterPropertiesSet runs the EPS query and stores the matched ObjectIds under
        // epsObjectIds in the parameters, which the assert below reads as the strings 101 and 102.
        service.afterPropertiesSet();

        assertEquals(Arrays.asList("101", "102"), parameters.getValue("epsObjectIds"));
        DefaultBoDao<Project> projectDao = new DefaultBoDao<Project>(Project.class);
        projectDao.setSessionFactory(database.getSessionFactory());
        // The same parameters object then fills IN (:epsObjectIds) in the project query, which
        // gives the projects of both EPS nodes.
        assertEquals(Arrays.asList("P-ENG1", "P-ENG2", "P-SALES"), ids(projectDao.load(
                new DefaultP6QueryProvider("ObjectId", "ParentEPSObjectId in (:epsObjectIds)", "Id"), parameters)));
    }
}
