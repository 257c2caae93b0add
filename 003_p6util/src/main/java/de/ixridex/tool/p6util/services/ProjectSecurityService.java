package de.ixridex.tool.p6util.services;

import com.primavera.integration.client.bo.object.Project;

import de.ixridex.tool.p6util.connection.P6SessionConsumer;

import java.util.List;

/**
 * user is a P6 login name. The implementation reads privilege as a ProjectPrivilege description in
 * which underscores may stand for spaces.
 */
public interface ProjectSecurityService extends P6SessionConsumer {

    /**
     * Loads projects from the database that matches the specified
     * access-<code>privilege</code> for <code>user</code>.
     * All other projects are filtered out, that do not match.
     * 
     * @param user
     *            which must have <code>privilege</code> for returned projects
     * @param privilege
     *            of user which is granted by returned projects
     * @return result List of matching projects
     */
    public List<Project> loadProjectsByPrivilege(String user, String privilege);
}
