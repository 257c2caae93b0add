/*
 * Collects, from the HSSF event stream of an XLS workbook, the rows of one sheet as string arrays.
 * The sheet is the one named by sheetName, compared case-insensitively, or the first sheet in file
 * order when that name is blank. The format listener built in the constructor wraps a
 * MissingRecordAwareHSSFListener around this object, so records fed to it reach processRecord
 * along with dummy records for missing cells and row ends. processRecord lets a per-type handler
 * set the current cell's position and text; a fixed tail then stores the text in columns and, at
 * each row end, publishes the row and sets rowCompleted.
 */
package de.ixridex.tool.batch.item.file.spreadsheet.poi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.eventusermodel.EventWorkbookBuilder;
import org.apache.poi.hssf.eventusermodel.FormatTrackingHSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.eventusermodel.MissingRecordAwareHSSFListener;
import org.apache.poi.hssf.eventusermodel.dummyrecord.LastCellOfRowDummyRecord;
import org.apache.poi.hssf.eventusermodel.dummyrecord.MissingCellDummyRecord;
import org.apache.poi.hssf.model.HSSFFormulaParser;
import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.BlankRecord;
import org.apache.poi.hssf.record.BoolErrRecord;
import org.apache.poi.hssf.record.BoundSheetRecord;
import org.apache.poi.hssf.record.CellValueRecordInterface;
import org.apache.poi.hssf.record.FormulaRecord;
import org.apache.poi.hssf.record.LabelRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.RowRecord;
import org.apache.poi.hssf.record.SSTRecord;
import org.apache.poi.hssf.record.StringRecord;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DateUtil;

/**
 * HSSF event listener that collects the rows of a single sheet of an XLS workbook as string arrays.
 */
public class HssfRowFactory implements HSSFListener {
    private static final Logger LOG = Logger.getLogger(HssfRowFactory.class);

    /**
     * Count of worksheet BOF records handled so far; while one is being handled, it is that
     * sheet's position in BOF order.
     */
    private int actualSheetIndex;
    private List<String> sheetNames;
    /**
     * True from the chosen sheet's BOF until the next worksheet BOF; the cell handlers ignore
     * records while it is false.
     */
    private boolean inMySheet;
    /**
     * Set once a worksheet BOF for another sheet arrives while inMySheet is still true.
     */
    private boolean mySheetFinished = false;
    private String sheetName;
    private final int DEFAULT_SHEET_INDEX = 0;
    /**
     * BoundSheetRecords sorted by BOF position, built once at the first worksheet BOF so that the
     * n-th BOF maps to the n-th entry.
     */
    private BoundSheetRecord[] orderedBSRs;
    private List<BoundSheetRecord> boundSheetRecords;

    /**
     * Shared string table that LabelSST records index into; it stays null until an SST record is
     * seen.
     */
    private SSTRecord sstRecord;

    // For handling formulas with string results
    private boolean outputFormulaValues = true;
    private EventWorkbookBuilder.SheetRecordCollectingListener workbookBuildingListener;
    private HSSFWorkbook stubWorkbook;

    /**
     * Becomes true at every row end of the chosen sheet; after construction, only setRowCompleted
     * sets it back to false.
     */
    private boolean rowCompleted;

    /**
     * Latest completed row; each row end replaces it, so an earlier row is lost unless it is read
     * in time.
     */
    private String[] row;
    /**
     * The cells of the current row only, grown to the highest column seen and cleared at its end.
     */
    private List<String> columns = new ArrayList<String>();
    private int lastRowNum;

    /**
     * Position of a formula whose string result comes in a later StringRecord; it is copied into
     * thisRow and thisColumn when that record arrives.
     */
    private int nextRow;

    private int nextCol;

    /**
     * Set by a formula with a cached string result, so that the next StringRecord is taken as that
     * formula's value.
     */
    private boolean outputNextStringRecord;

    /**
     * Current cell position and text, reset to -1, -1 and null for every record; a null thisStr
     * means the record adds nothing to columns.
     */
    private int thisRow;

