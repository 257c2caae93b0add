/*
 * Collects activity code assignments with at most one per activity code type name.
 * addActivityCodeAssignment reads the type name and scope of the item and stores it if the name is
 * new. Otherwise codeAssignmentHasMoreSpecialScope compares the integer scope values of the new
 * and stored assignments to decide whether the new one takes over.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.enm.ActivityCodeTypeScope;
import com.primavera.integration.client.bo.object.ActivityCodeAssignment;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ActivityCodeAssignmentBucketImpl implements ActivityCodeAssignmentBucket {

	private static final Logger LOG = Logger.getLogger(ActivityCodeAssignmentBucketImpl.class);

	/**
	 * Keyed by code type name rather than by assignment, so all assignments of one type compete
	 * for a single slot.
	 */
	private Map<String, ActivityCodeAssignment> values = new HashMap<String, ActivityCodeAssignment>();

	public void addActivityCodeAssignment(ActivityCodeAssignment item) {
		if (null == item) {
			throw new IllegalArgumentException("The given activity code assignment must not be null.");
		}
		// Both getters may throw BusinessObjectException, as may the scope read on the stored item
		// during the comparison. Each case is logged and rethrown as IllegalArgumentException.
		try {
			String activityCodeTypeName = item.getActivityCodeTypeName();
			ActivityCodeTypeScope activityCodeTypeScope = item.getActivityCodeTypeScope();
			// an assignment with a higher scope value replaces the stored one of the same code type
			if (codeAssignmentNotExistingYet(activityCodeTypeName, activityCodeTypeScope) || codeAssignmentHasMoreSpecialScope(activityCodeTypeName, activityCodeTypeScope)) {
				if (LOG.isTraceEnabled()) {
					LOG.trace("Code Assignment for type " + activityCodeTypeName + " doesn't exist yet or is more special with scope " + activityCodeTypeScope + ".");
				}
				values.put(activityCodeTypeName, item);
			}
		} catch (BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalArgumentException("The ActivityCodeTypeName and ActivityCodeTypeScope should be loaded for item.", e);
		}
	}

	private boolean codeAssignmentNotExistingYet(String activityCodeTypeName,
			ActivityCodeTypeScope activityCodeTypeScope) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("Check if code assignment already exists: " + activityCodeTypeName + " in scope " + activityCodeTypeScope + ".");
		}
		return !values.containsKey(activityCodeTypeName);
	}

	/**
	 * Runs only when the name is already stored, because the || in addActivityCodeAssignment
	 * short-circuits; otherwise values.get would return null here. Example: stored scope intValue
	 * 1 and new intValue 2 gives 2 > 1, so the new item replaces the stored one. With equal values
	 * the stored item stays.
	 */
	private boolean codeAssignmentHasMoreSpecialScope(String activityCodeTypeName,
			ActivityCodeTypeScope activityCodeTypeScope) throws BusinessObjectException {
		return activityCodeTypeScope.intValue() > values.get(activityCodeTypeName).getActivityCodeTypeScope()
				.intValue();
	}

	public Collection<ActivityCodeAssignment> getActivityCodeAssignments() {
		return values.values();
	}

	/**
	 * Key is a code type name. Returns null when no assignment of that type is stored.
	 */
	public ActivityCodeAssignment getActivityCodeAssignmentByKey(String key) {
		return values.get(key);
	}
}
