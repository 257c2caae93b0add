/*
 * Contract for a graph of business objects rooted at one start object, to which named buckets are
 * registered.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.BusinessObject;

public interface BoGraph<T extends BusinessObject> {
	public T getStartObject();

	public void setStartObject(T startObject);

	public void registerBoBucket(String bucketName, BoBucket bucket);

}
