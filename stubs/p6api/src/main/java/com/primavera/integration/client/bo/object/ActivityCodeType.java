// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

/** Business object stored in table ActivityCodeType. */
public class ActivityCodeType extends BusinessObject {

    public String getName() throws BusinessObjectException {
        return (String) value("Name");
    }
}
