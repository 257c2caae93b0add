/*
 * Contract for a bucket of activity code assignments that can look up one assignment by a string
 * key, which the implementation takes as the code type name.
 */
package de.ixridex.tool.p6util.dao.bograph;

import com.primavera.integration.client.bo.object.ActivityCodeAssignment;

import java.util.Collection;

public interface ActivityCodeAssignmentBucket extends BoBucket {

	void addActivityCodeAssignment(ActivityCodeAssignment activityCodeAssignment);

	Collection<ActivityCodeAssignment> getActivityCodeAssignments();

	ActivityCodeAssignment getActivityCodeAssignmentByKey(String key);
}
