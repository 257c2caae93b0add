/*
 * Contract for a bucket of resource hours, with a keyed lookup that the list-based implementation
 * does not support.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.object.ResourceHour;

import java.util.Collection;

public interface ResourceHourBucket extends BoBucket {

	void addResourceHour(ResourceHour resourceHour);

	Collection<ResourceHour> getResourceHours();

	ResourceHour getResourceHourByKey(String key);
}
