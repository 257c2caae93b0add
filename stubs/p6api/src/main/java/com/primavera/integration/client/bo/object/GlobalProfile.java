// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

/** Business object stored in table GlobalProfile. */
public class GlobalProfile extends BusinessObject {

    /** True when IsSuperUser is true; a null value counts as false. */
    public boolean getIsSuperUser() throws BusinessObjectException {
        return Boolean.TRUE.equals(value("IsSuperUser"));
    }
}
