// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.enm.ActivityCodeTypeScope;

/** Business object stored in table ActivityCodeAssignment. */
public class ActivityCodeAssignment extends BusinessObject {

    public ObjectId getActivityObjectId() throws BusinessObjectException {
        return (ObjectId) value("ActivityObjectId");
    }

    public String getActivityCodeTypeName() throws BusinessObjectException {
        return (String) value("ActivityCodeTypeName");
    }

    /** Column ActivityCodeTypeScope as a scope (larger = more specific); null when the column is null. */
    public ActivityCodeTypeScope getActivityCodeTypeScope() throws BusinessObjectException {
        Integer scope = (Integer) value("ActivityCodeTypeScope");
        return scope == null ? null : new ActivityCodeTypeScope(scope.intValue());
    }
}
