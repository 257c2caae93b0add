package de.ixridex.tool.p6util.dao.relation;

public class RemovingCachedRelatedBoResultSet<T> extends AbstractCachedRelatedBoResultSet<T> {

	// Each cached related object is handed out once and then dropped from the cache.
	@Override
	protected T returnRelatedObject(Object main) {
		// The lookup uses the main object's compare key, so the cache must be filled under the
		// same keys that mainCompareKey returns.
		return getCache().remove(getComparator().mainCompareKey(main));
	}

}
