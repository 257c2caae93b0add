package de.ixridex.tool.batch.item.p6api;

import com.primavera.BatchException;
import com.primavera.bo.base.BONotFoundException;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * An impementation of the {@link BatchExceptionEvaluator} for
 * the Exception which can cause a skip by {@link BONotFoundException}.
 *
 */
public class SkipBatchExceptionEvaluator<T> implements BatchExceptionEvaluator<T> {

	private static final Logger log = Logger.getLogger(SkipBatchExceptionEvaluator.class);
	
	public CheckedItemContainer<T> evaluate(BatchException exception, List<? extends T> items) {
		CheckedItemContainer<T> itemContainer = new CheckedItemContainerImpl<T>();
		
		// loop through the list and check each item to see if it has exceptions associated with
		// it in the passed in exception.
		
		Map<Integer, List<Exception>> originExceptions = exception.getExceptionsByIndex();
		
        // Each item lands in exactly one list: recoverable, unrecoverable or successful. The keys
        // of getExceptionsByIndex are matched against positions in items.
        for (int index = 0; index < items.size(); index++){
      	  if(originExceptions.containsKey(index) && !originExceptions.get(index).isEmpty()){
      		// Only the first exception recorded for an index decides; a present index with an
      		// empty list counts as an item without exception.
      		Exception firstIndexException = originExceptions.get(index).get(0);
      		if (log.isTraceEnabled()) {
      			log.trace("Evaluate exception at index " + index + " of type " + firstIndexException.getClass());
      		}	
      		// Only BONotFoundException counts as recoverable; every other type makes the item
      		// unrecoverable.
      		if(firstIndexException instanceof BONotFoundException){
      			log.warn("Recoverable BONotFoundException for item at index " + index + ": "
      					+ firstIndexException.getMessage());  	
      			itemContainer.addRecoverableItem(items.get(index));
      		} else {
      			// All other exceptions
      			log.error("Unrecoverable BONotFoundException for item at index " + index + ": "
      					+ firstIndexException.getMessage());  			
      			itemContainer.addUnrecoverableItem(items.get(index));
      		}       		     		  
      	  } else {
      		  // no exception for this item, so add it to the success list
      		if (log.isTraceEnabled()) {
      			log.trace("Add successful item at index " + index + " for retry.");
      		}	      		  
      		itemContainer.addSuccessfulItem(items.get(index));
      	  }
      }		
		
		return itemContainer;
	}

}
