/*
 * Identity mapping: both methods return their argument unchanged, null included.
 */
package de.ixridex.tool.batch.item.file.mapping;

public class PassThroughColumnMapper implements ColumnMapper {

    @Override
    public String toAttribute(String column) {
	return column;
    }

    @Override
    public String toColumn(String attribute) {
	return attribute;
    }

}
