/*
 * Collects resource code assignments with at most one per resource code type name. The first
 * assignment of a type wins, and later assignments of the same type are dropped without any scope
 * comparison.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.ResourceCodeAssignment;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ResourceCodeAssignmentBucketImpl implements ResourceCodeAssignmentBucket {

	private static final Logger LOG = Logger.getLogger(ResourceCodeAssignmentBucketImpl.class);

	/**
	 * Keyed by resource code type name, so all assignments of one type share a single slot.
	 */
	private Map<String, ResourceCodeAssignment> values = new HashMap<String, ResourceCodeAssignment>();

	public void addResourceCodeAssignment(ResourceCodeAssignment item) {
		if (null == item) {
			throw new IllegalArgumentException("The given resource code assignment must not be null.");
		}
		// getResourceCodeTypeName may throw BusinessObjectException. It is logged and rethrown as
		// IllegalArgumentException with the original as cause.
		try {
			String resourceCodeTypeName = item.getResourceCodeTypeName();
			if (codeAssignmentNotExistingYet(resourceCodeTypeName)) {
				if (LOG.isTraceEnabled()) {
					LOG.trace("Resource code assignment for type " + resourceCodeTypeName + " doesn't exist yet and is added to the bucket.");
				}
				values.put(resourceCodeTypeName, item);
			}
		} catch (BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalArgumentException("The ResourceCodeTypeName should be loaded for item.", e);
		}
	}

	/**
	 * True when no assignment for this type name is stored yet. A true result lets the caller
	 * store the item.
	 */
	private boolean codeAssignmentNotExistingYet(String resourceCodeTypeName) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("Check if code assignment already exists: " + resourceCodeTypeName + ".");
		}
		return !values.containsKey(resourceCodeTypeName);
	}

	/**
	 * Live view of the map's values, holding at most one entry per code type.
	 */
	public Collection<ResourceCodeAssignment> getResourceCodeAssignments() {
		return values.values();
	}

	/**
	 * Key is a resource code type name. Returns null when that type has no stored assignment.
	 */
	public ResourceCodeAssignment getResourceCodeAssignmentByKey(String key) {
		return values.get(key);
	}
}
