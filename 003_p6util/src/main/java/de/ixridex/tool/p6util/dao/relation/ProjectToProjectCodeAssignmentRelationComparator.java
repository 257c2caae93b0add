/*
 * Matches a Project to ProjectCodeAssignment objects. The project's ObjectId, inherited from
 * ProjectRelationComparator, is compared with each assignment's ProjectObjectId.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Project;
import com.primavera.integration.client.bo.object.ProjectCodeAssignment;

import org.apache.log4j.Logger;

public class ProjectToProjectCodeAssignmentRelationComparator extends
		ProjectRelationComparator<ProjectCodeAssignment> {

	private static final Logger LOG = Logger
			.getLogger(ProjectToProjectCodeAssignmentRelationComparator.class);

	@Override
	protected int doCompareRelation(Project project, ProjectCodeAssignment relatedObject) {
		// Zero means the assignment belongs to this project. Otherwise the sign follows ObjectId
		// ordering; for example, a project key below the assignment's project key gives a negative
		// result.
		return mainCompareKey(project).compareTo(relatedCompareKey(relatedObject));
	}

	@Override
	protected ProjectCodeAssignment castRelatedObject(Object relatedObject) {
		return (ProjectCodeAssignment) relatedObject;
	}

	@Override
	protected boolean hasCorrectRelatedType(Object related) {
		return related instanceof ProjectCodeAssignment;
	}

	@Override
	public ObjectId relatedCompareKey(Object related) {
		final ProjectCodeAssignment pca = transformRelatedObject(related);
		try {
			// The assignment's project reference, not its own ObjectId, is the key, so it lines up
			// with the main key.
			return pca.getProjectObjectId();
		} catch (final BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalStateException("ObjectId could not be loaded from related object Activity.", e);
		}
	}
}
