/*
 * Relates a ResourceAssignment to the Activity it is assigned to. The main key is the assignment's
 * ActivityObjectId, and the related key is the activity's own ObjectId. The type check and cast
 * overrides fix the generic types for AbstractRelationComparator, and doCompareRelation compares
 * the keys.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Activity;
import com.primavera.integration.client.bo.object.ResourceAssignment;

import org.apache.log4j.Logger;

public class ResourceAssignmentActivityRelationComparator extends
		AbstractRelationComparator<ResourceAssignment, Activity> {

	private static final Logger LOG = Logger.getLogger(ResourceAssignmentActivityRelationComparator.class);

	@Override
	public ObjectId mainCompareKey(Object mainObject) {
		final ResourceAssignment bo = transformMainObject(mainObject);
		try {
			// The foreign reference is used here so that it can be set against the activity's own
			// ObjectId on the related side.
			return bo.getActivityObjectId();
		} catch (final BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalStateException("ActivityObjectId could not be loaded from main ResourceAssignment.", e);
		}
	}

	@Override
	public ObjectId relatedCompareKey(Object relatedObject) {
		final Activity bo = transformRelatedObject(relatedObject);
		try {
			return bo.getObjectId();
		} catch (final BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalStateException("ObjectId could not be loaded from related Activity.", e);
		}
	}

	@Override
	protected ResourceAssignment castMainObject(Object o) {
		return (ResourceAssignment) o;
	}

	@Override
	protected Activity castRelatedObject(Object o) {
		return (Activity) o;
	}

	@Override
	protected boolean hasCorrectMainType(Object o) {
		return o instanceof ResourceAssignment;
	}

	@Override
	protected boolean hasCorrectRelatedType(Object o) {
		return o instanceof Activity;
	}

	@Override
	protected int doCompareRelation(ResourceAssignment main, Activity related) {
		// A result of 0 means the assignment points at this activity; otherwise the sign follows
		// ObjectId ordering.
		return mainCompareKey(main).compareTo(relatedCompareKey(related));
	}
}
