package de.ixridex.tool.p6util.dao.relation;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Relationship;

import org.apache.log4j.Logger;

/**
 * Returns the predecessor activity's ObjectId, not the relationship's own, so relationships group
 * by the activity that leads to their successors.
 */
public class RelationshipPredecessorActivityObjectIdGetter implements ObjectKeyGetter<Relationship, ObjectId> {

    private static final Logger LOG = Logger.getLogger(RelationshipPredecessorActivityObjectIdGetter.class);

    @Override
    public ObjectId getKeyValue(Relationship object) {
	try {
	    return object.getPredecessorActivityObjectId();
	} catch (BusinessObjectException e) {
	    LOG.error("PredecessorActivityObjectId could not be retrieved from Relationship. " + e.getMessage(), e);
	    throw new RuntimeException(e);
	}
    }
}
