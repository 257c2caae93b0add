package de.ixridex.tool.batch.item.file.spreadsheet.transform;

import de.ixridex.tool.batch.item.file.spreadsheet.Sheet;

import org.springframework.batch.item.file.transform.FieldSet;

/**
 * Turns the values of a row of a sheet into a FieldSet.
 */
public interface RowTokenizer {

    /**
     * @param sheet the sheet the row belongs to
     * @param row the values of the row
     * @return the FieldSet of the row
     */
    FieldSet tokenize(Sheet sheet, String[] row);
}
