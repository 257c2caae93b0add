package de.ixridex.tool.batch.item.file.spreadsheet;

/**
 * Abstraction for a sheet of a spreadsheet.
 * 
 * 
 */
public interface Sheet {

	/**
	 * Get the name of this sheet.
	 * 
	 * @return sheet name
	 */
	String getSheetName();

	/**
	 * Get the row data by rowNumber.
	 * 
	 * @param rowNum
	 * @return Array of Strings
	 */
	String[] getRow(int rowNum);

	/**
	 * Get the header row of the corresponding sheet.
	 * 
	 * @return Array of Strings
	 */
	String[] getHeader();

	/**
	 * Define the index number of the rows that contain header values.
	 * 
	 * @param headerRowIndex index number
	 */
	void setHeaderRowIndex(int headerRowIndex);

	/**
	 * Get the column count of this sheet.
	 * 
	 * @return int
	 */
	int getColumnCount();

	/**
	 * Get the row count of this sheet.
	 * 
	 * @return int
	 */
	int getRowCount();

}
