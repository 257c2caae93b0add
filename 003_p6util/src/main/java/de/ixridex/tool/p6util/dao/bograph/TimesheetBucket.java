/*
 * Declares a store of loaded Timesheet objects that can be added, listed as a whole or fetched by
 * a string key.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.object.Timesheet;

import java.util.Collection;

/**
 * Holds loaded instances of Timesheets.
 * 
 */
public interface TimesheetBucket extends BoBucket {

	void addTimesheet(Timesheet item);

	Collection<Timesheet> getTimesheets();

	Timesheet getTimesheetByKey(String key);

}
