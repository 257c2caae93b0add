/*
 * Supplies activity code assignments related to activities, pairing them through a comparator that
 * compares each activity's ObjectId with the assignment's ActivityObjectId, installed on a simple
 * result object.
 */
package de.ixridex.tool.batch.item.p6api.orm.daoprovider;

import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Activity;
import com.primavera.integration.client.bo.object.ActivityCodeAssignment;

import de.ixridex.tool.batch.item.p6api.orm.AbstractRelatedP6DaoProvider;
import de.ixridex.tool.batch.item.p6api.orm.RelationComparator;
import de.ixridex.tool.batch.item.p6api.orm.SimpleRelatedResultObject;

public class ActivityCodeAssignmentRelatedP6DaoProvider
		extends AbstractRelatedP6DaoProvider<Activity, ActivityCodeAssignment> {

	public ActivityCodeAssignmentRelatedP6DaoProvider() {
		// Created here because initComparatorOfResultObject dereferences resultObject.
		resultObject = new SimpleRelatedResultObject<>();
	}

	@Override
	protected void initComparatorOfResultObject() {
		resultObject.setRelationComparator(new RelationComparator<Activity, ActivityCodeAssignment>() {
			@Override
			public int compareRelation(Activity mainObject, ActivityCodeAssignment relatedObject) {
				try {
					return mainObject.getObjectId().compareTo(relatedObject.getActivityObjectId());
				} catch (BusinessObjectException e) {
					// Keeps the P6 exception as the cause, so a failed getter surfaces as an
					// unchecked exception during comparison.
					throw new RuntimeException(e);
				}
			}
		});
	}

}
