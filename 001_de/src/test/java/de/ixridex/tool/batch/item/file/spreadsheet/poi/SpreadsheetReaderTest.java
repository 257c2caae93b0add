/*
 * Writes small workbooks with POI into a temporary folder and reads them back through the event
 * reader that PoiEventItemReaderFactory builds and through PoiUserModelItemReader. Items are
 * either bound by header name to Item beans or kept as lists of raw string values, and each test
 * compares their toString with an expected text. One test rewrites an .xls file record by record
 * so its tab order differs from the order of its sheet data.
 */
package de.ixridex.tool.batch.item.file.spreadsheet.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.ixridex.tool.batch.item.file.mapping.PoiUserModelRowMapperImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.poi.hssf.record.BoundSheetRecord;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.IOUtils;
import org.apache.poi.util.LittleEndian;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemStreamReader;
import org.springframework.batch.item.file.mapping.BeanWrapperFieldSetMapper;
import org.springframework.batch.item.file.mapping.FieldSetMapper;
import org.springframework.batch.item.file.transform.FieldSet;
import org.springframework.core.io.FileSystemResource;
import org.springframework.validation.BindException;

/**
 * Reads sheets written by the test: through {@link PoiEventItemReaderFactory} (.xls and .xlsx) and
 * through {@link PoiUserModelItemReader}.
 */
public class SpreadsheetReaderTest {

    /** A title row to skip, a header row, two data rows. */
    private static final Object[][] REPORT = { { "Report" }, { "name", "amount" }, { "Anna", 2.5 }, { "Bert", 42.25 } };

    /**
     * A fixed date and time, written with a date format so both readers return it as text in the
     * pattern yyyy-mm-dd hh:mm:ss.
     */
    private static final Date DATE = new GregorianCalendar(2020, Calendar.JANUARY, 15, 10, 30).getTime();

    /** Header and one row with a blank, a numeric and a date cell. */
    private static final Object[][] CELLS = { { "name", "blank", "number", "date" }, { "Cleo", null, 7.5, DATE } };

    /** Rows of different widths: an empty last cell in the middle of the data and a narrower last row. */
    private static final Object[][] WIDTHS = { { "id", "note", "amount", "day", "remark" },
	    { "A100", "a", 7.5, DATE, "first" }, { "A200", null, 8.25, DATE, null }, { "A300", "c", 9.75, DATE, "third" },
	    { "A400" } };

    /** A row whose amount is no number between two that map. */
    private static final Object[][] BAD_AMOUNT = { { "name", "amount" }, { "Anna", 2.5 }, { "Bert", "many" }, { "Cleo", 1.0 } };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Target bean for BeanWrapperFieldSetMapper. The header names "name" and "amount" bind to
     * these setters, and toString gives the form the assertions compare, e.g. "Anna:2.5".
     */
    public static class Item {
	private String name;
	private double amount;

	public void setName(String name) {
	    this.name = name;
	}

	public void setAmount(double amount) {
	    this.amount = amount;
	}

	@Override
	public String toString() {
	    return name + ":" + amount;
	}
    }

    /**
     * Maps a FieldSet to the list of its raw values, so assertions see exactly what the reader
     * produced, including empty strings and nulls.
     */
    private static final FieldSetMapper<Object> VALUES = new FieldSetMapper<Object>() {
	@Override
	public Object mapFieldSet(FieldSet fieldSet) {
	    return Arrays.asList(fieldSet.getValues());
	}
    };

    private static FieldSetMapper<Object> beans() {
	BeanWrapperFieldSetMapper<Object> mapper = new BeanWrapperFieldSetMapper<Object>();
	mapper.setTargetType(Item.class);
	// A distance limit of 0 turns off fuzzy name matching, so each header name must equal a
	// property name exactly.
	mapper.setDistanceLimit(0);
	return mapper;
    }

