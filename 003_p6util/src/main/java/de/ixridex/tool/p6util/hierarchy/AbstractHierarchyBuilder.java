/*
 * Assembles tree nodes from flat objects that each give their own key and their parent's key, both
 * supplied by the subclass. Each add creates or fills the node for the object and links it under
 * its parent, making an empty placeholder parent when that parent has not been seen yet and
 * recording the child as its orphan. build or buildOne is called after all adds: they turn
 * children whose parent never arrived into roots, then return the index or its single root.
 */
package de.ixridex.tool.p6util.hierarchy;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractHierarchyBuilder<T> implements HierarchyBuilder<T> {

	private HierarchyNodeFactory<T> nodeFactory = new DefaultHierarchyNodeFactory<T>();
	private HierarchyIndex<T> hierarchyIndex = new DefaultHierarchyIndex<T>();

	@Override
	public HierarchyBuilder<T> add(final T bo) {
		final Object parentObjectKey = extractParentKey(bo);
		final Object objectKey = extractKey(bo);

		if (!hierarchyIndex.containsNode(objectKey)) {
			hierarchyIndex.putNode(objectKey, nodeFactory.createNode(objectKey, bo));
		}

		HierarchyNode<T> node = hierarchyIndex.getNode(objectKey);
		// A placeholder made earlier for a child that arrived first gets its data here, and its
		// orphan entry is dropped so build will not turn its children into roots; a node that
		// already has data keeps the first object.
		if (null != node && !node.hasData()) {
			node.setData(bo);
			hierarchyIndex.forgetOrphansForParentKey(objectKey);
		}

		if (null == parentObjectKey) {
			hierarchyIndex.putRootNode(objectKey, node);
		} else {
			// Example: adding C with parent P creates P without data, lists C as an orphan of P
			// and makes C a child of P; adding P later fills P and clears that entry.
			if (!hierarchyIndex.containsNode(parentObjectKey)) {
				hierarchyIndex.putNode(parentObjectKey, nodeFactory.createNode(parentObjectKey, null));
			}
			if (!hierarchyIndex.getNode(parentObjectKey).hasData()) {
				hierarchyIndex.memorizeNodeAsOrphan(parentObjectKey, node);
			}

			// the lazily generated node to be filled later with data of the
			// parent or the empty one representing the yet unfilled root
			// node
			HierarchyNode<T> parentNode = hierarchyIndex.getNode(parentObjectKey);
			parentNode.addChild(node);
		}

		return this;
	}

	protected abstract Object extractParentKey(T bo);

	protected abstract Object extractKey(T bo);

	@Override
	public HierarchyBuilder<T> add(final List<T> bos) {
		for (T bo : bos) {
			add(bo);
		}
		return this;
	}

	@Override
	public HierarchyBuilder<T> add(final Iterator<T> bos) {
		while (bos.hasNext()) {
			add(bos.next());
		}
		return this;
	}

	/**
	 * Throws unless exactly one root remains after orphans are promoted, so the iterator below has
	 * one element.
	 */
	@Override
	public HierarchyNode<T> buildOne() {
		hierarchyIndex.moveOrphansToRoot();

		if (hierarchyIndex.hasRootNodes()) {
			throw new IllegalStateException("One root node has to be added.");
		} else if (hierarchyIndex.countRootNodes() > 1) {
			throw new IllegalStateException("More than one node has been added.");
		}

		Iterator<HierarchyNode<T>> valueIterator = hierarchyIndex.getRootNodes().iterator();

		return valueIterator.next(); // It is guaranteed that there is a
										// single element
	}

	@Override
	public HierarchyIndex<T> build() {
		hierarchyIndex.moveOrphansToRoot();
		return hierarchyIndex;
	}

	public HierarchyNodeFactory<T> getNodeFactory() {
		return nodeFactory;
	}

	public void setNodeFactory(HierarchyNodeFactory<T> nodeFactory) {
		this.nodeFactory = nodeFactory;
	}

	@Override
	public HierarchyIndex<T> getHierarchyIndex() {
		return this.hierarchyIndex;
	}

	@Override
	public void setHierarchyIndex(HierarchyIndex<T> hierarchyIndex) {
		this.hierarchyIndex = hierarchyIndex;
	}
}
