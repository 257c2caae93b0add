/*
 * Reads the ActivityObjectId of an ActivityCodeAssignment as its key. A BusinessObjectException
 * from the read is logged with its stack trace and rethrown inside an unchecked RuntimeException,
 * so callers need no checked-exception handling.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.ActivityCodeAssignment;

import org.apache.log4j.Logger;

public class ActivityCodeAssignmentActivityObjectIdGetter implements ObjectKeyGetter<ActivityCodeAssignment, ObjectId> {

    private static final Logger LOG = Logger.getLogger(ActivityCodeAssignmentActivityObjectIdGetter.class);

    @Override
    public ObjectId getKeyValue(ActivityCodeAssignment object) {
	try {
	    return object.getActivityObjectId();
	} catch (BusinessObjectException e) {
	    LOG.error("ActivityObjectId could not be retrieved from ActivityCodeAssignment. " + e.getMessage(), e);
	    throw new RuntimeException(e);
	}
    }
}
