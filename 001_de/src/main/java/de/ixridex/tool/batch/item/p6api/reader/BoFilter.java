package de.ixridex.tool.batch.item.p6api.reader;

import com.primavera.integration.client.bo.BusinessObjectException;

/**
 * Returning true drops the object, and BoDaoItemReader then reads the next one.
 */
public interface BoFilter<T> {

	/**
	 * Filters the given BO.
	 * @param bo BO to be filtered or not
	 * @return true if the bo should be filtered, false if not
	 * @throws BusinessObjectException
	 */
	boolean filterBo(T bo) throws BusinessObjectException;
	
}
