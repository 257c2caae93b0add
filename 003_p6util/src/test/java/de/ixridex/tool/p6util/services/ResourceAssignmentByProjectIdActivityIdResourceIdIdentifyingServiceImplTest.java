/*
 * Tests a service that identifies a resource assignment from project, activity and resource Id
 * attributes. The DAO fills a CachedQueueRelatedBoResultSet matched by activity and resource ids.
 * The first lookup loads a project's assignments, and later lookups for that project are answered
 * without a new load. A duplicate key gives the first match, or fails in strict mode, and in both
 * cases it leaves nothing for the next lookup of that key.
 */
package de.ixridex.tool.p6util.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.primavera.integration.client.bo.object.ResourceAssignment;

import de.ixridex.tool.p6util.P6TestDatabase;
import de.ixridex.tool.p6util.dao.relation.ActivityIdResourceIdToResourceAssignmentRelationComparator;
import de.ixridex.tool.p6util.dao.relation.CachedQueueRelatedBoResultSet;
import de.ixridex.tool.p6util.dao.relation.RelatedDaos;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.dao.IncorrectResultSizeDataAccessException;

public class ResourceAssignmentByProjectIdActivityIdResourceIdIdentifyingServiceImplTest {

    @Rule
    public final P6TestDatabase database = new P6TestDatabase("/p6/relations.sql");
    /**
     * Each test gets its own service, so the assignments it has loaded carry over between identify
     * calls only within one test.
     */
    private ResourceAssignmentByProjectIdActivityIdResourceIdIdentifyingServiceImpl service = new ResourceAssignmentByProjectIdActivityIdResourceIdIdentifyingServiceImpl();

    @Before
    public void setUp() throws Exception {
	// The comparator matches each assignment by its activity and resource ids.
	service.setResourceAssignmentDao(RelatedDaos.dao(database.getSessionFactory(), ResourceAssignment.class,
		CachedQueueRelatedBoResultSet.class, new ActivityIdResourceIdToResourceAssignmentRelationComparator()));
    }

    /**
     * Returns the ObjectId as a string, or null when no assignment matches.
     */
    private String identify(String projectId, String activityId, String resourceId) throws Exception {
	Map<String, Object> attributes = new HashMap<String, Object>();
	attributes.put("projectId", projectId);
	attributes.put("activityId", activityId);
	attributes.put("resourceId", resourceId);
	ResourceAssignment assignment = service.identify(attributes);
	return null == assignment ? null : assignment.getObjectId().toString();
    }

    @Test
    public void identifiesAssignmentsOfAProjectFromOneLoad() throws Exception {
	assertEquals("102", identify("P1", "A1", "R2"));
	// The table is emptied directly over JDBC, so any lookup that still finds an assignment of P1
	// afterwards must come from the first load.
	Connection connection = DriverManager.getConnection(P6TestDatabase.URL);
	connection.createStatement().execute("DELETE FROM ResourceAssignment");
	connection.close();
	assertEquals("101", identify("P1", "A1", "R1"));
	// The same key again gives the same assignment.
	assertEquals("102", identify("P1", "A1", "R2"));
	// A9 is not among the loaded assignments of P1, so the lookup gives null.
	assertNull(identify("P1", "A9", "R1"));
	// Another project is loaded anew and finds nothing now.
	assertNull(identify("P3", "A3", "R1"));
    }

    @Test
    public void duplicateGivesTheFirstAndLeavesNothingForTheNextLookup() throws Exception {
	// Two assignments share A2 and R1, and the first, 103, is returned.
	assertEquals("103", identify("P1", "A2", "R1"));
	assertEquals("102", identify("P1", "A1", "R2"));
    }

    @Test
    public void duplicateFailsInStrictModeAndLeavesNothingForTheNextLookup() throws Exception {
	service.setStrictMode(true);
	try {
	    identify("P1", "A2", "R1");
	    fail("a duplicate must fail in strict mode");
	} catch (IncorrectResultSizeDataAccessException expected) {
	}
	// The failed duplicate lookup does not stop another key of the same project from being found.
	assertEquals("102", identify("P1", "A1", "R2"));
    }
}
