// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

/** Business object stored in table EPS. */
public class EPS extends BusinessObject {

    public String getId() throws BusinessObjectException {
        return (String) value("Id");
    }

    public String getName() throws BusinessObjectException {
        return (String) value("Name");
    }

    public ObjectId getOBSObjectId() throws BusinessObjectException {
        return (ObjectId) value("OBSObjectId");
    }

    public ObjectId getParentObjectId() throws BusinessObjectException {
        return (ObjectId) value("ParentObjectId");
    }
}
