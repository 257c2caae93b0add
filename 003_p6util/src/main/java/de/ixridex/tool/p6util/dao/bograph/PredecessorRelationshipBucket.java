/*
 * Contract for a bucket of activities that stand for predecessor relationships, with a keyed
 * lookup that the shown implementation refuses.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.object.Activity;

import java.util.Collection;

public interface PredecessorRelationshipBucket extends BoBucket {
	void addPredecessorRelationship(Activity item);

	Collection<Activity> getPredecessorRelationships();

	Activity getPredecessorRelationshipByKey(String key);
}
