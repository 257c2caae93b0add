/*
 * Maps one spreadsheet row to a domain object in two steps: the RowTokenizer turns the row's
 * strings, together with the current Sheet, into a FieldSet, and the FieldSetMapper builds the
 * result from it. The tokenizer defaults to a PoiUserModelRowTokenizer, while the FieldSetMapper
 * has no default and afterPropertiesSet rejects a missing one. mapRow passes whatever sheet
 * setSheet last stored, which is null if setSheet was never called.
 */
package de.ixridex.tool.batch.item.file.mapping;

import de.ixridex.tool.batch.item.file.spreadsheet.Sheet;
import de.ixridex.tool.batch.item.file.spreadsheet.transform.PoiUserModelRowTokenizer;
import de.ixridex.tool.batch.item.file.spreadsheet.transform.RowTokenizer;

import org.springframework.batch.item.file.mapping.FieldSetMapper;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class PoiUserModelRowMapperImpl<T> implements PoiUserModelRowMapper<T>, InitializingBean {

    private RowTokenizer rowTokenizer = new PoiUserModelRowTokenizer();
    private FieldSetMapper<T> fieldSetMapper;
    private Sheet sheet;

    @Override
    public T mapRow(String[] data, int rowNumber) throws Exception {
	return fieldSetMapper.mapFieldSet(rowTokenizer.tokenize(sheet, data));
    }

    public void setFieldSetMapper(FieldSetMapper<T> fieldSetMapper) {
	this.fieldSetMapper = fieldSetMapper;
    }

    public void setRowTokenizer(RowTokenizer rowTokenizer) {
	this.rowTokenizer = rowTokenizer;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
	Assert.notNull(rowTokenizer, "The RowTokenizer must be set");
	Assert.notNull(fieldSetMapper, "The FieldSetMapper must be set");
    }

    @Override
    public void setSheet(Sheet sheet) {
	this.sheet = sheet;
    }
}
