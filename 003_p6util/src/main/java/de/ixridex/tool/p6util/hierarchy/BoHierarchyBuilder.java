/*
 * Builds hierarchies of BusinessObject instances, keying each by its object id and linking it
 * under the object whose id is in its ParentObjectId field, read through a BOHelper for the given
 * type.
 */
package de.ixridex.tool.p6util.hierarchy;

import com.primavera.integration.client.bo.BOHelper;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

import de.ixridex.tool.p6util.dao.BoHelperFactoryBean;

public class BoHierarchyBuilder<T extends BusinessObject> extends AbstractHierarchyBuilder<T> {

	BOHelper<T> boHelper;

	/**
	 * Rejects types the helper does not report as hierarchical, so a builder only exists for types
	 * that have a parent id to read.
	 */
	public BoHierarchyBuilder(Class<T> boType) {
		super();

		boHelper = new BoHelperFactoryBean().getObject(boType);
		if (!boHelper.isHierarchical()) {
			throw new IllegalStateException("The given type is not an hierarchical one.");
		}
	}

	/**
	 * Delegates first so the type check runs, then replaces the default node factory.
	 */
	public BoHierarchyBuilder(Class<T> boType, HierarchyNodeFactory<T> nodeFactory) {
		this(boType);
		setNodeFactory(nodeFactory);
	}

	@Override
	protected Object extractKey(final T bo) {
		try {
			return bo.getObjectId();
		} catch (BusinessObjectException e) {
			throw new IllegalArgumentException("The object id of the given object could not be extracted.", e);
		}
	}

	/**
	 * A null parent id makes add treat the object as a root.
	 */
	@Override
	protected Object extractParentKey(T bo) {
		try {
			return boHelper.getValueAsObject(bo, "ParentObjectId");
		} catch (BusinessObjectException e) {
			throw new IllegalArgumentException("The parent object id of the given object could not be extracted.", e);
		}
	}

}
