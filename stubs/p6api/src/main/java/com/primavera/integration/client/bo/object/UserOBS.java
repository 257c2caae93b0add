// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

/** Business object stored in table UserOBS. */
public class UserOBS extends BusinessObject {

    public ObjectId getOBSObjectId() throws BusinessObjectException {
        return (ObjectId) value("OBSObjectId");
    }

    public ObjectId getProjectProfileObjectId() throws BusinessObjectException {
        return (ObjectId) value("ProjectProfileObjectId");
    }
}
