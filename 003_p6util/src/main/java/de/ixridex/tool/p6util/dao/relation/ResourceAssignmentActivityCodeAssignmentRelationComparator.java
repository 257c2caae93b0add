/*
 * Relates a ResourceAssignment to ActivityCodeAssignment objects through the activity both refer
 * to. Each side's key is its ActivityObjectId, so an assignment and a code assignment on the same
 * activity compare equal. The cast and instanceof overrides give AbstractRelationComparator the
 * two concrete types, and doCompareRelation compares the keys.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.ActivityCodeAssignment;
import com.primavera.integration.client.bo.object.ResourceAssignment;

import org.apache.log4j.Logger;

public class ResourceAssignmentActivityCodeAssignmentRelationComparator extends
		AbstractRelationComparator<ResourceAssignment, ActivityCodeAssignment> {

	private static final Logger LOG =
			Logger.getLogger(ResourceAssignmentActivityCodeAssignmentRelationComparator.class);

	@Override
	public ObjectId mainCompareKey(Object mainObject) {
		final ResourceAssignment bo = transformMainObject(mainObject);
		try {
			// The main key is the activity the resource is assigned to, not the assignment's own
			// ObjectId.
			return bo.getActivityObjectId();
		} catch (final BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalStateException("ObjectId could not be loaded from main ResourceAssignment.", e);
		}
	}

	@Override
	public ObjectId relatedCompareKey(Object relatedObject) {
		final ActivityCodeAssignment bo = transformRelatedObject(relatedObject);
		try {
			// Reading the same field on both sides is what makes a zero comparison mean a shared
			// activity.
			return bo.getActivityObjectId();
		} catch (final BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalStateException("ObjectId could not be loaded from related ActivityCodeAssignment.", e);
		}
	}

	@Override
	protected ResourceAssignment castMainObject(Object o) {
		return (ResourceAssignment) o;
	}

	@Override
	protected ActivityCodeAssignment castRelatedObject(Object o) {
		return (ActivityCodeAssignment) o;
	}

	@Override
	protected boolean hasCorrectMainType(Object o) {
		return o instanceof ResourceAssignment;
	}

	@Override
	protected boolean hasCorrectRelatedType(Object o) {
		return o instanceof ActivityCodeAssignment;
	}

	@Override
	protected int doCompareRelation(ResourceAssignment main, ActivityCodeAssignment related) {
		// Both keys are read again from the objects on every call, and a failed read surfaces as
		// IllegalStateException.
		return mainCompareKey(main).compareTo(relatedCompareKey(related));
	}
}
