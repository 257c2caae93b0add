/*
 * Keeps predecessor activities in a list in insertion order, with no duplicate check. The same
 * activity added twice therefore appears twice. Keyed lookup is not supported.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Activity;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class PredecessorRelationshipBucketImpl implements PredecessorRelationshipBucket {

	private static final Logger LOG = Logger.getLogger(PredecessorRelationshipBucketImpl.class);

	private Collection<Activity> values = new ArrayList<Activity>();

	public void addPredecessorRelationship(Activity item) {
		if (null == item) {
			throw new IllegalArgumentException("The given PredecessorRelationship (Activity) must not be null.");
		}
		// getId is called only when trace logging is on, so the BusinessObjectException path,
		// rethrown as IllegalArgumentException, can only be taken then.
		try {
			if (LOG.isTraceEnabled()) {
				LOG.trace("Activity with id " + item.getId()
						+ " doesn't exist in the graph for the predecessor relationship and is added to bucket");
			}
				values.add(item);
		} catch (BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalArgumentException("The ActivityId should be loaded for item.", e);
		}
	}

	/**
	 * Returns the internal list itself, not a copy, so the caller sees later additions.
	 */
	public Collection<Activity> getPredecessorRelationships() {
		return values;
	}

	/**
	 * Always throws, since a list offers no key to look up by.
	 */
	public Activity getPredecessorRelationshipByKey(String key) {
		throw new UnsupportedOperationException("PredecessorRelationship (Activity) can not be retrieved by key.");
	}

}
