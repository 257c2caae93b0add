/*
 * Contract for a bucket of resource assignments, with a keyed lookup that the list-based
 * implementation does not support.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.object.ResourceAssignment;

import java.util.Collection;

public interface ResourceAssignmentBucket extends BoBucket {

		void addResourceAssignment(ResourceAssignment resourceAssignment);

		Collection<ResourceAssignment> getResourceAssignments();

		ResourceAssignment getResourceAssignmentByKey(String key);
}
