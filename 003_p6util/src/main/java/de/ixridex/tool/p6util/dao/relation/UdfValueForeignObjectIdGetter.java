/*
 * Gives the ForeignObjectId of a UDFValue as its key, the same value UdfValueRelationComparator
 * compares against a main object's ObjectId.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.UDFValue;

import org.apache.log4j.Logger;

public class UdfValueForeignObjectIdGetter implements ObjectKeyGetter<UDFValue, ObjectId> {

	private static final Logger LOG = Logger.getLogger(UdfValueForeignObjectIdGetter.class);

	@Override
	public ObjectId getKeyValue(UDFValue object) {
		try {
			return object.getForeignObjectId();
		} catch (final BusinessObjectException e) {
			// The failure is logged with its stack trace and rethrown unchecked, since getKeyValue
			// declares no checked exception.
			LOG.error("ForeignObjectId could not be retrieved from UDFValue. " + e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}
}
