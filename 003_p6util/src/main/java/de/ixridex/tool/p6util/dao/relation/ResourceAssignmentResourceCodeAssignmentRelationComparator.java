/*
 * Relates a ResourceAssignment to ResourceCodeAssignment objects through the resource both refer
 * to. Each side's key is its ResourceObjectId, so an assignment and a code assignment for the same
 * resource compare equal. The cast and instanceof overrides give AbstractRelationComparator the
 * two concrete types, and doCompareRelation compares the keys.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.ResourceAssignment;
import com.primavera.integration.client.bo.object.ResourceCodeAssignment;

import org.apache.log4j.Logger;

public class ResourceAssignmentResourceCodeAssignmentRelationComparator extends
		AbstractRelationComparator<ResourceAssignment, ResourceCodeAssignment> {

	private static final Logger LOG =
			Logger.getLogger(ResourceAssignmentResourceCodeAssignmentRelationComparator.class);

	@Override
	public ObjectId mainCompareKey(Object mainObject) {
		final ResourceAssignment bo = transformMainObject(mainObject);
		try {
			// The main key is the assigned resource, not the assignment's own ObjectId, so many
			// assignments of one resource share a key.
			return bo.getResourceObjectId();
		} catch (final BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalStateException("ObjectId could not be loaded from main ResourceAssignment.", e);
		}
	}

	@Override
	public ObjectId relatedCompareKey(Object relatedObject) {
		final ResourceCodeAssignment bo = transformRelatedObject(relatedObject);
		try {
			// Reading the same field on both sides is what makes a zero comparison mean a shared
			// resource.
			return bo.getResourceObjectId();
		} catch (final BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalStateException("ObjectId could not be loaded from related ResourceCodeAssignment.", e);
		}
	}

	@Override
	protected ResourceAssignment castMainObject(Object o) {
		return (ResourceAssignment) o;
	}

	@Override
	protected ResourceCodeAssignment castRelatedObject(Object o) {
		return (ResourceCodeAssignment) o;
	}

	@Override
	protected boolean hasCorrectMainType(Object o) {
		return o instanceof ResourceAssignment;
	}

	@Override
	protected boolean hasCorrectRelatedType(Object o) {
		return o instanceof ResourceCodeAssignment;
	}

	@Override
	protected int doCompareRelation(ResourceAssignment main, ResourceCodeAssignment related) {
		// Both keys are read again on every call; for example, equal ResourceObjectIds on both
		// sides give 0.
		return mainCompareKey(main).compareTo(relatedCompareKey(related));
	}
}
