/*
 * Collects Timesheet objects in an ArrayList in insertion order, duplicates included. Lookup by
 * key is not supported and throws.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Timesheet;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class TimesheetBucketImpl implements TimesheetBucket {

	private static final Logger LOG = Logger.getLogger(TimesheetBucketImpl.class);

	private Collection<Timesheet> values = new ArrayList<Timesheet>();

	@Override
	public void addTimesheet(Timesheet item) {
		if (null == item) {
			throw new IllegalArgumentException("The given Timesheet must not be null.");
		}
		// Status and last received date are read only for the trace message, so a
		// BusinessObjectException from them can occur only with trace logging enabled. It is then
		// rethrown as IllegalArgumentException.
		try {
			if(LOG.isTraceEnabled()){LOG.trace("Timesheet with status " + item.getStatus() + " and the LastReceivedDate " + item.getLastReceivedDate() 
					+ " doesn't exist yet and is added to bucket.");}
			this.values.add(item);
		} catch (BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalArgumentException("The ActivityId should be loaded for item.", e);
		}
	}

	@Override
	public Collection<Timesheet> getTimesheets() {
		// Returns the internal list, not a copy.
		return this.values;
	}

	@Override
	public Timesheet getTimesheetByKey(String key) {
		throw new UnsupportedOperationException("Timesheet can not be retrieved by key.");
	}

}
