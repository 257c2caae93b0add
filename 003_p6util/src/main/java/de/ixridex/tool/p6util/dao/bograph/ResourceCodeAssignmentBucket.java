/*
 * Contract for a bucket of resource code assignments that can look up one assignment by a string
 * key, which the implementation takes as the resource code type name.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.object.ResourceCodeAssignment;

import java.util.Collection;

public interface ResourceCodeAssignmentBucket extends BoBucket {

	void addResourceCodeAssignment(ResourceCodeAssignment resourceCodeAssignment);

	Collection<ResourceCodeAssignment> getResourceCodeAssignments();

	ResourceCodeAssignment getResourceCodeAssignmentByKey(String key);
}
