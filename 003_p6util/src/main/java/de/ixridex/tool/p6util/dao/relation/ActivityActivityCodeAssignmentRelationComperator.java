/*
 * Relates an Activity to its ActivityCodeAssignment records by matching the activity's ObjectId
 * against each assignment's ActivityObjectId. Both key methods check the argument type first. When
 * the P6 read throws BusinessObjectException, they log it and rethrow it wrapped in
 * IllegalStateException.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Activity;
import com.primavera.integration.client.bo.object.ActivityCodeAssignment;

import org.apache.log4j.Logger;

public class ActivityActivityCodeAssignmentRelationComperator extends
	AbstractRelationComparator<Activity, ActivityCodeAssignment> {

    private static final Logger LOG = Logger.getLogger(ActivityActivityCodeAssignmentRelationComperator.class);

    @Override
    public ObjectId mainCompareKey(Object mainObject) {
	// Fails with IllegalArgumentException for anything that is not an Activity, null included.
	Activity bo = transformMainObject(mainObject);
	try {
	    return bo.getObjectId();
	} catch (BusinessObjectException e) {
	    LOG.error(e.getMessage());
	    throw new IllegalStateException("ObjectId could not be loaded from main Activity.", e);
	}
    }

    @Override
    public ObjectId relatedCompareKey(Object relatedObject) {
	ActivityCodeAssignment bo = transformRelatedObject(relatedObject);
	try {
	    // The cached result sets store related objects under this key and look them up under
	    // mainCompareKey, so for a match it must equal the owning activity's ObjectId.
	    return bo.getActivityObjectId();
	} catch (BusinessObjectException e) {
	    LOG.error(e.getMessage());
	    throw new IllegalStateException("ActivityObjectId could not be loaded from related ActivityCodeAssignment.", e);
	}
    }

    @Override
    protected Activity castMainObject(Object mainObject) {
	return (Activity) mainObject;
    }

    @Override
    protected ActivityCodeAssignment castRelatedObject(Object relatedObject) {
	return (ActivityCodeAssignment) relatedObject;
    }

    @Override
    protected boolean hasCorrectMainType(Object mainObject) {
	return mainObject instanceof Activity;
    }

    @Override
    protected boolean hasCorrectRelatedType(Object relatedObject) {
	return relatedObject instanceof ActivityCodeAssignment;
    }

    @Override
    protected int doCompareRelation(Activity mainObject, ActivityCodeAssignment relatedObject) {
	// Negative when the activity's ObjectId sorts before the assignment's ActivityObjectId. The
	// look-ahead result set skips related objects while this is positive and stops at the first
	// negative result, so assignments must arrive in ascending ActivityObjectId order.
	return mainCompareKey(mainObject).compareTo(relatedCompareKey(relatedObject));
    }

}
