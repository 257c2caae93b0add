/*
 * Relates a prepared ActivtyIdResourceIdKey to ResourceAssignment records. The main object is
 * itself the key, and each assignment is turned into a new key built from its activity id and
 * resource id. Ordering uses the key type's compareTo, and lookup in the hash-based cached result
 * sets uses its equals and hashCode.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.ResourceAssignment;

import org.apache.log4j.Logger;

public class ActivityIdResourceIdToResourceAssignmentRelationComparator extends
	AbstractRelationComparator<ActivtyIdResourceIdKey, ResourceAssignment> {

    private static final Logger LOG = Logger.getLogger(ActivityIdResourceIdToResourceAssignmentRelationComparator.class);

    @Override
    public ActivtyIdResourceIdKey mainCompareKey(Object mainObject) {
	// No field is read here, so unlike relatedCompareKey this never throws IllegalStateException;
	// only an argument of the wrong type fails, with IllegalArgumentException.
	return transformMainObject(mainObject);
    }

    @Override
    public ActivtyIdResourceIdKey relatedCompareKey(Object relatedObject) {
	ResourceAssignment bo = transformRelatedObject(relatedObject);
	try {
	    // A new key object is built on every call, so matching rests on the key's comparison and
	    // equality, never on identity.
	    return new ActivtyIdResourceIdKey(bo.getActivityId(), bo.getResourceId());
	} catch (BusinessObjectException e) {
	    LOG.error(e.getMessage());
	    throw new IllegalStateException("Id could not be loaded from related ResourceAssignment.", e);
	}

    }

    @Override
    protected ActivtyIdResourceIdKey castMainObject(Object mainObject) {
	return (ActivtyIdResourceIdKey) mainObject;
    }

    @Override
    protected ResourceAssignment castRelatedObject(Object relatedObject) {
	return (ResourceAssignment) relatedObject;
    }

    @Override
    protected boolean hasCorrectMainType(Object mainObject) {
	return mainObject instanceof ActivtyIdResourceIdKey;
    }

    @Override
    protected boolean hasCorrectRelatedType(Object relatedObject) {
	return relatedObject instanceof ResourceAssignment;
    }

    @Override
    protected int doCompareRelation(ActivtyIdResourceIdKey mainObject, ResourceAssignment relatedObject) {
	return mainCompareKey(mainObject).compareTo(relatedCompareKey(relatedObject));
    }

}
