package de.ixridex.tool.batch.item.p6api;

import com.primavera.BatchException;

import java.util.List;

/**
 * Sorts the items of a failed P6 batch by the exceptions of the {@link BatchException}.
 *
 * @param <T> The type of the items
 */
public interface BatchExceptionEvaluator<T> {

    /**
     * @param exception the exception of the failed batch
     * @param items the items of the batch, in the order of the batch
     * @return the items sorted into recoverable, unrecoverable and successful ones
     */
    CheckedItemContainer<T> evaluate(BatchException exception, List<? extends T> items);
}
