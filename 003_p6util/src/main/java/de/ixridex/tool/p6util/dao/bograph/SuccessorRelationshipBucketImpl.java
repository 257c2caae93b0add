/*
 * Collects Activity objects in an ArrayList in the order they are added, duplicates included, and
 * offers no lookup by key.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Activity;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class SuccessorRelationshipBucketImpl implements SuccessorRelationshipBucket {

	private static final Logger LOG = Logger.getLogger(SuccessorRelationshipBucketImpl.class);

	private Collection<Activity> values = new ArrayList<Activity>();

	@Override
	public void addSuccessorRelationship(Activity item) {
		if (null == item) {
			throw new IllegalArgumentException("The given SuccessorRelationship (Activity) must not be null.");
		}
		// getId is read only to build the trace message, so a BusinessObjectException, rethrown as
		// IllegalArgumentException, can arise only while trace logging is on; with trace off the
		// item is added without reading its id.
		try {
			if(LOG.isTraceEnabled()){LOG.trace("Activity with id " + item.getId() + " for successor relationship doesn't exist in"
					+ " the graph yet and is added to the bucket.");}
			this.values.add(item);
		} catch (BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalArgumentException("The ActivityId should be loaded for item.", e);
		}
	}

	@Override
	public Collection<Activity> getSuccessorRelationships() {
		// Returns the internal list itself, so callers see later adds and can change the bucket's
		// contents.
		return this.values;
	}

	@Override
	public Activity getSuccessorRelationshipByKey(String key) {
		// Always throws, because the list keeps no key for its entries.
		throw new UnsupportedOperationException("SuccessorRelationship (Activity) can not be retrieved by key.");
	}

}