    @Test
    public void readsTheSameItemsFromXlsAndXlsx() throws Exception {
	// inline.xlsx holds its texts as inline strings
	for (String name : new String[] { "report.xls", "report.xlsx", "inline.xlsx" }) {
	    File file = write(name, REPORT);
	    // With a header and one row to skip, the title row is skipped and "name", "amount" become
	    // the field names. With no header and two rows to skip, title and header are both skipped
	    // and only the values remain.
	    assertEquals(name, "[Anna:2.5, Bert:42.25]", readThroughFactory(file, true, 1, beans()).toString());
	    assertEquals(name, "[[Anna, 2.5], [Bert, 42.25]]", readThroughFactory(file, false, 2, VALUES).toString());
	}
    }

    @Test
    public void mapsUserModelRowsBelowTheHeaderByName() throws Exception {
	for (String name : new String[] { "report.xls", "report.xlsx" }) {
	    // Header row index 1 points at the "name", "amount" row, so the title row above it is
	    // never read.
	    assertEquals(name, "[Anna:2.5, Bert:42.25]", readUserModel(write(name, REPORT), 1, beans()).toString());
	}
    }

    @Test
    public void readsBlankNumericAndDateCells() throws Exception {
	for (String name : new String[] { "cells.xls", "cells.xlsx" }) {
	    File file = write(name, CELLS);
	    // The same blank cell reads as an empty string through the event reader but as null
	    // through the user model reader.
	    assertEquals(name, "[[Cleo, , 7.5, 2020-01-15 10:30:00]]", readThroughFactory(file, true, 0, VALUES).toString());
	    assertEquals(name, "[[Cleo, null, 7.5, 2020-01-15 10:30:00]]", readUserModel(file, 0, VALUES).toString());
	}
    }

    @Test
    public void eachRowHoldsOnlyItsOwnCellsWhateverItsWidth() throws Exception {
	for (String name : new String[] { "widths.xls", "widths.xlsx" }) {
	    // A200 lacks note and remark and A400 has only its id. The event reader is expected to
	    // fill each missing cell, up to the header's five columns, with an empty string.
	    assertEquals(name, "[[A100, a, 7.5, 2020-01-15 10:30:00, first], [A200, , 8.25, 2020-01-15 10:30:00, ], "
		    + "[A300, c, 9.75, 2020-01-15 10:30:00, third], [A400, , , , ]]",
		    readThroughFactory(write(name, WIDTHS), true, 0, VALUES).toString());
	}
    }

    @Test
    public void rowThatDoesNotMapFailsTheRead() throws Exception {
	for (String name : new String[] { "bad.xls", "bad.xlsx" }) {
	    try {
		// "many" cannot be bound to the double amount, so the mapper's BindException must leave
		// read instead of the row being skipped.
		readThroughFactory(write(name, BAD_AMOUNT), true, 0, beans());
		fail(name);
	    } catch (BindException expected) {
	    }
	}
    }

    @Test
    public void xlsSheetIsFoundByNameWhenTheTabOrderDiffersFromTheStreamOrder() throws Exception {
	File file = write("report.xls", REPORT);
	swapSheetTabs(file);
	assertEquals("[Anna:2.5, Bert:42.25]", readThroughFactory(file, true, 1, beans()).toString());
    }

    /** Swaps the two sheet entries of the workbook: the tabs become Data, Other, the sheets' data keeps its place. */
    private static void swapSheetTabs(File file) throws Exception {
	// The records of an .xls file live in the "Workbook" stream of its OLE2 container.
	POIFSFileSystem in = new POIFSFileSystem(file);
	byte[] stream = IOUtils.toByteArray(in.createDocumentInputStream("Workbook"));
	in.close();
	List<Integer> starts = new ArrayList<Integer>();
	// Each BIFF record starts with a two-byte type and a two-byte body length, so the next record
	// begins 4 plus that length bytes further on.
	for (int offset = 0; offset < stream.length; offset += 4 + LittleEndian.getUShort(stream, offset + 2)) {
	    if (LittleEndian.getUShort(stream, offset) == BoundSheetRecord.sid) {
		starts.add(offset);
	    }
	}
	// There is one BoundSheet record per sheet, first "Other" and then "Data". end is the first
	// byte after the second record.
	int first = starts.get(0), second = starts.get(1), end = second + 4 + LittleEndian.getUShort(stream, second + 2);
	byte[] swapped = stream.clone();
	// Puts the second record where the first began, then appends everything from the first record
	// up to the second. The total length stays the same, so the offsets the records hold to their
	// sheets' data still point to the same bytes.
	System.arraycopy(stream, second, swapped, first, end - second);
	System.arraycopy(stream, first, swapped, first + end - second, second - first);
	POIFSFileSystem out = new POIFSFileSystem();
	out.createDocument(new ByteArrayInputStream(swapped), "Workbook");
	OutputStream os = new FileOutputStream(file);
	try {
	    out.writeFilesystem(os);
	} finally {
	    os.close();
	}
    }

