/*
 * Contract for a bucket of activities that can look up a single activity by a string key.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.object.Activity;

import java.util.Collection;

public interface ActivityBucket extends BoBucket {

	void addActivity(Activity item);

	Collection<Activity> getActivities();

	Activity getActivityByKey(String key);
}
