package de.ixridex.tool.batch.item.p6api.orm.daoprovider;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.object.Relationship;

import de.ixridex.tool.batch.item.p6api.orm.AbstractRelatedP6DaoProvider;
import de.ixridex.tool.batch.item.p6api.orm.CachedRelatedResultObject;

public class RelationshipRelatedP6DaoProvider<T extends BusinessObject>
		extends AbstractRelatedP6DaoProvider<T, Relationship> {

    public RelationshipRelatedP6DaoProvider() {
        // Uses the cached result object and sets no comparator on it. Relationships are matched
        // however that object does it by default.
        resultObject = new CachedRelatedResultObject<>();
    }

	@Override
	protected void initComparatorOfResultObject() {
	}
}
