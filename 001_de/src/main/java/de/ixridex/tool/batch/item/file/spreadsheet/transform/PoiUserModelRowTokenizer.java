package de.ixridex.tool.batch.item.file.spreadsheet.transform;

import de.ixridex.tool.batch.item.file.spreadsheet.Sheet;

import java.util.Arrays;

import org.springframework.batch.item.file.transform.DefaultFieldSetFactory;
import org.springframework.batch.item.file.transform.FieldSet;
import org.springframework.batch.item.file.transform.FieldSetFactory;

/**
 * Builds a FieldSet of the row's values, named by the sheet's header when it has one.
 */
public class PoiUserModelRowTokenizer implements RowTokenizer {

    private FieldSetFactory fieldSetFactory = new DefaultFieldSetFactory();

    @Override
    public FieldSet tokenize(Sheet sheet, String[] row) {
	String[] header = sheet.getHeader();
	if (null == header) {
	    return fieldSetFactory.create(row);
	}
	// A FieldSet needs as many values as names: blank cells at the end of a row are missing.
	return fieldSetFactory.create(Arrays.copyOf(row, header.length), header);
    }
}
