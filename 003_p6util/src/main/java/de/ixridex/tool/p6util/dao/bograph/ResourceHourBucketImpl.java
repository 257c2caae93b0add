/*
 * Appends every non-null resource hour to a list in insertion order, keeping duplicates. No getter
 * is read, so no BusinessObjectException can arise.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.object.ResourceHour;

import java.util.ArrayList;
import java.util.Collection;

public class ResourceHourBucketImpl implements ResourceHourBucket {

	private Collection<ResourceHour> values = new ArrayList<ResourceHour>();

	public void addResourceHour(ResourceHour item) {
		if (null == item) {
			throw new IllegalArgumentException("The given ResourceHour must not be null.");
		}
		values.add(item);
	}

	public Collection<ResourceHour> getResourceHours() {
		// Returns the internal list itself, not a copy.
		return values;
	}

	public ResourceHour getResourceHourByKey(String key) {
		// Always throws, since the list offers no key.
		throw new UnsupportedOperationException("ResourceHour can not be retrieved by key.");
	}
}
