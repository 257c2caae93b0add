/*
 * Appends every non-null resource role to a list in insertion order, with no duplicate check, so
 * the same role added twice appears twice.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.ResourceRole;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class ResourceRoleBucketImpl implements ResourceRoleBucket {

	private static final Logger LOG = Logger.getLogger(ResourceRoleBucketImpl.class);

	private Collection<ResourceRole> values = new ArrayList<ResourceRole>();

	public void addResourceRole(ResourceRole item) {
		if (null == item) {
			throw new IllegalArgumentException("The given ResourceRole must not be null.");
		}
		// getResourceId and getRoleId are read only when trace logging is on. Only then can a
		// BusinessObjectException occur, and it is rethrown as IllegalArgumentException.
		try {
			if (LOG.isTraceEnabled()) {
				LOG.trace("ResourceRole with rResource id " + item.getResourceId() + " and role id + " + item.getRoleId()
						+ " doesn't exist yet and is added to the bucket.");
			}
			values.add(item);
		} catch (BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalArgumentException("The ResourceId and RoleId should be loaded for item.", e);
		}
	}

	public Collection<ResourceRole> getResourceRoles() {
		// Returns the internal list itself, not a copy.
		return values;
	}

	public ResourceRole getResourceRoleByKey(String key) {
		// Always throws, since the list offers no key.
		throw new UnsupportedOperationException("ResourceRole can not be retrieved by key.");
	}
}
