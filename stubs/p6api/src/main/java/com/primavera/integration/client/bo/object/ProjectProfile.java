// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.ServerException;
import com.primavera.integration.client.Storage;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.enm.ProjectPrivilege;

import java.util.List;

/**
 * Business object stored in table ProjectProfile. Its privileges are rows of table
 * ProjectProfilePrivilege (ProjectProfileObjectId, Description).
 */
public class ProjectProfile extends BusinessObject {

    public String getName() throws BusinessObjectException {
        return (String) value("Name");
    }

    /** The privileges granted by this profile, read from the store. */
    public ProjectPrivilege[] getPrivileges() throws BusinessObjectException, ServerException {
        List<Object[]> rows = Storage.query(session(), "SELECT Description FROM " + Storage.table("ProjectProfilePrivilege")
                + " WHERE ProjectProfileObjectId = ? ORDER BY Description", getObjectId());
        ProjectPrivilege[] privileges = new ProjectPrivilege[rows.size()];
        for (int i = 0; i < privileges.length; i++) {
            privileges[i] = ProjectPrivilege.getProjectPrivilege((String) rows.get(i)[0]);
        }
        return privileges;
    }
}
