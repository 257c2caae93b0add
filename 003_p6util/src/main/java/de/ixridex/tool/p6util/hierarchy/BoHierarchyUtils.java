/*
 * Joins one field of each object on a node's data path into a single string, reading the named
 * field through a BOHelper for the type and converting each value with the wrapping extractor.
 */
package de.ixridex.tool.p6util.hierarchy;

import com.primavera.integration.client.bo.BOHelper;
import com.primavera.integration.client.bo.BusinessObject;

import de.ixridex.tool.p6util.dao.BoHelperFactoryBean;

public class BoHierarchyUtils<T extends BusinessObject> implements HierarchyUtils<T> {

	private BOHelper<T> boHelper;

	public BoHierarchyUtils(Class<T> boType) {
		boHelper = new BoHelperFactoryBean().getObject(boType);
	}

	@Override
	public String getFieldPath(String separator, HierarchyNode<T> node, final String field) {
		return node.getFieldPath(separator, new AbstractNodeDataFieldExtractor<T>() {
			@Override
			public Object doExtractField(T object) throws Exception {
				return boHelper.getValueAsObject(object, field);
			}
		});
	}

}
