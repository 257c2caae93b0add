/*
 * Relates Activity to Activity by their Id strings rather than their ObjectIds. Both sides read
 * getId and fail with IllegalStateException when the read throws.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Activity;

import org.apache.log4j.Logger;

public class ActivityIdRelationComparator extends AbstractRelationComparator<Activity, Activity> {

    private static final Logger LOG = Logger.getLogger(ActivityIdRelationComparator.class);

    @Override
    public String mainCompareKey(Object mainObject) {
	Activity a = transformMainObject(mainObject);

	try {
	    return a.getId();
	} catch (BusinessObjectException e) {
	    LOG.error(e.getMessage(), e);
	    throw new IllegalStateException("Id could not be loaded from main object Activity.", e);
	}

    }

    @Override
    public String relatedCompareKey(Object relatedObject) {
	Activity a = transformRelatedObject(relatedObject);
	try {
	    return a.getId();
	} catch (BusinessObjectException e) {
	    LOG.error(e.getMessage());
	    throw new IllegalStateException("Id could not be loaded from related object Activity.", e);
	}
    }

    @Override
    protected Activity castMainObject(Object mainObject) {
	return (Activity) mainObject;
    }

    @Override
    protected Activity castRelatedObject(Object relatedObject) {
	return (Activity) relatedObject;
    }

    @Override
    protected boolean hasCorrectMainType(Object mainObject) {
	return mainObject instanceof Activity;
    }

    @Override
    protected boolean hasCorrectRelatedType(Object relatedObject) {
	return relatedObject instanceof Activity;
    }

    @Override
    protected int doCompareRelation(Activity mainObject, Activity relatedObject) {
	// Case is ignored here, so "a1" and "A1" compare as 0. The key methods return the ids
	// unchanged, though, and a HashMap lookup by these strings uses equals, which is
	// case-sensitive.
	return mainCompareKey(mainObject).compareToIgnoreCase(relatedCompareKey(relatedObject));
    }
}
