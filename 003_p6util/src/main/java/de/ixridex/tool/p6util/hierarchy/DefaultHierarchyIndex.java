/*
 * Stores a builder's nodes in three hash maps: all nodes by key, root nodes by key, and lists of
 * children waiting on a parent without data, keyed by that parent's key. The builder fills them
 * during add, and moveOrphansToRoot turns the children still waiting into roots and drops their
 * placeholder parents from the node map. All maps are transient and readObject recreates them
 * empty, so a deserialized index holds no nodes.
 */
package de.ixridex.tool.p6util.hierarchy;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultHierarchyIndex<T> implements HierarchyIndex<T>, Serializable {
	private static final long serialVersionUID = 4253171012948948807L;

	private transient Map<Object, HierarchyNode<T>> nodeIndex = new HashMap<>();
	private transient Map<Object, HierarchyNode<T>> rootNodes = new HashMap<>();
	private transient Map<Object, List<HierarchyNode<T>>> orphanIndex = new HashMap<>();

	@Override
	public boolean containsNode(Object key) {
		return nodeIndex.containsKey(key);
	}

	@Override
	public void putNode(Object key, HierarchyNode<T> node) {
		nodeIndex.put(key, node);
	}

	@Override
	public HierarchyNode<T> getNode(Object key) {
		return nodeIndex.get(key);
	}

	@Override
	public Collection<HierarchyNode<T>> getNodes(List<? extends Object> keys) {
		List<HierarchyNode<T>> nodes = new ArrayList<HierarchyNode<T>>();
		for (Object key : keys) {
			nodes.add(this.getNode(key));
		}
		return nodes;
	}

	@Override
	public Collection<HierarchyNode<T>> getNodes() {
		// Returns the map's live values view, so later puts and removals show through it.
		return nodeIndex.values();
	}

	@Override
	public boolean hasRootNodes() {
		return null == rootNodes || rootNodes.isEmpty();
	}

	@Override
	public boolean isRootNode(Object key) {
		return rootNodes.containsKey(key);
	}

	@Override
	public void putRootNode(Object key, HierarchyNode<T> rootNode) {
		rootNodes.put(key, rootNode);
	}

	@Override
	public HierarchyNode<T> getRootNode(Object key) {
		return rootNodes.get(key);
	}

	@Override
	public Collection<HierarchyNode<T>> getRootNodes() {
		return rootNodes.values();
	}

	@Override
	public int countRootNodes() {
		return rootNodes.size();
	}

	@Override
	public void moveOrphansToRoot() {
		if (!orphanIndex.isEmpty()) {
			for (Map.Entry<Object, List<HierarchyNode<T>>> orphans : orphanIndex.entrySet()) {
				if (nodeIndex.containsKey(orphans.getKey())) {
					nodeIndex.remove(orphans.getKey());
				}
				for (HierarchyNode<T> orphan : orphans.getValue()) {
					rootNodes.put(orphan.getKey(), orphan);
				}
			}
		}
	}

	@Override
	public void memorizeNodeAsOrphan(Object parentObjectKey, HierarchyNode<T> node) {
		if (!orphanIndex.containsKey(parentObjectKey)) {
			orphanIndex.put(parentObjectKey, new ArrayList<HierarchyNode<T>>());
		}
		orphanIndex.get(parentObjectKey).add(node);
	}

	@Override
	public void forgetOrphansForParentKey(Object objectKey) {
		if (orphanIndex.containsKey(objectKey)) { // The node was orphan in
													// an earlier run...
			orphanIndex.remove(objectKey);
		}
	}

	@Override
	public boolean isEmpty() {
		return nodeIndex.isEmpty();
	}

	@Override
	public int size() {
		return nodeIndex.size();
	}

	@Override
	public void clear() {
		nodeIndex.clear();
		rootNodes.clear();
		orphanIndex.clear();
	}

	private void readObject(ObjectInputStream is) throws ClassNotFoundException, IOException {
		is.defaultReadObject();
		this.nodeIndex = new HashMap<Object, HierarchyNode<T>>();
		this.rootNodes = new HashMap<Object, HierarchyNode<T>>();
		this.orphanIndex = new HashMap<Object, List<HierarchyNode<T>>>();
	}

}
