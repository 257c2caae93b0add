/*
 * Keeps UDFValue objects in a hash map keyed by UDF type title. Unlike the role bucket, a later
 * value with an equal title replaces the earlier one.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.UDFValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class UdfValueBucketImpl implements UdfValueBucket {

	private static final Logger LOG = Logger.getLogger(UdfValueBucketImpl.class);

	private Map<String, UDFValue> udfValues = new HashMap<String, UDFValue>();

	@Override
	public void addUdfValue(UDFValue item) {
		if (null == item) {
			throw new IllegalArgumentException("The given UDFValue must not be null.");
		}
		try {
			// put overwrites, so adding two values with the same type title leaves only the
			// second.
			this.udfValues.put(item.getUDFTypeTitle(), item);
		} catch (BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalArgumentException("The udf type title could not be loaded from item.", e);
		}

	}

	@Override
	public Collection<UDFValue> getUdfValues() {
		return this.udfValues.values();
	}

	@Override
	public UDFValue getUdfValueByKey(String udfTypeTitle) {
		// Returns null when no value with this title was added.
		return this.udfValues.get(udfTypeTitle);
	}

}