    private int thisColumn;

    private String thisStr;
    private FormatTrackingHSSFListener formatListener;
    private final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Create a HSSFEventReader.
     */
    public HssfRowFactory() {
        formatListener = new FormatTrackingHSSFListener(new MissingRecordAwareHSSFListener(this), Locale.getDefault());

        this.actualSheetIndex = DEFAULT_SHEET_INDEX;
        this.sheetNames = new ArrayList<String>();
        this.boundSheetRecords = new ArrayList<BoundSheetRecord>();
        this.inMySheet = false;
        this.rowCompleted = false;
    }

    /**
     * Method for processing records from the sheets.
     *
     * @param record
     */
    @Override
    public void processRecord(Record record) {
	// The reset keeps records that carry no cell, such as RowRecord or the dummy row end, from
	// storing the previous cell again.
	this.thisRow = -1;
	this.thisColumn = -1;
	this.thisStr = null;

	switch (record.getSid()) {
	case BoundSheetRecord.sid:
	    handleBoundSheetRecord(record);
	    break;

	case BOFRecord.sid:
	    handleBeginningOfFileRecord(record);
	    break;

	case SSTRecord.sid:
	    handleSharedStringTableRecord(record);
	    break;

	case BlankRecord.sid:
	    handleBlankRecord(record);
	    break;

	case BoolErrRecord.sid:
	    handleBooleanOrErrorRecord(record);
	    break;

	case FormulaRecord.sid:
	    handleFormulaRecord(record);
	    break;

	case StringRecord.sid:
	    handleStringRecord(record);
	    break;

	case LabelRecord.sid:
	    handleLabelRecord(record);
	    break;

	case LabelSSTRecord.sid:
	    handleLabelSharedStringTableRecord(record);
	    break;

	case NumberRecord.sid:
	    handleNumberRecord(record);
	    break;

	case RowRecord.sid:
	    handleRowRecord(record);
	    break;

	default:
	    break;
	}

	// The tail runs for every record in this order: missing-cell dummies are matched by type, the
	// cell is stored, and only then can a row end copy columns, so the row's last cell is
	// included.
	handleMissingColumn(record);
        addCellValueToColumnsList();
        updateRowNum();
        prepareRowAtEndOfColumns(record);
    }

    private void handleBeginningOfFileRecord(Record record) {
	BOFRecord bofrec = (BOFRecord) record;
	if (bofrec.getType() == BOFRecord.TYPE_WORKBOOK) {
	    LOG.debug("Encountered workbook.");
	} else if (bofrec.getType() == BOFRecord.TYPE_WORKSHEET) {
	    LOG.trace("Encountered sheet reference. Sheet Name: '" + this.sheetNames.get(this.actualSheetIndex) + "'.");
            if (this.workbookBuildingListener != null && this.stubWorkbook == null) {
                this.stubWorkbook = this.workbookBuildingListener.getStubHSSFWorkbook();
	    }
	    if (this.orderedBSRs == null) {
                this.orderedBSRs = BoundSheetRecord.orderByBofPosition(this.boundSheetRecords);
            }
            // With no sheet name set, the first worksheet BOF picks the first sheet in BOF order
            // as the one to read.
            if (StringUtils.isBlank(this.sheetName) && this.actualSheetIndex == this.DEFAULT_SHEET_INDEX) {
                this.sheetName = this.orderedBSRs[this.actualSheetIndex].getSheetname();
	    }
	    LOG.trace("End of sheet '" + this.orderedBSRs[this.actualSheetIndex].getSheetname() + " ["
		    + this.actualSheetIndex + "]'");
            // This check runs before inMySheet is recomputed, so it still knows whether the sheet
            // just left was the chosen one.
            setMySheetStateToFinished();
	    // We found start of the current sheet.
            if (null != this.sheetName && this.sheetName.equalsIgnoreCase(this.orderedBSRs[this.actualSheetIndex].getSheetname())) {
                this.inMySheet = true;
	    } else {
                this.inMySheet = false;
	    }
            this.actualSheetIndex++;
	}
    }

