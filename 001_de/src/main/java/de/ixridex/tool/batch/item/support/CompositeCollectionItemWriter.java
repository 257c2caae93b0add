/*
 * Flattens a chunk whose items are collections into one list and hands it to a single delegate
 * writer in one call.
 */
package de.ixridex.tool.batch.item.support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class CompositeCollectionItemWriter<T> implements ItemWriter<Collection<T>>,
     InitializingBean {

     private ItemWriter<T> delegate;

     @Override
     public void write(List<? extends Collection<T>> items) throws Exception {
          List<T> composedList = new ArrayList<T>();

          // Order is kept, so a chunk [[a,b],[c]] becomes [a,b,c]; empty collections add nothing.
          for (Collection<T> collection : items) {
               composedList.addAll(collection);
          }

          delegate.write(composedList);
     }

     @Override
     public void afterPropertiesSet() throws Exception {
          // Spring runs this after properties are set, so a missing delegate fails at startup
          // instead of at the first write.
          Assert.notNull(delegate, "The delegate write has to be set.");
     }

     public ItemWriter<T> getDelegate() {
          return delegate;
     }

     public void setDelegate(ItemWriter<T> delegate) {
          this.delegate = delegate;
     }

}
