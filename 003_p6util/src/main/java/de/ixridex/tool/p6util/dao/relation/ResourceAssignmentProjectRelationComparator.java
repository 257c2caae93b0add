/*
 * Relates a ResourceAssignment to the Project it lies in. The main key is the assignment's
 * ProjectObjectId, and the related key is the project's own ObjectId. The type check and cast
 * overrides fix the generic types for AbstractRelationComparator, and doCompareRelation compares
 * the keys.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Project;
import com.primavera.integration.client.bo.object.ResourceAssignment;

import org.apache.log4j.Logger;

public class ResourceAssignmentProjectRelationComparator extends
		AbstractRelationComparator<ResourceAssignment, Project> {

	private static final Logger LOG =
			Logger.getLogger(ResourceAssignmentProjectRelationComparator.class);

	@Override
	public ObjectId mainCompareKey(Object mainObject) {
		final ResourceAssignment bo = transformMainObject(mainObject);
		try {
			// The foreign project reference is used here so that it can be set against the
			// project's own ObjectId on the related side.
			return bo.getProjectObjectId();
		} catch (final BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalStateException("ObjectId could not be loaded from main ResourceAssignment.", e);
		}
	}

	@Override
	public ObjectId relatedCompareKey(Object relatedObject) {
		final Project bo = transformRelatedObject(relatedObject);
		try {
			return bo.getObjectId();
		} catch (final BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalStateException("ObjectId could not be loaded from related Project.", e);
		}
	}

	@Override
	protected ResourceAssignment castMainObject(Object o) {
		return (ResourceAssignment) o;
	}

	@Override
	protected Project castRelatedObject(Object o) {
		return (Project) o;
	}

	@Override
	protected boolean hasCorrectMainType(Object o) {
		return o instanceof ResourceAssignment;
	}

	@Override
	protected boolean hasCorrectRelatedType(Object o) {
		return o instanceof Project;
	}

	@Override
	protected int doCompareRelation(ResourceAssignment main, Project related) {
		// A result of 0 means the assignment belongs to this project; otherwise the sign follows
		// ObjectId ordering.
		return mainCompareKey(main).compareTo(relatedCompareKey(related));
	}
}
