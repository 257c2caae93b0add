// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

/** Business object stored in table UDFValue. */
public class UDFValue extends BusinessObject {

    public ObjectId getForeignObjectId() throws BusinessObjectException {
        return (ObjectId) value("ForeignObjectId");
    }

    public String getUDFTypeTitle() throws BusinessObjectException {
        return (String) value("UDFTypeTitle");
    }
}
