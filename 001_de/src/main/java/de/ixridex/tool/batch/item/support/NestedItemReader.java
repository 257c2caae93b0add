package de.ixridex.tool.batch.item.support;

import org.apache.log4j.Logger;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.NonTransientResourceException;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;

/**
 * Returns the child items of every parent in turn. Before its children are read, each parent is
 * handed to the mediator, which must prepare the child reader for that parent. The child reader
 * must return null once it has no more items for the current parent.
 */
public class NestedItemReader<P, T> implements ItemReader<T> {

	private static final Logger LOG = Logger.getLogger(NestedItemReader.class);

	private ItemReader<P> parentDelegate;

	private ItemReader<T> childDelegate;

	private NestedReaderMediator<P, ItemReader<T>> mediator;

	private boolean initialized = false;

	@Override
	public T read() throws Exception, UnexpectedInputException, ParseException,
	        NonTransientResourceException {
		// While no parent has been found yet, every call tries the parent reader again, so a call
		// with no parent at all leaves the reader uninitialized.
		if (!this.initialized) {
			LOG.info("Start reading of parent and child items.");
			// read parent
			P parentItem = this.readParentItemAndMediate();
			if (null == parentItem) {
				// no parent item -> no child items
				LOG.info("There is no parent item while initializing nested reader, so stop reading at all.");
				return null;
			} else {
				// we need this flag, because a empty result of the child could mean that a different
				// parent item needs to be read -> a return of null is not enough here.
				this.initialized = true;
			}
		}
		// read child item
		T childItem = this.childDelegate.read();

		// Parents with no children are skipped here, so a run of empty parents never yields a null
		// before the parents are used up.
		while (null == childItem) {
			// loop through parents until a child item is found or no parent is left
			LOG.info("The child item reader is finished, so go to the next parent item.");
			// read parent
			P parentItem = this.readParentItemAndMediate();
			if (null == parentItem) {
				break;
			} else {
				// read child
				childItem = this.childDelegate.read();
			}
		}

		// Once the parents are exhausted, a later call reads the child reader once and then the
		// parent reader again, and returns null if both are empty.
		if (null == childItem) {
			LOG.info("All child items have been read, so stop reading at all.");
		}
		return childItem;
	}

	/**
	 * Reads a parent using the {@link #parentDelegate} and passes it to the {@link #mediator} to
	 * mediate between parent and child.
	 * 
	 * @return the parent or <code>null</code> if there is no further parent item (end detected).
	 */
	protected P readParentItemAndMediate() throws Exception {
		// read parent
		P parentItem = this.parentDelegate.read();
		if (null != parentItem) {
			// there is a parent
			this.mediator.mediate(parentItem, this.childDelegate);
		}
		return parentItem;
	}

	public ItemReader<P> getParentDelegate() {
		return this.parentDelegate;
	}

	public void setParentDelegate(ItemReader<P> parentDelegate) {
		this.parentDelegate = parentDelegate;
	}

	public ItemReader<T> getChildDelegate() {
		return this.childDelegate;
	}

	public void setChildDelegate(ItemReader<T> childDelegate) {
		this.childDelegate = childDelegate;
	}

	public NestedReaderMediator<P, ItemReader<T>> getMediator() {
		return this.mediator;
	}

	public void setMediator(NestedReaderMediator<P, ItemReader<T>> mediator) {
		this.mediator = mediator;
	}

}
