/*
 * Two-way conversion between column names and attribute names.
 */
package de.ixridex.tool.batch.item.file.mapping;

public interface ColumnMapper {

	String toAttribute(String column);

	String toColumn(String attribute);

}
