package de.ixridex.tool.batch.item.p6api;

import java.util.List;

/**
 * The items of a failed batch, sorted by a {@link BatchExceptionEvaluator}.
 *
 * @param <T> The type of the items
 */
public interface CheckedItemContainer<T> {

    void addRecoverableItem(T item);

    void addUnrecoverableItem(T item);

    void addSuccessfulItem(T item);

    List<T> getRecoverableItems();

    List<T> getUnrecoverableItems();

    List<T> getSuccessfulItems();
}
