// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

import java.util.Date;

/** Business object stored in table Timesheet. */
public class Timesheet extends BusinessObject {

    public String getStatus() throws BusinessObjectException {
        return (String) value("Status");
    }

    public Date getLastReceivedDate() throws BusinessObjectException {
        return (Date) value("LastReceivedDate");
    }
}
