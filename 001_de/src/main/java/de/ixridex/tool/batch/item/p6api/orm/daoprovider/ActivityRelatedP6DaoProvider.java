/*
 * Provides activities related to another business object type; the result object, already carrying
 * its comparator, must be injected, and the init hook only asserts it is there.
 */
package de.ixridex.tool.batch.item.p6api.orm.daoprovider;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.object.Activity;

import de.ixridex.tool.batch.item.p6api.orm.AbstractRelatedP6DaoProvider;

import org.springframework.util.Assert;

public class ActivityRelatedP6DaoProvider<T extends BusinessObject> extends AbstractRelatedP6DaoProvider<T, Activity> {

	@Override
	protected void initComparatorOfResultObject() {
		Assert.notNull(resultObject, "The result object should be injected with an according comparator.");
	}
}
