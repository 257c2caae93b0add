/*
 * Base for graphs of business objects rooted at one start object. registerBoBucket stores named
 * buckets in a shared map that subclasses reach through getBuckets. Filling that map is left to
 * each subclass's initBoBuckets.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.BusinessObject;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractBoGraph<T extends BusinessObject> implements BoGraph<T> {

	private T startObject;
	private Map<String, BoBucket> buckets = new HashMap<String, BoBucket>();

	public T getStartObject() {
		return startObject;
	}

	public void setStartObject(T startObject) {
		this.startObject = startObject;
	}

	/**
	 * A second call with the same name replaces the earlier bucket, because HashMap.put overwrites
	 * the entry.
	 */
	public void registerBoBucket(String bucketName, BoBucket bucket) {
		buckets.put(bucketName, bucket);
	}

	public abstract void initBoBuckets();

	protected Map<String, BoBucket> getBuckets() {
		return buckets;
	}

	protected void setBuckets(Map<String, BoBucket> buckets) {
		this.buckets = buckets;
	}
}
