package de.ixridex.tool.batch.item.p6api.orm.daoprovider;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.object.Relationship;

import de.ixridex.tool.batch.item.p6api.orm.AbstractRelatedP6DaoProvider;
import de.ixridex.tool.batch.item.p6api.orm.CachedRelatedResultObject;
import de.ixridex.tool.p6util.dao.relation.BoObjectIdGetter;
import de.ixridex.tool.p6util.dao.relation.RelationshipPredecessorActivityObjectIdGetter;

public class RelationshipRelatedP6DaoProvider<T extends BusinessObject>
		extends AbstractRelatedP6DaoProvider<T, Relationship> {

    public RelationshipRelatedP6DaoProvider() {
        // Uses the cached result object and sets no comparator on it. Relationships are matched by
        // key, the activity's ObjectId against the relationship's predecessor activity ObjectId, as
        // ActivitySuccessorRelationshipRelationComparator keys them.
        CachedRelatedResultObject<T, Relationship> cachedResultObject = new CachedRelatedResultObject<>();
        cachedResultObject.setMainObjectKeyGetter(new BoObjectIdGetter());
        cachedResultObject.setRelatedObjectKeyGetter(new RelationshipPredecessorActivityObjectIdGetter());
        resultObject = cachedResultObject;
    }

	@Override
	protected void initComparatorOfResultObject() {
	}
}
