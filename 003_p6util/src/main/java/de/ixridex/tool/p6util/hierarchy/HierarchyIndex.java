/*
 * Key-based store behind a builder holding every node, the roots, and children waiting on parents
 * whose data has not arrived; the builder records these with memorizeNodeAsOrphan, clears them
 * with forgetOrphansForParentKey once the parent is filled, and calls moveOrphansToRoot when
 * building.
 */
package de.ixridex.tool.p6util.hierarchy;

import java.util.Collection;
import java.util.List;

public interface HierarchyIndex<T> {

	public boolean containsNode(Object key);

	public void putNode(Object key, HierarchyNode<T> node);

	public HierarchyNode<T> getNode(Object key);

	public Collection<HierarchyNode<T>> getNodes(List<? extends Object> keys);

	public Collection<HierarchyNode<T>> getNodes();

	public boolean hasRootNodes();

	public boolean isRootNode(Object key);

	public void putRootNode(Object key, HierarchyNode<T> rootNode);

	public HierarchyNode<T> getRootNode(Object key);

	public Collection<HierarchyNode<T>> getRootNodes();

	public int countRootNodes();

	public void moveOrphansToRoot();

	public void memorizeNodeAsOrphan(Object parentObjectKey, HierarchyNode<T> node);

	public void forgetOrphansForParentKey(Object objectKey);

	public boolean isEmpty();

	public int size();

	public void clear();

}
