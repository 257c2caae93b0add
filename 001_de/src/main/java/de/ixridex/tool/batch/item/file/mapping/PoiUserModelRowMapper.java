package de.ixridex.tool.batch.item.file.mapping;

import de.ixridex.tool.batch.item.file.spreadsheet.Sheet;

/**
 * Interface for mapping spreadsheet rows (string arrays) to domain objects on a per row basis. Implementations of this
 * interface perform the actual work of parsing a row without having to deal with how the row was obtained.
 *
 * @param <T> the result type of the mapping.
 */
public interface PoiUserModelRowMapper<T> {

	/**
	 * Implementations must implement this method to map the provided data to the target object.
	 *
	 * @param data data to be mapped
	 * @param rowNumber
	 * @return fully mapped object
	 * @throws Exception
	 */
	T mapRow(String[] data, int rowNumber) throws Exception;

    /**
     * Set the current sheet.
     * @param sheet the current sheet
     */
    void setSheet(Sheet sheet);

}
