/*
 * Declares a store of UDFValue objects that are added, listed or looked up by the title of their
 * UDF type.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.object.UDFValue;

import java.util.Collection;

/**
 * Holds loaded instances of UdfValues.
 * 
 */
public interface UdfValueBucket extends BoBucket {

	void addUdfValue(UDFValue udfValue);

	Collection<UDFValue> getUdfValues();

	UDFValue getUdfValueByKey(String udfTypeTitle);

}
