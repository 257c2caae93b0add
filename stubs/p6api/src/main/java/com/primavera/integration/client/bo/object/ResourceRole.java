// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

/** Business object stored in table ResourceRole. */
public class ResourceRole extends BusinessObject {

    public String getResourceId() throws BusinessObjectException {
        return (String) value("ResourceId");
    }

    public String getRoleId() throws BusinessObjectException {
        return (String) value("RoleId");
    }
}
