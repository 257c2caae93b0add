/*
 * Collects projects keyed by project id and keeps the first project added under each id. Later
 * projects with the same id are ignored rather than replacing the stored one.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Project;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProjectBucketImpl implements ProjectBucket {

	private static final Logger LOG = Logger.getLogger(ProjectBucketImpl.class);

	private Map<String, Project> values = new HashMap<String, Project>();

	public void addProject(Project item) {
		if (null == item) {
			throw new IllegalArgumentException("The given project must not be null.");
		}
		// A BusinessObjectException from getId is logged and rethrown as IllegalArgumentException,
		// carrying the original as its cause.
		try {
			String projectId = item.getId();
			if (projectNotExistingYet(projectId)) {
				if (LOG.isTraceEnabled()) {
					LOG.trace("Project with id " + projectId + " doesn't exist yet and is added to bucket.");
				}
				values.put(projectId, item);
			}
		} catch (BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalArgumentException("The project id should be loaded for item.", e);
		}
	}

	/**
	 * Trace-logs the id, then reports whether the map has no entry for it yet.
	 */
	private boolean projectNotExistingYet(String projectId) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("Check if project already exists: " + projectId + ".");
		}
		return !values.containsKey(projectId);
	}

	/**
	 * Live view of the map's values, in no defined order.
	 */
	public Collection<Project> getProjects() {
		return values.values();
	}

	/**
	 * Key is a project id. Returns null when no project is stored under it.
	 */
	public Project getProjectByKey(String key) {
		return values.get(key);
	}
}
