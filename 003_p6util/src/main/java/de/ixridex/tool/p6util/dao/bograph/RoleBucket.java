/*
 * Declares a store of loaded Role objects that can be added, listed as a whole or fetched by a
 * string key.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.object.Role;

import java.util.Collection;

/**
 * Holds loaded instances of Roles.
 * 
 */
public interface RoleBucket extends BoBucket {

	void addRole(Role item);

	Collection<Role> getRoles();

	Role getRoleByKey(String key);

}
