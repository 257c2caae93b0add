/*
 * Contract for a bucket of projects that can look up one project by a string key.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.object.Project;

import java.util.Collection;

public interface ProjectBucket extends BoBucket {

	void addProject(Project item);

	Collection<Project> getProjects();

	Project getProjectByKey(String key);
}
