/*
 * Adapts a lookup that may throw checked exceptions to the string extractor, converting with
 * String.valueOf and wrapping any exception in IllegalArgumentException.
 */
package de.ixridex.tool.p6util.hierarchy;

public abstract class AbstractNodeDataFieldExtractor<T> implements NodeDataFieldExtractor<T> {

	@Override
	public String extractField(final T object) {
		try {
			return String.valueOf(doExtractField(object));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	};

	public abstract Object doExtractField(T object) throws Exception;

}
