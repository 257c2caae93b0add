/*
 * Adapts an Apache POI user-model sheet to the Sheet interface, returning each row as an array of
 * cell strings. getRow converts each cell through handleCell. getHeader reads the row at
 * headerRowIndex, which is 0 unless set, and getColumnCount is that header row's length. Numeric
 * cells with a date format are rendered with the dateFormat pattern.
 */
package de.ixridex.tool.batch.item.file.spreadsheet.poi;

import de.ixridex.tool.batch.item.file.spreadsheet.Sheet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;

/**
 * Extends the POI Sheet abstraction. Utility class as a wrapper for 'org.apache.poi.xssf.usermodel.XSSFSheet' and
 * 'org.apache.poi.ss.usermodel.Sheet.
 */
public class ExtendedPoiSheet implements Sheet {

    /** Logger. */
    private static Logger log = Logger.getLogger(ExtendedPoiSheet.class);

    private final org.apache.poi.ss.usermodel.Sheet sheet;
    private String dateFormat = "yyyy-MM-dd HH:mm:ss";
    private int headerRowIndex = 0;

    /**
     * Internal constructor wrapping the given POI sheet.
     *
     * @param sheet
     */
    ExtendedPoiSheet(org.apache.poi.ss.usermodel.Sheet sheet) {
	this.sheet = sheet;
    }

    @Override
    public int getRowCount() {
	// getLastRowNum is zero-based, so a last row at index 4 gives a count of 5.
	int rowCount = sheet.getLastRowNum() + 1;
	if (log.isTraceEnabled()) {
	    log.trace("ExtendedPoiSheet.getNumberOfRows() returns: " + rowCount);
	}
	return rowCount;
    }

    @Override
    public String getSheetName() {
	String sheetName = sheet.getSheetName();
	if (log.isTraceEnabled()) {
	    log.trace("ExtendedPoiSheet.getName() returns: " + sheetName);
	}
	return sheetName;
    }

    @Override
    public String[] getRow(int rowNumber) {
	// Beyond the last row null is returned, which getColumnCount turns into 0 columns.
	if (rowNumber > sheet.getLastRowNum()) {
	    return null;
	}
	if (log.isTraceEnabled()) {
	    log.trace("Read Row [" + rowNumber + "] from Sheet: " + sheet.getSheetName());
	}
	Row row = sheet.getRow(rowNumber);
	List<String> cells = new LinkedList<String>();

	// A row that is missing inside the sheet yields an empty array, not null.
	if (null != row) {
	    // getLastCellNum is one past the last cell index, so every column from 0 is visited.
	    // Absent and blank cells become null entries, which keeps later cells at their column
	    // positions.
	    int lastColumn = row.getLastCellNum();
	    for (int cn = 0; cn < lastColumn; cn++) {
		Cell cell = row.getCell(cn, Row.RETURN_BLANK_AS_NULL);
		if (cell == null) {
		    cells.add(null);
		} else {
                    cells.add(handleCell(cell.getCellType(), cell));
		}
	    }
	}
	return cells.toArray(new String[cells.size()]);
    }

    @SuppressWarnings("boxing")
    private String handleCell(int type, Cell cell) {
	if (type == Cell.CELL_TYPE_STRING) {
            return cell.getStringCellValue();
	} else if (type == Cell.CELL_TYPE_NUMERIC) {
	    // Dates are formatted with dateFormat; plain numbers use Double's string form, so 42
	    // becomes "42.0".
	    if (DateUtil.isCellDateFormatted(cell)) {
		DateFormat df = new SimpleDateFormat(dateFormat);
                return df.format(cell.getDateCellValue());
	    } else {
                return String.valueOf(cell.getNumericCellValue());
	    }
	} else if (type == Cell.CELL_TYPE_BOOLEAN) {
            return String.valueOf(cell.getBooleanCellValue());
	} else if (type == Cell.CELL_TYPE_FORMULA) {
            // A formula is rendered by its cached result type, so a formula that yields text
            // returns that text.
            return handleCell(cell.getCachedFormulaResultType(), cell);
	}
	// Error cells and any type not handled above yield an empty string.
	return "";
    }

    public String[] getHeader() {
	String[] header = getRow(headerRowIndex);
	if (log.isTraceEnabled()) {
	    log.trace("ExtendedPoiSheet.getHeader() returns: " + Arrays.toString(header));
	}
	return header;
    }

    @Override
    public int getColumnCount() {
	String[] columns = getHeader();
	if (columns != null) {
	    return columns.length;
	}
	return 0;
    }

    public void setDateFormat(String dateFormat) {
	this.dateFormat = dateFormat;
    }

    @Override
    public void setHeaderRowIndex(int headerRowIndex) {
	this.headerRowIndex = headerRowIndex;
    }
}
