/*
 * Collects the items of a failed batch into three lists: recoverable, unrecoverable and
 * successful. Each list keeps the order of its add calls.
 */
package de.ixridex.tool.batch.item.p6api;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the sorted items in the order they were added.
 *
 * @param <T> The type of the items
 */
public class CheckedItemContainerImpl<T> implements CheckedItemContainer<T> {

    /**
     * The getters return these lists themselves, not copies, so a caller that changes a returned
     * list changes the container.
     */
    private final List<T> recoverableItems = new ArrayList<T>();
    private final List<T> unrecoverableItems = new ArrayList<T>();
    private final List<T> successfulItems = new ArrayList<T>();

    public void addRecoverableItem(T item) {
	recoverableItems.add(item);
    }

    public void addUnrecoverableItem(T item) {
	unrecoverableItems.add(item);
    }

    public void addSuccessfulItem(T item) {
	successfulItems.add(item);
    }

    public List<T> getRecoverableItems() {
	return recoverableItems;
    }

    public List<T> getUnrecoverableItems() {
	return unrecoverableItems;
    }

    public List<T> getSuccessfulItems() {
	return successfulItems;
    }
}
