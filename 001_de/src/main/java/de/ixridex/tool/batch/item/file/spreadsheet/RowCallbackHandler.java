package de.ixridex.tool.batch.item.file.spreadsheet;

/**
 * Row callback that could be used for handling individual rows.
 */
public interface RowCallbackHandler {

	/**
	 * Implementations must implement this method to process each row of data in the file.
	 *
	 * @param sheet
	 * @param row current row.
	 */
	void handleRow(Sheet sheet, String[] row);

}
