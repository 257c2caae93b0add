// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

/** Business object stored in table Relationship. */
public class Relationship extends BusinessObject {

    public ObjectId getPredecessorActivityObjectId() throws BusinessObjectException {
        return (ObjectId) value("PredecessorActivityObjectId");
    }
}
