/*
 * Relates an Activity to Relationship records, taking the Activity side from
 * ActivityRelationComparator. Each relationship is keyed by its predecessor activity's ObjectId.
 * An activity therefore matches the relationships in which it is the predecessor.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Activity;
import com.primavera.integration.client.bo.object.Relationship;

import org.apache.log4j.Logger;

public class ActivitySuccessorRelationshipRelationComparator extends ActivityRelationComparator<Relationship> {

	
	private static final Logger LOG = Logger.getLogger(ActivitySuccessorRelationshipRelationComparator.class); 
	
	@Override
	protected int doCompareRelation(Activity mainObject, Relationship relatedObject) {
		// Both keys are ObjectIds, so ordering follows ObjectId.compareTo and a zero result marks
		// a match.
		return mainCompareKey(mainObject).compareTo(relatedCompareKey(relatedObject));
	}

	@Override
	protected Relationship castRelatedObject(Object relatedObject) {
		return (Relationship) relatedObject;
	}

	@Override
	protected boolean hasCorrectRelatedType(Object relatedObject) {
		return relatedObject instanceof Relationship;
	}

	@Override
	public ObjectId relatedCompareKey(Object relatedObject) {
		Relationship r = transformRelatedObject(relatedObject);
		try {
			return r.getPredecessorActivityObjectId();
		} catch (BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalStateException("ObjectId could not be loaded from related object Activity.", e);
		}
	}

	
}
