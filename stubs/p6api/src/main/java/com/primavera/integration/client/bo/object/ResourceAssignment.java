// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

/** Business object stored in table ResourceAssignment. */
public class ResourceAssignment extends BusinessObject {

    public ObjectId getActivityObjectId() throws BusinessObjectException {
        return (ObjectId) value("ActivityObjectId");
    }

    public ObjectId getProjectObjectId() throws BusinessObjectException {
        return (ObjectId) value("ProjectObjectId");
    }

    public ObjectId getResourceObjectId() throws BusinessObjectException {
        return (ObjectId) value("ResourceObjectId");
    }

    public String getActivityId() throws BusinessObjectException {
        return (String) value("ActivityId");
    }

    public String getResourceId() throws BusinessObjectException {
        return (String) value("ResourceId");
    }
}
