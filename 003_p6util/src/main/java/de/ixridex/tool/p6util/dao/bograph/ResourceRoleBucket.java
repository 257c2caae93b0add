/*
 * Contract for a bucket of resource roles, with a keyed lookup that the list-based implementation
 * does not support.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.object.ResourceRole;

import java.util.Collection;

public interface ResourceRoleBucket extends BoBucket {

	void addResourceRole(ResourceRole resourceRole);

	Collection<ResourceRole> getResourceRoles();

	ResourceRole getResourceRoleByKey(String key);
}
