/*
 * Supplies resource assignments related to activities by installing, on a simple result object, a
 * comparator that compares each activity's ObjectId with the assignment's ActivityObjectId.
 */
package de.ixridex.tool.batch.item.p6api.orm.daoprovider;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Activity;
import com.primavera.integration.client.bo.object.ResourceAssignment;

import de.ixridex.tool.batch.item.p6api.orm.AbstractRelatedP6DaoProvider;
import de.ixridex.tool.batch.item.p6api.orm.RelationComparator;
import de.ixridex.tool.batch.item.p6api.orm.SimpleRelatedResultObject;

public class ResourceAssignmentP6DaoProvider<T extends BusinessObject>
		extends AbstractRelatedP6DaoProvider<Activity, ResourceAssignment> {

    public ResourceAssignmentP6DaoProvider() {
        // Must exist before initComparatorOfResultObject runs, since that method calls
        // setRelationComparator on it.
        resultObject = new SimpleRelatedResultObject<>();
    }

	@Override
	protected void initComparatorOfResultObject() {
		resultObject.setRelationComparator(new RelationComparator<Activity, ResourceAssignment>() {
			@Override
			public int compareRelation(Activity mainObject, ResourceAssignment relatedObject) {
				try {
					return mainObject.getObjectId().compareTo(relatedObject.getActivityObjectId());
				} catch (BusinessObjectException e) {
					// A failed getter is rethrown unchecked, with the P6 exception kept as its
					// cause.
					throw new RuntimeException(e);
				}
			}
		});
	}
}
