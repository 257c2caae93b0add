package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.object.Activity;

import java.util.Collection;

public interface SuccessorRelationshipBucket extends BoBucket {

	void addSuccessorRelationship(Activity item);

	Collection<Activity> getSuccessorRelationships();

	/**
	 * SuccessorRelationshipBucketImpl always throws UnsupportedOperationException here.
	 */
	Activity getSuccessorRelationshipByKey(String key);

}
