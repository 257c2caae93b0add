/*
 * Contract for narrowing a list of projects to those where one P6 user holds given project
 * privileges. The privileges can be named directly or through a project profile name. In the
 * implementation shown, callers set the login name and session through the inherited consumer
 * methods and call init before any filter. The two-argument overloads use non-exact matching.
 */
package de.ixridex.tool.p6util.services;

import com.primavera.integration.client.bo.enm.ProjectPrivilege;
import com.primavera.integration.client.bo.object.Project;

import de.ixridex.tool.p6util.connection.P6SessionConsumer;

import java.util.List;
import java.util.Set;

/**
 * Interface for retrieving access to P6 projects.
 * 
 * <ul>
 * <li>Get projects filtered by project privileges or by project profile name</li>
 * </ul>
 */
public interface SecurityService extends P6SessionConsumer {

    public void setP6UserLoginName(String p6UserLoginName);

    public String getP6UserLoginName();

    /**
     * In the implementation shown, this loads every lookup the filters read, so it must follow the
     * login name and session setup.
     */
    public void init();

    public List<Project> filterProjectsByProjectPrivileges(List<Project> projects, Set<ProjectPrivilege> requiredPrivileges);

    public List<Project> filterProjectsByProjectPrivileges(List<Project> projects, Set<ProjectPrivilege> requiredPrivileges, boolean exactMatch);

    public List<Project> filterProjectsByProjectProfileName(List<Project> projects, String profileName);

    public List<Project> filterProjectsByProjectProfileName(List<Project> projects, String profileName,
            boolean exactMatch);

}
