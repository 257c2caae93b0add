/*
 * Tests the related result sets that hand out, for each main object in turn, the related objects
 * its relation comparator matches. A DAO wired by RelatedDaos loads the related objects into the
 * chosen result set type. The walk helper pulls main objects from a plain load and asks hasNextFor
 * and nextFor for each one, writing the object ids into a string that the asserts compare. The
 * cases cover both sides sorted by the relation, unsorted related objects kept in a queue or
 * cache, paged loads, and sets that do not remove an object once it is handed out.
 */
package de.ixridex.tool.p6util.dao.relation;

import static org.junit.Assert.assertEquals;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.object.Activity;
import com.primavera.integration.client.bo.object.ActivityCodeAssignment;
import com.primavera.integration.client.bo.object.Project;
import com.primavera.integration.client.bo.object.ResourceAssignment;
import com.primavera.integration.client.bo.object.UDFValue;

import de.ixridex.tool.p6util.P6TestDatabase;
import de.ixridex.tool.p6util.dao.BoResultSet;
import de.ixridex.tool.p6util.dao.namedparam.MapConditionParameters;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;

public class RelatedBoResultSetTest {

    @Rule
    public final P6TestDatabase database = new P6TestDatabase("/p6/relations.sql");

    /**
     * The main objects come from a plain load with no where clause, sorted by orderBy.
     */
    private <T extends BusinessObject> Iterator<T> mains(Class<T> type, String orderBy) {
	return RelatedDaos.load(database.getSessionFactory(), type, null, orderBy);
    }

    /** Asks for at most max related objects per main object, in turn: "main:related,related main:". */
    private <T extends BusinessObject> String walk(Class<T> type, Class<?> resultSetType, RelationComparator comparator,
	    String orderBy, Iterator<? extends BusinessObject> mains, int max) throws Exception {
	// Each call builds a new DAO and loads a new result set, so every walk starts from the
	// beginning.
	return walk(RelatedDaos.dao(database.getSessionFactory(), type, resultSetType, comparator).load(
		RelatedDaos.query(null, orderBy)), mains, max);
    }

    /**
     * The related set keeps its position from one main object to the next, and max caps how many
     * objects are taken per main object. For example, project 1 takes 11 and 12, project 2 finds
     * none, and project 3 takes 31, which gives "1:11,12 2: 3:31".
     */
    private String walk(BoResultSet<? extends BusinessObject> related, Iterator<? extends BusinessObject> mains, int max) throws Exception {
	StringBuilder walk = new StringBuilder();
	while (mains.hasNext()) {
	    BusinessObject main = mains.next();
	    walk.append(' ').append(main.getObjectId()).append(':');
	    for (int i = 0; i < max && related.hasNextFor(main); i++) {
		walk.append(i == 0 ? "" : ",").append(related.nextFor(main).getObjectId());
	    }
	}
	// Drops the space that was written before the first main object.
	return walk.substring(1);
    }

    @Test
    public void walksRelatedObjectsPerMainObject() throws Exception {
	// Both sides sorted by the relation; project 2 has no activity.
	assertEquals("1:11,12 2: 3:31", walk(Activity.class, LookAheadRelatedBoResultSet.class,
		new ProjectActivityRelationComparator(), "ProjectObjectId, ObjectId", mains(Project.class, "ObjectId"), 3));
	// Unsorted: the queue keeps every code assignment of an activity; activity 31 has none.
	assertEquals("31: 12:201,203 11:202", walk(ActivityCodeAssignment.class, CachedQueueRelatedBoResultSet.class,
		new ActivityActivityCodeAssignmentRelationComperator(), "ObjectId", mains(Activity.class, "ObjectId DESC"), 3));
	// Unsorted: the removing cache hands each value out once.
	assertEquals("1:402 2: 3:401", walk(UDFValue.class, RemovingCachedRelatedBoResultSet.class,
		new UdfValueRelationComparator(), "ObjectId DESC", mains(Project.class, "ObjectId"), 3));
    }

    @Test
    public void pagesKeepTheirObjectsForLaterMainObjects() throws Exception {
	// Page one holds the code assignments of activities 31 and 12, page two those of 11; 31 has none.
	MapConditionParameters ids = new MapConditionParameters();
	// A page size of 2 splits the three activity ids into [31, 12] and [11], so the DAO runs two
	// queries.
	ids.setMaxPageSize(2);
	ids.addValue("ids", Arrays.asList(31, 12, 11));
	assertEquals("31: 12:201,203 11:202", walk(RelatedDaos.dao(database.getSessionFactory(), ActivityCodeAssignment.class,
		CachedQueueRelatedBoResultSet.class, new ActivityActivityCodeAssignmentRelationComperator()).load(
		RelatedDaos.query("ActivityObjectId IN (:ids)", "ObjectId"), ids), mains(Activity.class, "ObjectId DESC"), 3));
    }

    @Test
    public void notRemovingResultSetsGiveOneRelatedObjectToSeveralMainObjects() throws Exception {
	// The main assignments are sorted by ActivityObjectId, so 101 and 102 ask for activity 11 one
	// after the other. Because the set does not remove what it hands out, both get 11. A max of 1
	// is enough, since each assignment has a single activity.
	assertEquals("101:11 102:11 103:12 104:12 301:31", walk(Activity.class,
		NotRemovingLookAheadRelatedBoResultSet.class, new ResourceAssignmentActivityRelationComparator(), "ObjectId",
		mains(ResourceAssignment.class, "ActivityObjectId, ObjectId"), 1));
	// Here the main objects come in descending ObjectId order, not sorted by the relation. The
	// cached variant still hands each assignment its activity, including one already given to
	// another assignment.
	assertEquals("301:31 104:12 103:12 102:11 101:11", walk(Activity.class,
		NotRemovingCachedRelatedBoResultSet.class, new ResourceAssignmentActivityRelationComparator(), "ObjectId",
		mains(ResourceAssignment.class, "ObjectId DESC"), 1));
    }
}
