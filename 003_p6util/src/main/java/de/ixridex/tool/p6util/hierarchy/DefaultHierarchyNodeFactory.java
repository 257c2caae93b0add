/*
 * Creates DefaultHierarchyNode instances; the three-argument form also appends the new node to the
 * given parent's children.
 */
package de.ixridex.tool.p6util.hierarchy;

public class DefaultHierarchyNodeFactory<T> implements HierarchyNodeFactory<T> {

	@Override
	public HierarchyNode<T> createNode(final Object key, final T data) {
		return new DefaultHierarchyNode<T>(key, data);
	}

	@Override
	public HierarchyNode<T> createNode(final HierarchyNode<T> parent, final Object key, final T data) {
		return new DefaultHierarchyNode<T>(parent, key, data);
	}

}
