/*
 * Leaves each cached match in place, so every main object with the same key gets the same related
 * object.
 */
package de.ixridex.tool.p6util.dao.relation;

public class NotRemovingCachedRelatedBoResultSet<T> extends AbstractCachedRelatedBoResultSet<T> {

    @Override
    protected T returnRelatedObject(Object mainObject) {
	return getCache().get(getComparator().mainCompareKey(mainObject));
    }

}
