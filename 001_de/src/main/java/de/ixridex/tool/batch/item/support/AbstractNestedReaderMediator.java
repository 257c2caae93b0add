/*
 * Base for mediators: the public mediate call is routed to doMediate, which subclasses implement
 * to act on the child reader for each parent item.
 */
package de.ixridex.tool.batch.item.support;

import org.springframework.batch.item.ItemReader;

public abstract class AbstractNestedReaderMediator<O, C extends ItemReader<?>>
		implements NestedReaderMediator<O, C> {

	public AbstractNestedReaderMediator() {
	}

	@Override
	public void mediate(O parentItem, C childReader) {
		this.doMediate(parentItem, childReader);
	}

	protected abstract void doMediate(O parentItem, C childReader);

}
