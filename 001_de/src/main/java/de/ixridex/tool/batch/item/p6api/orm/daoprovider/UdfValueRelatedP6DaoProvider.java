/*
 * Supplies UDFValue objects related to any business object type, installing on a simple result
 * object a comparator that compares the main object's ObjectId with the value's ForeignObjectId.
 */
package de.ixridex.tool.batch.item.p6api.orm.daoprovider;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.UDFValue;

import de.ixridex.tool.batch.item.p6api.orm.AbstractRelatedP6DaoProvider;
import de.ixridex.tool.batch.item.p6api.orm.RelationComparator;
import de.ixridex.tool.batch.item.p6api.orm.SimpleRelatedResultObject;

public class UdfValueRelatedP6DaoProvider<T extends BusinessObject> extends AbstractRelatedP6DaoProvider<T, UDFValue> {

	public UdfValueRelatedP6DaoProvider() {
		// Set in the constructor so the comparator hook has an object to configure.
		resultObject = new SimpleRelatedResultObject<>();
	}

	@Override
	protected void initComparatorOfResultObject() {
		resultObject.setRelationComparator(new RelationComparator<T, UDFValue>() {
			@Override
			public int compareRelation(T mainObject, UDFValue relatedObject) {
				try {
					return mainObject.getObjectId().compareTo(relatedObject.getForeignObjectId());
				} catch (BusinessObjectException e) {
					// A failed getter is rethrown unchecked, with the P6 exception kept as its
					// cause.
					throw new RuntimeException(e);
				}
			}
		});
	}
}
