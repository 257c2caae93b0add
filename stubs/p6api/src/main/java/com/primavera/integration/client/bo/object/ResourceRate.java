// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

import java.util.Date;

/** Business object stored in table ResourceRate. */
public class ResourceRate extends BusinessObject {

    public Date getEffectiveDate() throws BusinessObjectException {
        return (Date) value("EffectiveDate");
    }

    public String getResourceId() throws BusinessObjectException {
        return (String) value("ResourceId");
    }
}