    private void handleBoundSheetRecord(Record record) {
	BoundSheetRecord bsrec = (BoundSheetRecord) record;
	LOG.trace("New sheet named '" + bsrec.getSheetname() + "' added to Sheets-List.");
        this.sheetNames.add(bsrec.getSheetname());
        this.boundSheetRecords.add(bsrec);
    }

    private void handleBlankRecord(Record record) {
        if (this.inMySheet) {
	    BlankRecord brec = (BlankRecord) record;
	    setRecordMembers(brec.getRow(), brec.getColumn(), "");
	}
    }

    private void handleBooleanOrErrorRecord(Record record) {
        if (this.inMySheet) {
	    BoolErrRecord berec = (BoolErrRecord) record;
	    setRecordMembers(berec.getRow(), berec.getColumn(), "");
	}
    }

    private void handleFormulaRecord(Record record) {
        if (this.inMySheet) {
	    FormulaRecord frec = (FormulaRecord) record;
            if (this.outputFormulaValues) {
		// A cached string result is not held in this record. thisStr stays null, so only the
		// position is set and nothing is stored; the later StringRecord supplies the text for
		// nextRow and nextCol.
		if (frec.hasCachedResultString()) {
                    this.outputNextStringRecord = true;
                    this.nextRow = frec.getRow();
                    this.nextCol = frec.getColumn();
		} else {
                    this.thisStr = this.formatListener.formatNumberDateCell(frec);
		    // mess with the triplet elements so date-based numeric-formatted
		    // cells come out nicely.
                    this.thisStr = formatDateCell(frec, frec.getValue(), this.thisStr);
		}
	    } else {
                this.thisStr = HSSFFormulaParser.toFormulaString(this.stubWorkbook, frec.getParsedExpression());
	    }

	    setRecordMembers(frec.getRow(), frec.getColumn(), this.thisStr);
	}
    }

    private void handleLabelRecord(Record record) {
        if (this.inMySheet) {
	    LabelRecord lrec = (LabelRecord) record;

	    setRecordMembers(lrec.getRow(), lrec.getColumn(), lrec.getValue());
	}
    }

    private void handleLabelSharedStringTableRecord(Record record) {
        if (this.inMySheet) {
	    LabelSSTRecord lsrec = (LabelSSTRecord) record;
	    // Without an earlier SST record, the cell gets a fixed placeholder text instead of
	    // failing.
	    if (this.sstRecord == null) {
                this.thisStr = "(No SST Record, can't identify string)";
	    } else {
                this.thisStr = this.sstRecord.getString(lsrec.getSSTIndex()).toString();
	    }

	    setRecordMembers(lsrec.getRow(), lsrec.getColumn(), this.thisStr);
	}
    }

    private void handleNumberRecord(Record record) {
        if (this.inMySheet) {
	    // Numbers take the format listener's text, which is replaced by yyyy-MM-dd HH:mm:ss text
	    // when formatDateCell recognises a date format.
	    NumberRecord numrec = (NumberRecord) record;

	    // Format
	    setRecordMembers(
		    numrec.getRow(),
		    numrec.getColumn(),
		    formatDateCell(numrec, numrec.getValue(), this.formatListener.formatNumberDateCell(numrec)));
	}
    }

    private void handleRowRecord(Record record) {
        if (this.inMySheet) {
	    RowRecord rowrec = (RowRecord) record;
	    // getLastCol is one past the last column index, hence the subtraction.
	    LOG.trace("Row found, first column at " + rowrec.getFirstCol() + " last column at "
		    + (rowrec.getLastCol() - 1) + ".");
	}
    }

    private void handleSharedStringTableRecord(Record record) {
        this.sstRecord = (SSTRecord) record;
	for (int k = 0; k < this.sstRecord.getNumUniqueStrings(); k++) {
	    LOG.trace("String table value " + k + " = " + this.sstRecord.getString(k) + ":"
                    + this.sstRecord.getNumStrings());
	}
    }

