// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

/** Business object stored in table ResourceCodeAssignment. */
public class ResourceCodeAssignment extends BusinessObject {

    public String getResourceCodeTypeName() throws BusinessObjectException {
        return (String) value("ResourceCodeTypeName");
    }

    public ObjectId getResourceObjectId() throws BusinessObjectException {
        return (ObjectId) value("ResourceObjectId");
    }
}
