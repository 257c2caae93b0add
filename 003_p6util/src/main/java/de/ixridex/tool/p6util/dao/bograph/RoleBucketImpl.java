/*
 * Keeps Role objects in a hash map keyed by each role's id, so an id holds at most one role.
 * addRole reads the id from the role itself and turns a failed read into an
 * IllegalArgumentException that carries the original exception as its cause.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Role;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class RoleBucketImpl implements RoleBucket {

	private static final Logger LOG = Logger.getLogger(RoleBucketImpl.class);
	
	/**
	 * Keyed by Role.getId(); being a HashMap, it gives getRoles no fixed order.
	 */
	private Map<String,Role> values = new HashMap<String,Role>();

	@Override
	public void addRole(Role item) {
		if(null == item) {
			throw new IllegalArgumentException("The given role must not be null.");
		}
		
		try {
			String roleId = item.getId();
			// The first role added for an id wins; a later role with the same id is ignored, not
			// swapped in.
			if (roleNotExistingYet(roleId)) {
				if(LOG.isTraceEnabled()){LOG.trace("Role with id " + roleId + " doesn't exist yet.");}
				this.values.put(roleId,item);
			}
		} catch (BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalArgumentException("The RoleId should be loaded for item.",e);
		}
	}

	private boolean roleNotExistingYet(String roleId) {
		if(LOG.isTraceEnabled()){LOG.trace("Check if role already exists: " + roleId + ".");}
		return !this.values.containsKey(roleId);
	}

	@Override
	public Collection<Role> getRoles() {
		// Returns the map's live values view, not a copy, so roles added later show up in it.
		return this.values.values();
	}

	@Override
	public Role getRoleByKey(String key) {
		return this.values.get(key);
	}

}
