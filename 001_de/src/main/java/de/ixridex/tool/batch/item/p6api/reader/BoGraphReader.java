/*
 * Spring Batch reader whose every read returns the next graph built by the injected
 * BoGraphFactory; a null from createNextGraph ends the input.
 */
package de.ixridex.tool.batch.item.p6api.reader;

import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.NonTransientResourceException;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;

/**
 * @param <T> the main type of the {@link BoGraph}
 * @see BoGraph
 */
public abstract class BoGraphReader<T> implements ItemReader<T> {

	private BoGraphFactory<T> boGraphFactory;

	@Override
	public T read() throws Exception, UnexpectedInputException, ParseException, NonTransientResourceException {
		return boGraphFactory.createNextGraph();
	}

	public BoGraphFactory<T> getBoGraphFactory() {
		return boGraphFactory;
	}

	public void setBoGraphFactory(BoGraphFactory<T> boGraphFactory) {
		this.boGraphFactory = boGraphFactory;
	}
}
