/*
 * Fluent contract for adding objects one at a time, from a list or from an iterator, then
 * returning either the single root node or the whole index.
 */
package de.ixridex.tool.p6util.hierarchy;

import java.util.Iterator;
import java.util.List;

public interface HierarchyBuilder<T> {

	public HierarchyBuilder<T> add(T bo);

	public HierarchyBuilder<T> add(List<T> bos);

	public HierarchyBuilder<T> add(Iterator<T> bos);

	public HierarchyNode<T> buildOne();

	public HierarchyIndex<T> build();

	public void setHierarchyIndex(final HierarchyIndex<T> hierarchyIndex);

	public HierarchyIndex<T> getHierarchyIndex();

}
