// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.enm;

import java.io.Serializable;

/**
 * A project privilege, identified by its description (e.g. as stored for a project profile in
 * table ProjectProfilePrivilege). Two privileges with the same description are equal.
 */
public final class ProjectPrivilege implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String description;

    private ProjectPrivilege(String description) {
        this.description = description;
    }

    /** The privilege with this description; null for a null or blank description. */
    public static ProjectPrivilege getProjectPrivilege(String description) {
        if (description == null || description.trim().isEmpty()) {
            return null;
        }
        return new ProjectPrivilege(description.trim());
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProjectPrivilege && ((ProjectPrivilege) other).description.equals(description);
    }

    @Override
    public int hashCode() {
        return description.hashCode();
    }
}
