/*
 * Turns one data object into the string used for one path segment.
 */
package de.ixridex.tool.p6util.hierarchy;

public interface NodeDataFieldExtractor<T> {

	public String extractField(T object);

}
