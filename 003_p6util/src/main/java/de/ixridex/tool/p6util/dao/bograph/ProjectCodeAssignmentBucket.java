/*
 * Contract for a bucket of project code assignments that can look up one assignment by a string
 * key, which the implementation takes as the project code type name.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.object.ProjectCodeAssignment;

import java.util.Collection;

public interface ProjectCodeAssignmentBucket extends BoBucket {

	void addProjectCodeAssignment(ProjectCodeAssignment projectCodeAssignment);

	Collection<ProjectCodeAssignment> getProjectCodeAssignments();

	ProjectCodeAssignment getProjectCodeAssignmentByKey(String key);
}
