/*
 * Checks NestedItemReader and CompositeCollectionItemWriter. readAll wires a list of parent
 * strings, a child reader, and a mediator that hands the child reader an iterator of generated
 * children for each parent. The nested reader is then read until it returns null.
 */
package de.ixridex.tool.batch.item.support;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.item.support.ListItemReader;

public class ItemSupportTest {

    /** Reads the children of the parent its mediator handed over; a parent "x3" has the children x1, x2, x3. */
    static class ChildReader implements ItemReader<String> {
        /**
         * Set by the mediator before the children of a parent are read; read returns null once the
         * iterator is exhausted.
         */
        Iterator<String> children;

        public String read() {
            return children.hasNext() ? children.next() : null;
        }
    }

    private static List<String> readAll(String... parents) throws Exception {
        NestedItemReader<String, String> reader = new NestedItemReader<String, String>();
        reader.setParentDelegate(new ListItemReader<String>(Arrays.asList(parents)));
        reader.setChildDelegate(new ChildReader());
        reader.setMediator(new AbstractNestedReaderMediator<String, ItemReader<String>>() {
            protected void doMediate(String parent, ItemReader<String> childReader) {
                List<String> children = new ArrayList<String>();
                // The number after the first character gives the child count: "b2" yields b1 and
                // b2, and "a0" yields none.
                for (int i = 1; i <= Integer.parseInt(parent.substring(1)); i++) {
                    children.add(parent.charAt(0) + String.valueOf(i));
                }
                ((ChildReader) childReader).children = children.iterator();
            }
        });
        List<String> items = new ArrayList<String>();
        for (String item = reader.read(); item != null; item = reader.read()) {
            items.add(item);
        }
        return items;
    }

    @Test
    public void readsTheChildrenOfEachParentInTurn() throws Exception {
        assertEquals(Arrays.asList("a1", "a2", "b1"), readAll("a2", "b1"));
    }

    @Test
    public void skipsParentsWithoutChildren() throws Exception {
        // Parents a0, c0 and e0 give no children, yet reading goes on to the next parent rather
        // than stopping.
        assertEquals(Arrays.asList("b1", "d1", "d2"), readAll("a0", "b1", "c0", "d2", "e0"));
    }

    @Test
    public void compositeCollectionWriterWritesAChunkOfCollectionsAtOnce() throws Exception {
        final List<List<? extends String>> writes = new ArrayList<List<? extends String>>();
        CompositeCollectionItemWriter<String> writer = new CompositeCollectionItemWriter<String>();
        writer.setDelegate(new ItemWriter<String>() {
            public void write(List<? extends String> items) {
                writes.add(items);
            }
        });
        writer.afterPropertiesSet();

        // The empty middle collection contributes nothing.
        writer.write(Arrays.<Collection<String>> asList(Arrays.asList("a", "b"), Collections.<String> emptyList(), Arrays.asList("c")));

        // A single delegate call holding a, b and c shows that the collections are flattened into
        // one write.
        assertEquals(Collections.singletonList(Arrays.asList("a", "b", "c")), writes);
    }
}
