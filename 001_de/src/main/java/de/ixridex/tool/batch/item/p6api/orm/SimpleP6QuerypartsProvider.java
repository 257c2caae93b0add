package de.ixridex.tool.batch.item.p6api.orm;

import com.primavera.integration.client.bo.BusinessObject;

/**
 * Simple implementation for P6 querying parts.
 *
 */
public class SimpleP6QuerypartsProvider<T extends BusinessObject> extends AbstractP6QuerypartsProvider<T> {


}
