package de.ixridex.tool.p6util.dao.relation;

public class NotRemovingLookAheadRelatedBoResultSet<T> extends LookAheadRelatedBoResultSet<T> {

    /**
     * The match stays held, so later calls for the same main return it again. It is replaced only
     * once a greater main is requested.
     */
    @Override
    protected void resetLookAheadObject() {
	// does nothing, look ahead object will never be removed. Do this if you need to read more than one related item for
	// the lookAheadObject.
    }

}
