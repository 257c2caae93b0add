package de.ixridex.tool.p6util.dao.relation;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

import org.apache.log4j.Logger;

/**
 * Get the ObjectId from a BusinessObject without any dependencies to other relations like Activity / ResourceAssignment.
 * 
 * @todo maybe a ObjectKeyGetter which is based on the class type would be better than this implementation.
 * 
 */
public class BoObjectIdGetter implements ObjectKeyGetter<Object, ObjectId> {
	private static final Logger LOG = Logger.getLogger(BoObjectIdGetter.class);

	@Override
	public ObjectId getKeyValue(Object object) {

		// Null or any non-BusinessObject throws ClassCastException with a message.
		if (!(object instanceof BusinessObject)) {
			throw new ClassCastException("Given object is not of type BusinessObject. So, you can't get the ObjectId.");
		}

		BusinessObject bo = (BusinessObject) object;
		try {
			// Returns the object's own ObjectId, unlike
			// ActivityCodeAssignmentActivityObjectIdGetter.
			return bo.getObjectId();
		} catch (BusinessObjectException e) {
			LOG.error("ObjectId could not be retrieved from BusinessObject. " + e.getMessage(), e);
			// Wrapped unchecked because getKeyValue declares no exception.
			throw new RuntimeException(e);
		}
	}
}
