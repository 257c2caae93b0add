/*
 * Collects project code assignments with at most one per project code type name. Unlike the
 * activity variant, there is no scope comparison here. The first assignment of a type is kept and
 * later ones of the same type are dropped.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.ProjectCodeAssignment;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProjectCodeAssignmentBucketImpl implements ProjectCodeAssignmentBucket {

	private static final Logger LOG = Logger.getLogger(ProjectCodeAssignmentBucketImpl.class);

	/**
	 * Keyed by project code type name, so one slot exists per code type.
	 */
	private Map<String, ProjectCodeAssignment> values = new HashMap<String, ProjectCodeAssignment>();

	public void addProjectCodeAssignment(ProjectCodeAssignment item) {
		if (null == item) {
			throw new IllegalArgumentException("The given project code assignment must not be null.");
		}
		// getProjectCodeTypeName may throw BusinessObjectException. It is logged and rethrown as
		// IllegalArgumentException with the original as cause.
		try {
			String projectCodeTypeName = item.getProjectCodeTypeName();
			if (codeAssignmentNotExistingYet(projectCodeTypeName)) {
				if (LOG.isTraceEnabled()) {
					LOG.trace("Code Assignment for type " + projectCodeTypeName
							+ " doesn't exist and is added to the bucket.");
				}
				values.put(projectCodeTypeName, item);
			}
		} catch (BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalArgumentException("The ProjectCodeTypeName should be loaded for item.", e);
		}
	}

	/**
	 * True when no assignment for this type name is stored yet. A true result lets the caller
	 * store the item.
	 */
	private boolean codeAssignmentNotExistingYet(String codeTypeName) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("Check if code assignment already exists: " + codeTypeName + ".");
		}
		return !values.containsKey(codeTypeName);
	}

	/**
	 * Live view of the map's values, holding at most one entry per code type.
	 */
	public Collection<ProjectCodeAssignment> getProjectCodeAssignments() {
		return values.values();
	}

	/**
	 * Key is a project code type name. Returns null when that type has no stored assignment.
	 */
	public ProjectCodeAssignment getProjectCodeAssignmentByKey(String key) {
		return values.get(key);
	}
}
