package de.ixridex.tool.p6util.hierarchy;

import java.util.Iterator;
import java.util.List;

public interface HierarchyNode<T> {
	/**
	 * Set's the parent for this node.
	 * 
	 * @param parent
	 *            new parent
	 */
	public void setParent(HierarchyNode<T> parent);

	/**
	 * Get's the current parent of this node.
	 * 
	 * @return the parent
	 */
	public HierarchyNode<T> getParent();

	/**
	 * True when no parent is set.
	 */
	public boolean isRoot();

	/**
	 * Adds the given child and sets the current node as parent.
	 * 
	 * @param child
	 */
	public void addChild(HierarchyNode<T> child);

	/**
	 * Adds each given child.
	 * 
	 * @param children
	 * @see #addChild(HierarchyNode)
	 */
	public void addChildren(List<HierarchyNode<T>> children);

	/**
	 * Get all children of this node.
	 * 
	 * @return list of children
	 */
	public List<HierarchyNode<T>> getChildren();

	/**
	 * Returns the payload of this node.
	 * 
	 * @return The payload.
	 */
	public T getData();

	public void setData(T data);

	/**
	 * A node without data is a placeholder for a parent not yet added.
	 */
	public boolean hasData();

	public Object getKey();

	/**
	 * Joins the extracted field of each object on getDataPath with the separator, top first.
	 */
	public String getFieldPath(String separator, NodeDataFieldExtractor<T> extractor);

	/**
	 * Returns the path of payloads to the current node.
	 * 
	 * @return An iterator over the paylod of all nodes, begining with the top
	 *         level. The last data object of this iterator is the one of this
	 *         node.
	 */
	public Iterator<T> getDataPath();
}
