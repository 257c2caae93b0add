package de.ixridex.tool.batch.item.support;

import org.springframework.batch.item.ItemReader;

/**
 * Mediates between a parent item and the {@link ItemReader} of its child items, so that
 * things can be done in the child reader per parent item.
 * 
 * @param <O>
 *            the type of the parent item.
 * @param <C>
 *            the type of the child reader.
 */
public interface NestedReaderMediator<O, C extends ItemReader<?>> {

	/** mediates between the given parent and the child reader */
	void mediate(O parentItem, C childReader);

}
