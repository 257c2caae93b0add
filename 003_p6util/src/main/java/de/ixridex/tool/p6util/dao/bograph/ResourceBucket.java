/*
 * Contract for a bucket of resources that can look up one resource by a string key.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.object.Resource;

import java.util.Collection;

public interface ResourceBucket extends BoBucket {

	void addResource(Resource resource);

	Collection<Resource> getResources();

	Resource getResourceByKey(String key);
}
