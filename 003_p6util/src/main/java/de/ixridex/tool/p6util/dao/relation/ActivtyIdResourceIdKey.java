/*
 * An immutable key of activity Id and resource Id for maps and sorted collections. equals,
 * hashCode and compareTo all use both fields, so they agree: for example [A1, R2] sorts before
 * [A2, R1], because the activity Id is compared first. Both Ids must be non-null, since each
 * method dereferences them.
 */
package de.ixridex.tool.p6util.dao.relation;

/**
 * Key of a resource assignment by activity Id and resource Id. Equal and ordered by both, the
 * activity Id first.
 */
public final class ActivtyIdResourceIdKey implements Comparable<ActivtyIdResourceIdKey> {

    private final String activityId;
    private final String resourceId;

    public ActivtyIdResourceIdKey(String activityId, String resourceId) {
	this.activityId = activityId;
	this.resourceId = resourceId;
    }

    public String getActivityId() {
	return activityId;
    }

    public String getResourceId() {
	return resourceId;
    }

    @Override
    public int compareTo(ActivtyIdResourceIdKey other) {
	// String comparison is lexicographic, so activity "A10" sorts before "A2".
	int result = activityId.compareTo(other.activityId);
	return result != 0 ? result : resourceId.compareTo(other.resourceId);
    }

    @Override
    public boolean equals(Object obj) {
	if (!(obj instanceof ActivtyIdResourceIdKey)) {
	    return false;
	}
	ActivtyIdResourceIdKey other = (ActivtyIdResourceIdKey) obj;
	return activityId.equals(other.activityId) && resourceId.equals(other.resourceId);
    }

    @Override
    public int hashCode() {
	// Multiplying by 31 keeps ("a", "b") and ("b", "a") apart in most cases.
	return 31 * activityId.hashCode() + resourceId.hashCode();
    }

    @Override
    public String toString() {
	// For example "[A1, R2]".
	return "[" + activityId + ", " + resourceId + "]";
    }
}
