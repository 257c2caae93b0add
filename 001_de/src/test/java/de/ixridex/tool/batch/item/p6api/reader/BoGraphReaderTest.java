/*
 * Reads one graph per activity from p6/relations.sql. A BoGraphReader asks the test's graph
 * factory for graphs, and the factory takes activities one at a time and lets each related service
 * fill the graph's buckets. Two services, one for resource assignments and one for UDF values,
 * read their type in descending ObjectId order through a cached queue result set that a comparator
 * matches to activities. A filler drains the entries of the current activity. Graphs render as the
 * activity Id followed by assignment ObjectIds and UDF type titles.
 */
package de.ixridex.tool.batch.item.p6api.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.object.Activity;
import com.primavera.integration.client.bo.object.ResourceAssignment;
import com.primavera.integration.client.bo.object.UDFValue;

import de.ixridex.tool.p6util.P6TestDatabase;
import de.ixridex.tool.p6util.connection.P6SessionFactoryImpl;
import de.ixridex.tool.p6util.dao.BoResultSet;
import de.ixridex.tool.p6util.dao.bograph.AbstractBoGraph;
import de.ixridex.tool.p6util.dao.bograph.BoGraph;
import de.ixridex.tool.p6util.dao.bograph.ResourceAssignmentBucket;
import de.ixridex.tool.p6util.dao.bograph.ResourceAssignmentBucketImpl;
import de.ixridex.tool.p6util.dao.bograph.UdfValueBucket;
import de.ixridex.tool.p6util.dao.bograph.UdfValueBucketImpl;
import de.ixridex.tool.p6util.dao.relation.ActivityResourceAssignmentRelationComparator;
import de.ixridex.tool.p6util.dao.relation.CachedQueueRelatedBoResultSet;
import de.ixridex.tool.p6util.dao.relation.RelatedDaos;
import de.ixridex.tool.p6util.dao.relation.RelationComparator;
import de.ixridex.tool.p6util.dao.relation.UdfValueRelationComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

public class BoGraphReaderTest {

    /** An activity with its resource assignments and UDF values. */
    static class ActivityGraph extends AbstractBoGraph<Activity> {

	/**
	 * These bucket names are the keys that add and toString look up.
	 */
	@Override
	public void initBoBuckets() {
	    registerBoBucket("assignments", new ResourceAssignmentBucketImpl());
	    registerBoBucket("udfValues", new UdfValueBucketImpl());
	}

	void add(BusinessObject bo) {
	    // Any object that is not a UDF value is treated as a resource assignment.
	    if (bo instanceof UDFValue) {
		((UdfValueBucket) getBuckets().get("udfValues")).addUdfValue((UDFValue) bo);
	    } else {
		((ResourceAssignmentBucket) getBuckets().get("assignments")).addResourceAssignment((ResourceAssignment) bo);
	    }
	}

	@Override
	public String toString() {
	    StringBuilder graph = new StringBuilder();
	    try {
		// Renders e.g. "A1 102 101 Risk": the activity Id, then the assignment ObjectIds, then the
		// UDF type titles, each after a space.
		graph.append(getStartObject().getId());
		for (ResourceAssignment assignment : ((ResourceAssignmentBucket) getBuckets().get("assignments"))
			.getResourceAssignments()) {
		    graph.append(' ').append(assignment.getObjectId());
		}
		for (UDFValue value : ((UdfValueBucket) getBuckets().get("udfValues")).getUdfValues()) {
		    graph.append(' ').append(value.getUDFTypeTitle());
		}
	    } catch (Exception e) {
		throw new IllegalStateException(e);
	    }
	    return graph.toString();
	}
    }

    static class GraphFiller<T extends BusinessObject> implements BoBucketFiller<T> {
	@Override
	public void fillBucket(BoGraph<?> boGraph, BoResultSet<T> resultSet) {
	    ActivityGraph graph = (ActivityGraph) boGraph;
	    // Drains every entry the result set reports for this graph's activity.
	    while (resultSet.hasNextFor(graph.getStartObject())) {
		graph.add(resultSet.nextFor(graph.getStartObject()));
	    }
	}
    }

    static class ActivityGraphFactory extends BoGraphFactory<ActivityGraph> {
	private P6SessionFactoryImpl sessionFactory;
	private BoResultSet<Activity> activities;

	@Override
	public ActivityGraph createNextGraph() {
	    doLoad();
	    return readNextGraph();
	}

	@Override
	public void loadStartObject() {
	    // Activities are read in ObjectId order, which fixes the order of the graphs.
	    activities = RelatedDaos.load(sessionFactory, Activity.class, null, "ObjectId");
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected ActivityGraph readNextGraph() {
	    // Loads the activities lazily on the first call; once they are exhausted, every call
	    // returns null.
	    if (null == activities) {
		loadStartObject();
	    }
	    if (!activities.hasNext()) {
		return null;
	    }
	    ActivityGraph graph = new ActivityGraph();
	    // Buckets are created before the start object is set and before any service fills the
	    // graph.
	    graph.initBoBuckets();
	    graph.setStartObject(activities.next());
	    // Each service in the list fills this graph in turn.
	    for (AbstractRelatedBoService service : getRelatedBoServiceList()) {
		service.fillGraph(graph);
	    }
	    return graph;
	}
    }

    @Rule
    public final P6TestDatabase database = new P6TestDatabase("/p6/relations.sql");

    private <T extends BusinessObject> AbstractRelatedBoService<T> service(Class<T> type, RelationComparator comparator) {
	// An empty anonymous subclass gives an instance of the abstract service.
	AbstractRelatedBoService<T> service = new AbstractRelatedBoService<T>() {
	};
	service.setRelatedType(type);
	service.setBoDao(RelatedDaos.dao(database.getSessionFactory(), type, CachedQueueRelatedBoResultSet.class, comparator));
	// Descending ObjectId order is why 102 precedes 101 in the expected graph.
	service.setP6QueryProvider(RelatedDaos.query(null, "ObjectId DESC"));
	service.setBucketFiller(new GraphFiller<T>());
	return service;
    }

    @Test
    public void readsOneGraphPerActivity() throws Exception {
	AbstractRelatedBoService<ResourceAssignment> assignments = service(ResourceAssignment.class,
		new ActivityResourceAssignmentRelationComparator());
	ActivityGraphFactory factory = new ActivityGraphFactory();
	// Set directly, since the factory has no setter for it.
	factory.sessionFactory = database.getSessionFactory();
	factory.setRelatedBoServiceList(Arrays.<AbstractRelatedBoService<?>> asList(assignments,
		service(UDFValue.class, new UdfValueRelationComparator())));
	BoGraphReader<ActivityGraph> reader = new BoGraphReader<ActivityGraph>() {
	};
	reader.setBoGraphFactory(factory);

	List<String> graphs = new ArrayList<String>();
	for (ActivityGraph graph = reader.read(); null != graph; graph = reader.read()) {
	    graphs.add(graph.toString());
	}
	// A3 has one assignment, and neither A2 nor A3 has a UDF value, so nothing follows their
	// assignments.
	assertEquals(Arrays.asList("A1 102 101 Risk", "A2 104 103", "A3 301"), graphs);
	// Once exhausted, the reader keeps returning null.
	assertNull(reader.read());
	assertEquals(ResourceAssignment.class, assignments.getType());
    }
}
