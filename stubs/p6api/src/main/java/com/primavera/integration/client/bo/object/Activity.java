// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

/** Business object stored in table Activity. */
public class Activity extends BusinessObject {

    public String getId() throws BusinessObjectException {
        return (String) value("Id");
    }

    public ObjectId getProjectObjectId() throws BusinessObjectException {
        return (ObjectId) value("ProjectObjectId");
    }
}
