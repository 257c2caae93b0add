/*
 * Appends every non-null resource assignment to a list, keeping duplicates and insertion order. No
 * getter on the item is read, so no BusinessObjectException can arise here.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.object.ResourceAssignment;

import java.util.ArrayList;
import java.util.Collection;

public class ResourceAssignmentBucketImpl implements ResourceAssignmentBucket {

	private Collection<ResourceAssignment> resourceAssignments = new ArrayList<ResourceAssignment>();

	public void addResourceAssignment(ResourceAssignment item) {
		if (null == item) {
			throw new IllegalArgumentException("The given ResourceAssignment must not be null.");
		}
		resourceAssignments.add(item);
	}

	public Collection<ResourceAssignment> getResourceAssignments() {
		// Returns the internal list, not a copy.
		return resourceAssignments;
	}

	/**
	 * Always throws, since the list offers no key to look up by.
	 */
	public ResourceAssignment getResourceAssignmentByKey(String key) {
		throw new UnsupportedOperationException("ResourceAssignment can not be retrieved by key.");
	}
}
