// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.PhoenixException;
import com.primavera.ServerException;
import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.Session;
import com.primavera.integration.client.Storage;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

import java.util.List;

/**
 * Business object stored in table Project. A project can be locked by one session at a time; the
 * locks are rows of table ProjectLock (ProjectObjectId, SessionId).
 */
public class Project extends BusinessObject {

    public String getId() throws BusinessObjectException {
        return (String) value("Id");
    }

    public String getName() throws BusinessObjectException {
        return (String) value("Name");
    }

    public ObjectId getOBSObjectId() throws BusinessObjectException {
        return (ObjectId) value("OBSObjectId");
    }

    public ObjectId getParentEPSObjectId() throws BusinessObjectException {
        return (ObjectId) value("ParentEPSObjectId");
    }

    /** All fields of Project. */
    public static String[] getAllFields() {
        List<String> fields = Storage.fields("Project");
        return fields.toArray(new String[fields.size()]);
    }

    /**
     * Locks the project for the session it was loaded with.
     *
     * @return true: the lock is held by this session (taken now or before)
     * @throws PhoenixException when another session holds the lock
     */
    public boolean lockProject() throws PhoenixException, ServerException, BusinessObjectException {
        Session session = session();
        String lockHolder = Storage.lockHolder(session, getObjectId());
        if (lockHolder == null) {
            try {
                Storage.update(session, "INSERT INTO " + Storage.table("ProjectLock")
                        + " (ProjectObjectId, SessionId) VALUES (?, ?)", getObjectId(), session.getUSessionId());
                return true;
            } catch (ServerException e) {
                // another session may have taken it meanwhile
                lockHolder = Storage.lockHolder(session, getObjectId());
                if (lockHolder == null) {
                    throw e;
                }
            }
        }
        if (!lockHolder.equals(session.getUSessionId())) {
            throw new PhoenixException("Project " + getObjectId() + " is locked by another session");
        }
        return true;
    }

    /** Releases the lock of the session the project was loaded with, if it holds one. */
    public void unlockProject() throws ServerException, BusinessObjectException {
        Session session = session();
        Storage.update(session, "DELETE FROM " + Storage.table("ProjectLock") + " WHERE ProjectObjectId = ? AND SessionId = ?",
                getObjectId(), session.getUSessionId());
    }
}
