/*
 * Supplies the nodes a builder creates, with or without an initial parent.
 */
package de.ixridex.tool.p6util.hierarchy;

public interface HierarchyNodeFactory<T> {

	public HierarchyNode<T> createNode(final Object key, final T data);

	public HierarchyNode<T> createNode(final HierarchyNode<T> parent, final Object key, final T data);

}
