/*
 * Collects resource rates and keeps only the first rate added for each effective date. Only the
 * date forms the key, so two rates with the same effective date collapse to one even if their
 * resource ids differ.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.ResourceRate;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ResourceRateBucketImpl implements ResourceRateBucket {

	private static final Logger LOG = Logger.getLogger(ResourceRateBucketImpl.class);

	// rates are keyed by the string form of their effective date
	private Map<String, ResourceRate> values = new HashMap<String, ResourceRate>();

	public void addResourceRate(ResourceRate item) {
		if (null == item) {
			throw new IllegalArgumentException("The given ResourceRate must not be null.");
		}
		// A BusinessObjectException from getEffectiveDate, or from getResourceId when trace
		// logging is on, is logged and rethrown as IllegalArgumentException.
		try {
			// Example: two rates whose effective dates print to the same string produce one key,
			// so the second add does nothing.
			String effectiveDate = item.getEffectiveDate().toString();
			if (resourceRateNotExistingYet(effectiveDate)) {
				if (LOG.isTraceEnabled()) {
					LOG.trace("Resource rate for resource with id " + item.getResourceId()
							+ " doesn't exist yet and is added to the bucket.");
				}
				values.put(effectiveDate, item);
			}
		} catch (BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalArgumentException("The ResourceId should be loaded for item.", e);
		}
	}

	/**
	 * Trace-logs the date string, then reports whether the map has no rate under it yet.
	 */
	private boolean resourceRateNotExistingYet(String effectiveDate) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("Check if the effective Date already exists: " + effectiveDate + ".");
		}
		return !values.containsKey(effectiveDate);
	}

	/**
	 * Live view of the map's values, at most one per effective date string.
	 */
	public Collection<ResourceRate> getResourceRates() {
		return values.values();
	}

	/**
	 * The key must equal the toString() form of the effective date exactly. Returns null
	 * otherwise.
	 */
	public ResourceRate getResourceRateByKey(String key) {
		return values.get(key);
	}
}
