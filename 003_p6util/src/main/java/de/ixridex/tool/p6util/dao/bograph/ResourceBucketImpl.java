/*
 * Collects resources keyed by resource id and keeps the first resource added under each id. A
 * later resource whose id is already stored is ignored rather than replacing the stored one.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Resource;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ResourceBucketImpl implements ResourceBucket {

	private static final Logger LOG = Logger.getLogger(ResourceBucketImpl.class);

	/**
	 * Keyed by Resource.getId(). HashMap gives no defined iteration order.
	 */
	private Map<String, Resource> values = new HashMap<String, Resource>();

	public void addResource(Resource item) {
		if (null == item) {
			throw new IllegalArgumentException("The given resource must not be null.");
		}
		// A BusinessObjectException from getId is logged and rethrown as IllegalArgumentException
		// carrying the original as cause.
		try {
			String resourceId = item.getId();
			if (resourceNotExistingYet(resourceId)) {
				if (LOG.isTraceEnabled()) {
					LOG.trace("Resource with id " + resourceId + " doesn't exist yet and is added to the bucket.");
				}
				values.put(resourceId, item);
			}
		} catch (BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalArgumentException("The ResourceId should be loaded for item.", e);
		}
	}

	/**
	 * Trace-logs the id, then reports whether the map has no entry for it yet.
	 */
	private boolean resourceNotExistingYet(String resourceId) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("Check if resource already exists: " + resourceId + ".");
		}
		return !values.containsKey(resourceId);
	}

	/**
	 * Live view of the map's values. Changes to the bucket show up in it.
	 */
	public Collection<Resource> getResources() {
		return values.values();
	}

	/**
	 * Key is a resource id. Returns null when no resource is stored under it.
	 */
	public Resource getResourceByKey(String key) {
		return values.get(key);
	}
}
