/*
 * Contract for a bucket of resource rates that can look up one rate by a string key.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.object.ResourceRate;

import java.util.Collection;

public interface ResourceRateBucket extends BoBucket {

	void addResourceRate(ResourceRate resourceRate);

	Collection<ResourceRate> getResourceRates();

	ResourceRate getResourceRateByKey(String key);
}