    @Test(expected = IllegalArgumentException.class)
    public void factoryRejectsAnUnsupportedExtension() throws Exception {
	PoiEventItemReaderFactory factory = new PoiEventItemReaderFactory();
	factory.setResource(new FileSystemResource(new File(folder.getRoot(), "report.csv")));
	factory.getObject();
    }

    private List<Object> readThroughFactory(File file, boolean hasHeader, int rowsToSkip, FieldSetMapper<Object> mapper)
	    throws Exception {
	PoiEventItemReaderFactory factory = new PoiEventItemReaderFactory();
	factory.setResource(new FileSystemResource(file));
	factory.setSheetName("Data");
	factory.setHasHeader(hasHeader);
	factory.setRowsToSkip(rowsToSkip);
	factory.setFieldSetMapper(mapper);
	return readAll(factory.getObject());
    }

    private List<Object> readUserModel(File file, int headerRowIndex, FieldSetMapper<Object> mapper) throws Exception {
	PoiUserModelRowMapperImpl<Object> rowMapper = new PoiUserModelRowMapperImpl<Object>();
	rowMapper.setFieldSetMapper(mapper);
	PoiUserModelItemReader<Object> reader = new PoiUserModelItemReader<Object>();
	reader.setResource(new FileSystemResource(file));
	reader.setSheetName("Data");
	reader.setHeaderRowIndex(headerRowIndex);
	reader.setRowMapper(rowMapper);
	return readAll(reader);
    }

    private static List<Object> readAll(ItemStreamReader<Object> reader) throws Exception {
	reader.open(new ExecutionContext());
	List<Object> items = new ArrayList<Object>();
	// Stops at the first null, the end of the data.
	for (Object item = reader.read(); item != null; item = reader.read()) {
	    items.add(item);
	}
	reader.close();
	return items;
    }

    /** Writes a sheet "Other", then the sheet "Data" with the rows; a null value leaves its cell out. */
    private File write(String fileName, Object[][] rows) throws Exception {
	// .xls names get HSSF. .xlsx names starting with "inline" get the streaming SXSSF writer, and
	// any other .xlsx gets XSSF.
	Workbook workbook = fileName.endsWith(".xls") ? new HSSFWorkbook()
		: fileName.startsWith("inline") ? new SXSSFWorkbook() : new XSSFWorkbook();
	// Without a date format a date cell is stored as a plain number and would read back as one.
	CellStyle dateStyle = workbook.createCellStyle();
	dateStyle.setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
	// "Other" is created first, so "Data" is never the first sheet and must be found by name.
	workbook.createSheet("Other").createRow(0).createCell(0).setCellValue("not read");
	Sheet sheet = workbook.createSheet("Data");
	for (int r = 0; r < rows.length; r++) {
	    Row row = sheet.createRow(r);
	    for (int c = 0; c < rows[r].length; c++) {
		Object value = rows[r][c];
		if (value instanceof String) {
		    row.createCell(c).setCellValue((String) value);
		} else if (value instanceof Number) {
		    row.createCell(c).setCellValue(((Number) value).doubleValue());
		} else if (value instanceof Date) {
		    Cell cell = row.createCell(c);
		    cell.setCellValue((Date) value);
		    cell.setCellStyle(dateStyle);
		}
	    }
	}
	File file = new File(folder.getRoot(), fileName);
	OutputStream out = new FileOutputStream(file);
	try {
	    workbook.write(out);
	} finally {
	    out.close();
	}
	return file;
    }
}
