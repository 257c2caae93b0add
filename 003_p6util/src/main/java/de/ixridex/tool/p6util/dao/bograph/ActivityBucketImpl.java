/*
 * Collects activities keyed by activity id and keeps the first activity added under each id. A
 * later activity with an id already stored is silently ignored rather than replacing the stored
 * one.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Activity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ActivityBucketImpl implements ActivityBucket {

	private static final Logger LOG = Logger.getLogger(ActivityBucketImpl.class);

	/**
	 * Keyed by Activity.getId(). HashMap gives no defined iteration order.
	 */
	private Map<String, Activity> values = new HashMap<String, Activity>();

	public void addActivity(Activity item) {
		if (null == item) {
			throw new IllegalArgumentException("The given activity must not be null.");
		}
		// getId can throw the checked BusinessObjectException. It is logged and rethrown as
		// IllegalArgumentException with the original as cause, so callers need not handle it.
		try {
			String activityId = item.getId();
			if (activityNotExistingYet(activityId)) {
				if (LOG.isTraceEnabled()) {
					LOG.trace("Activity with id " + activityId + " doesn't exist yet and is added to bucket.");
				}
				values.put(activityId, item);
			}
		} catch (BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalArgumentException("The activity id should be loaded for item.", e);
		}
	}

	private boolean activityNotExistingYet(String activityId) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("Check if activity already exists: " + activityId + ".");
		}
		return !values.containsKey(activityId);
	}

	/**
	 * Live view of the map's values. Later additions show up in it, and removing through it
	 * removes from the bucket.
	 */
	public Collection<Activity> getActivities() {
		return values.values();
	}

	/**
	 * Returns null when no activity was added under the key.
	 */
	public Activity getActivityByKey(String key) {
		return values.get(key);
	}
}
