/*
 * Renders a node's path as one named field per level, separator-joined.
 */
package de.ixridex.tool.p6util.hierarchy;

public interface HierarchyUtils<T> {

	public String getFieldPath(final String separator, HierarchyNode<T> node, final String field);

}
