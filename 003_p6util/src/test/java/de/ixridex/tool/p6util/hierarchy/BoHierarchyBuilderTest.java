/*
 * Tests that BoHierarchyBuilder arranges loaded EPS objects into a HierarchyIndex by their
 * parents, even when a child arrives before its parent. It also tests that buildOne insists on a
 * single root and that a type without a hierarchy is refused. The keys helper turns nodes into a
 * sorted set of key strings, so the asserts do not depend on the order of the collections.
 */
package de.ixridex.tool.p6util.hierarchy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.object.EPS;
import com.primavera.integration.client.bo.object.Project;

import de.ixridex.tool.p6util.P6TestDatabase;
import de.ixridex.tool.p6util.dao.relation.RelatedDaos;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;

public class BoHierarchyBuilderTest {

    @Rule
    public final P6TestDatabase database = new P6TestDatabase("/p6/relations.sql");

    /**
     * The where argument narrows the EPS objects loaded, and null loads them all.
     */
    private HierarchyBuilder<EPS> builder(String where) {
	// Descending, so every child comes before its parent.
	return new BoHierarchyBuilder<EPS>(EPS.class).add(RelatedDaos.load(database.getSessionFactory(), EPS.class, where, "ObjectId DESC"));
    }

    private static Set<String> keys(Collection<HierarchyNode<EPS>> nodes) {
	// The TreeSet sorts keys as strings, so the expected text lists them in string order.
	Set<String> keys = new TreeSet<String>();
	for (HierarchyNode<EPS> node : nodes) {
	    keys.add(node.getKey().toString());
	}
	return keys;
    }

    @Test
    public void buildsHierarchyOfObjectsAddedBeforeTheirParents() {
	HierarchyIndex<EPS> index = builder(null).build();

	// EPS 4 waits for parent 99, which never comes, and becomes a root.
	assertEquals("[1, 4]", keys(index.getRootNodes()).toString());
	// The index holds four nodes: roots 1 and 4, child 2 under 1, and 3 under 2. getFieldPath
	// joins the Name of each node from the root down to 3 with the slash.
	assertEquals(4, index.size());
	assertEquals("[2]", keys(index.getNode(new ObjectId(1)).getChildren()).toString());
	assertEquals("Root/Child/Grand",
		new BoHierarchyUtils<EPS>(EPS.class).getFieldPath("/", index.getNode(new ObjectId(3)), "Name"));
    }

    @Test
    public void buildOneNeedsASingleRoot() {
	// Loading only ObjectIds below 4 leaves out EPS 4, the second root, so buildOne finds a single
	// root, EPS 1.
	assertEquals("1", builder("ObjectId < 4").buildOne().getKey().toString());
	try {
	    builder(null).buildOne();
	    fail("two roots");
	} catch (IllegalStateException expected) {
	}
    }

    @Test(expected = IllegalStateException.class)
    public void refusesNonHierarchicalType() {
	// Project is not a hierarchical type, so the constructor itself throws IllegalStateException.
	new BoHierarchyBuilder<Project>(Project.class);
    }
}
