/*
 * Builds BatchExceptions whose map keys are positions in the item list a, b, c, d. It then checks
 * how SkipBatchExceptionEvaluator sorts those items into recoverable, unrecoverable and
 * successful.
 */
package de.ixridex.tool.batch.item.p6api;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.primavera.BatchException;
import com.primavera.bo.base.BONotFoundException;

public class SkipBatchExceptionEvaluatorTest {

    private static CheckedItemContainer<String> evaluate(Map<Integer, List<Exception>> exceptionsByIndex) {
        return new SkipBatchExceptionEvaluator<String>().evaluate(new BatchException("batch failed", exceptionsByIndex),
                Arrays.asList("a", "b", "c", "d"));
    }

    @Test
    public void sortsItemsOfAFailedBatch() {
        Map<Integer, List<Exception>> exceptions = new HashMap<Integer, List<Exception>>();
        // Both lists hold the same two kinds of exception in opposite order, yet the results
        // differ. The list led by BONotFoundException makes "a" recoverable, and the other makes
        // "c" unrecoverable.
        exceptions.put(0, Arrays.<Exception> asList(new BONotFoundException("gone"), new IllegalStateException("later")));
        exceptions.put(2, Arrays.<Exception> asList(new IllegalStateException("locked"), new BONotFoundException("gone")));

        CheckedItemContainer<String> container = evaluate(exceptions);

        assertEquals(Arrays.asList("a"), container.getRecoverableItems());
        assertEquals(Arrays.asList("c"), container.getUnrecoverableItems());
        // Items whose index has no entry in the map, here 1 and 3, count as successful.
        assertEquals(Arrays.asList("b", "d"), container.getSuccessfulItems());
    }

    @Test
    public void indexWithEmptyExceptionListCountsAsSuccessful() {
        // Index 1 maps to an empty list and, like an index with no entry, counts as successful.
        CheckedItemContainer<String> container = evaluate(Collections.singletonMap(1, Collections.<Exception> emptyList()));

        assertEquals(Collections.emptyList(), container.getRecoverableItems());
        assertEquals(Collections.emptyList(), container.getUnrecoverableItems());
        assertEquals(Arrays.asList("a", "b", "c", "d"), container.getSuccessfulItems());
    }
}
