/*
 * Callback that moves the objects of a loaded result set into a BoGraph;
 * AbstractRelatedBoService.fillGraph invokes it.
 */
package de.ixridex.tool.batch.item.p6api.reader;

import com.primavera.integration.client.bo.BusinessObject;

import de.ixridex.tool.p6util.dao.BoResultSet;
import de.ixridex.tool.p6util.dao.bograph.BoGraph;

public interface BoBucketFiller<T extends BusinessObject> {

	void fillBucket(BoGraph<?> boGraph, BoResultSet<T> resultSet);

}
