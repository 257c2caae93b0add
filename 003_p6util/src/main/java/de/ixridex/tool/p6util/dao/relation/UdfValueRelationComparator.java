/*
 * Relates any BusinessObject to UDFValue objects. The main key is the object's own ObjectId, and
 * the related key is the UDFValue's ForeignObjectId, so a value matches when its foreign id equals
 * the object's id. Because the main type is the BusinessObject interface, one comparator serves
 * every business object type. The overrides give AbstractRelationComparator the two types, and
 * doCompareRelation compares the keys.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.UDFValue;

import org.apache.log4j.Logger;

public class UdfValueRelationComparator extends AbstractRelationComparator<BusinessObject, UDFValue> {

	private static final Logger LOG = Logger.getLogger(UdfValueRelationComparator.class);

	@Override
	public ObjectId mainCompareKey(Object mainObject) {
		final BusinessObject bo = transformMainObject(mainObject);
		try {
			return bo.getObjectId();
		} catch (final BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalStateException("ObjectId could not be loaded from main BusinessObject.", e);
		}
	}

	@Override
	public ObjectId relatedCompareKey(Object relatedObject) {
		final UDFValue udf = transformRelatedObject(relatedObject);
		try {
			return udf.getForeignObjectId();
		} catch (final BusinessObjectException e) {
			throw new IllegalStateException("ObjectId could not be loaded from related object UDFValue.", e);
		}
	}

	@Override
	protected BusinessObject castMainObject(Object o) {
		return (BusinessObject) o;
	}

	@Override
	protected UDFValue castRelatedObject(Object o) {
		return (UDFValue) o;
	}

	@Override
	protected boolean hasCorrectMainType(Object o) {
		return o instanceof BusinessObject;
	}

	@Override
	protected boolean hasCorrectRelatedType(Object o) {
		return o instanceof UDFValue;
	}

	@Override
	protected int doCompareRelation(BusinessObject main, UDFValue related) {
		// Zero means the UDFValue belongs to this object, as when the main ObjectId equals the
		// value's ForeignObjectId.
		return mainCompareKey(main).compareTo(relatedCompareKey(related));
	}
}
