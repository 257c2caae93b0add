/*
 * A tree node holding a key, optional data, a parent link and an ordered child list, with addChild
 * setting both directions of the link. getDataPath walks up through parents collecting data
 * top-down, and getFieldPath joins one extracted string per data object with a separator.
 */
package de.ixridex.tool.p6util.hierarchy;

import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DefaultHierarchyNode<T> implements HierarchyNode<T> {

	private HierarchyNode<T> parent;

	private T data;

	private Object key;

	private List<HierarchyNode<T>> children = new ArrayList<HierarchyNode<T>>();

	public DefaultHierarchyNode(final Object key, final T data) {
		this(null, key, data);
	}

	/**
	 * The parent field is set through parent.addChild, which calls setParent on this node; a null
	 * parent leaves it a root.
	 */
	public DefaultHierarchyNode(final HierarchyNode<T> parent, final Object key, final T data) {
		this.key = key;
		this.data = data;

		if (null != parent) {
			parent.addChild(this);
		}
	}

	@Override
	public void setParent(final HierarchyNode<T> parent) {
		this.parent = parent;
	}

	@Override
	public HierarchyNode<T> getParent() {
		return parent;
	}

	@Override
	public boolean isRoot() {
		return null == parent;
	}

	@Override
	public void addChild(final HierarchyNode<T> child) {
		child.setParent(this);
		this.children.add(child);
	}

	@Override
	public void addChildren(final List<HierarchyNode<T>> children) {
		for (HierarchyNode<T> child : children) {
			addChild(child);
		}
	}

	@Override
	public List<HierarchyNode<T>> getChildren() {
		return children;
	}

	@Override
	public T getData() {
		return data;
	}

	@Override
	public void setData(T data) {
		this.data = data;
	}

	@Override
	public boolean hasData() {
		return null != data;
	}

	@Override
	public Object getKey() {
		return key;
	}

	@Override
	public String getFieldPath(final String separator, final NodeDataFieldExtractor<T> extractor) {
		Iterator<T> path = getDataPath();

		StringBuilder pathString = new StringBuilder();
		if (path.hasNext()) {
			pathString.append(extractor.extractField(path.next()));
		}

		while (path.hasNext()) {
			pathString.append(separator);
			pathString.append(extractor.extractField(path.next()));
		}

		return pathString.toString();
	}

	@Override
	public Iterator<T> getDataPath() {
		Deque<T> pathToRoot = new LinkedList<T>();

		HierarchyNode<T> node = this;
		// The walk also stops at the first node without data, so a child of an unfilled
		// placeholder starts its path at itself. Example: root A, child B, grandchild C gives A,
		// B, C when called on C.
		while (null != node && node.hasData()) {
			pathToRoot.addFirst(node.getData());

			// Get parent node for next iteration.
			node = node.getParent();
		}

		return pathToRoot.iterator();
	}
}
