// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.ServerException;
import com.primavera.bo.base.BONotFoundException;
import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.Storage;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

import java.util.List;

/** Business object stored in table User (written "USER" in SQL, a reserved word of H2). */
public class User extends BusinessObject {

    public String getName() throws BusinessObjectException {
        return (String) value("Name");
    }

    public ObjectId getGlobalProfileObjectId() throws BusinessObjectException {
        return (ObjectId) value("GlobalProfileObjectId");
    }

    /**
     * Loads this user's global profile with the given fields, also when the user was
     * loaded without GlobalProfileObjectId.
     *
     * @throws BONotFoundException when the user has no global profile
     */
    public GlobalProfile loadGlobalProfile(String[] fields)
            throws BusinessObjectException, ServerException, BONotFoundException {
        List<Object[]> rows = Storage.query(session(), "SELECT GlobalProfileObjectId FROM " + Storage.table("User")
                + " WHERE ObjectId = ?", getObjectId());
        if (rows.isEmpty() || rows.get(0)[0] == null) {
            throw new BONotFoundException("User " + getObjectId() + " has no global profile");
        }
        List<GlobalProfile> profiles = load(GlobalProfile.class, session(), fields, "ObjectId = ?", rows.get(0)[0]);
        if (profiles.isEmpty()) {
            throw new BONotFoundException("Global profile " + rows.get(0)[0] + " of user " + getObjectId() + " not found");
        }
        return profiles.get(0);
    }
}