    private void handleStringRecord(Record record) {
        // A StringRecord counts only after a formula has announced it; clearing the flag stops
        // later ones from being taken.
        if (this.inMySheet && this.outputNextStringRecord) {
	    // String for formula
	    StringRecord srec = (StringRecord) record;
            this.thisStr = srec.getString();
            this.thisRow = this.nextRow;
            this.thisColumn = this.nextCol;
            this.outputNextStringRecord = false;
	}
    }

    private void handleMissingColumn(Record record) {
	// Missing-cell dummies become empty strings, so later cells keep their column positions; the
	// sheet check happens when the value is stored.
	if (record instanceof MissingCellDummyRecord) {
	    MissingCellDummyRecord mc = (MissingCellDummyRecord) record;
	    setRecordMembers(mc.getRow(), mc.getColumn(), "");
	}
    }

    private void addCellValueToColumnsList() {
        // The row records of a block of rows all come before their cells, so the width of the
        // current row is taken from its own cells; a column before a cell is empty until set.
        if (this.inMySheet && this.thisStr != null) {
            LOG.trace("Cell found with value '" + this.thisStr + "' at row '" + this.thisRow + "' and column '"
                    + this.thisColumn + "'.");
            // Pads with empty strings up to the cell's column: a first cell "x" at column 2 gives
            // ["", "", "x"].
            while (this.columns.size() <= this.thisColumn) {
                this.columns.add("");
            }
            this.columns.set(this.thisColumn, this.thisStr);
	}
    }

    private void updateRowNum() {
        // -1 marks records without a cell position, which leave the last row number unchanged.
        if (this.thisRow > -1) {
            this.lastRowNum = this.thisRow;
	}
    }

    private void prepareRowAtEndOfColumns(Record record) {
	// Handle end of row
	if (record instanceof LastCellOfRowDummyRecord && this.inMySheet) {
            LOG.trace("Row [" + this.lastRowNum + "] is " + this.columns + ".");
            // The row is copied to a new array before clearing, so the published row is unaffected
            // by the next row's cells.
            this.row = this.columns.toArray(new String[this.columns.size()]);
            this.columns.clear();
            this.rowCompleted = true;
	}
    }

    private void setRecordMembers(int rowPos, int colPos, String strVal) {
        this.thisRow = rowPos;
        this.thisColumn = colPos;
        this.thisStr = strVal;
    }

    private String formatDateCell(CellValueRecordInterface cell, double value, String thisStr) {
        int formatIndex = this.formatListener.getFormatIndex(cell);
        String formatString = this.formatListener.getFormatString(cell);
	if (formatString == null) {
	    return thisStr;
	} else if (DateUtil.isADateFormat(formatIndex, formatString) && DateUtil.isValidExcelDate(value)) {
            Date date = DateUtil.getJavaDate(value, false);
            DateFormat df = new SimpleDateFormat(this.DEFAULT_DATE_PATTERN);
	    return df.format(date);
	}
	return thisStr;
    }

    private void setMySheetStateToFinished() {
        if (this.inMySheet && !this.sheetName.equalsIgnoreCase(this.orderedBSRs[this.actualSheetIndex].getSheetname())) {
            setMySheetFinished(true);
	}
    }

    /**
     * Outermost listener of the chain built in the constructor; records passed to it reach
     * processRecord.
     */
    public FormatTrackingHSSFListener getFormatListener() {
	return this.formatListener;
    }

    public String[] getRow() {
	return this.row;
    }

    public void setRow(String[] row) {
        this.row = row;
    }

    public String getSheetName() {
	return this.sheetName;
    }

    /**
     * Read at each worksheet BOF; if it is still blank at the first one, it is replaced by the
     * first sheet's name.
     */
    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public boolean isRowCompleted() {
	return this.rowCompleted;
    }

    public void setRowCompleted(boolean rowCompleted) {
        this.rowCompleted = rowCompleted;
    }

    public boolean isMySheetFinished() {
	return this.mySheetFinished;
    }

    public void setMySheetFinished(boolean mySheetFinished) {
        this.mySheetFinished = mySheetFinished;
    }

}
