/*
 * Relates an Activity to the ResourceAssignment records on it by matching the activity's ObjectId
 * against each assignment's ActivityObjectId. It carries its own Activity-side logic rather than
 * extending ActivityRelationComparator. Read failures are logged and rethrown as
 * IllegalStateException.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Activity;
import com.primavera.integration.client.bo.object.ResourceAssignment;

import org.apache.log4j.Logger;

public class ActivityResourceAssignmentRelationComparator extends
	AbstractRelationComparator<Activity, ResourceAssignment> {

    private static final Logger LOG = Logger.getLogger(ActivityResourceAssignmentRelationComparator.class);

    @Override
    public ObjectId mainCompareKey(Object mainObject) {
	Activity bo = transformMainObject(mainObject);
	try {
	    return bo.getObjectId();
	} catch (BusinessObjectException e) {
	    LOG.error(e.getMessage());
	    throw new IllegalStateException("ObjectId could not be loaded from related Activity.", e);
	}
    }

    @Override
    public ObjectId relatedCompareKey(Object relatedObject) {

	ResourceAssignment bo = transformRelatedObject(relatedObject);
	try {
	    // For example, an assignment whose ActivityObjectId equals an activity's ObjectId gets the
	    // same key, so doCompareRelation returns 0 and the result sets hand it out for that
	    // activity.
	    return bo.getActivityObjectId();
	} catch (BusinessObjectException e) {
	    LOG.error(e.getMessage());
	    throw new IllegalStateException("ActivityObjectId could not be loaded from main ResourceAssignment.", e);
	}

    }

    @Override
    protected Activity castMainObject(Object mainObject) {
	return (Activity) mainObject;
    }

    @Override
    protected ResourceAssignment castRelatedObject(Object relatedObject) {
	return (ResourceAssignment) relatedObject;
    }

    @Override
    protected boolean hasCorrectMainType(Object mainObject) {
	return mainObject instanceof Activity;
    }

    @Override
    protected boolean hasCorrectRelatedType(Object relatedObject) {
	return relatedObject instanceof ResourceAssignment;
    }

    @Override
    protected int doCompareRelation(Activity mainObject, ResourceAssignment relatedObject) {
	// Orders by ObjectId.compareTo, so the look-ahead result set needs assignments sorted by
	// ActivityObjectId; it reads past them while this is positive.
	return mainCompareKey(mainObject).compareTo(relatedCompareKey(relatedObject));
    }

}
