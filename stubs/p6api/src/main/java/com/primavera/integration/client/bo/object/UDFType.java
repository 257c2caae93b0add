// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

/** Business object stored in table UDFType; column DataType holds the data type's description. */
public class UDFType extends BusinessObject {

    public String getTitle() throws BusinessObjectException {
        return (String) value("Title");
    }

    /** The data type, null when DataType is null. */
    public UDFTypeDataType getDataType() throws BusinessObjectException {
        String description = (String) value("DataType");
        return description == null ? null : new UDFTypeDataType(description);
    }
}
