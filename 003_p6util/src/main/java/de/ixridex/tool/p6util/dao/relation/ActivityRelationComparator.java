/*
 * Fixes the main side of a comparator to an Activity keyed by its ObjectId. Subclasses supply the
 * related type, its check and cast, its key and the comparison, with the related type bounded by
 * BusinessObject.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Activity;

import org.apache.log4j.Logger;

public abstract class ActivityRelationComparator<R extends BusinessObject> extends
	AbstractRelationComparator<Activity, R> implements RelationComparator {

    private static final Logger LOG = Logger.getLogger(ActivityRelationComparator.class);

    @Override
    protected Activity castMainObject(Object mainObject) {
	return (Activity) mainObject;
    }

    @Override
    protected boolean hasCorrectMainType(Object mainObject) {
	return mainObject instanceof Activity;
    }

    @Override
    public ObjectId mainCompareKey(Object mainObject) {
	// Rejects null or a non-Activity with IllegalArgumentException before getObjectId is reached.
	Activity a = transformMainObject(mainObject);
	try {
	    return a.getObjectId();
	} catch (BusinessObjectException e) {
	    LOG.error(e.getMessage());
	    throw new IllegalStateException("ObjectId could not be loaded from main object Project.", e);
	}
    }

}
