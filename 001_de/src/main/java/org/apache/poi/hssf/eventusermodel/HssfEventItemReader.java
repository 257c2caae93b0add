/*
 * Reads an Excel workbook with POI's HSSF event API. Records are pulled one at a time and passed
 * to a row-building factory until the factory reports a complete row, and that row becomes a
 * Spring Batch FieldSet that the configured mapper turns into an item. doOpen opens the "Workbook"
 * document, creates the factory and request, and consumes the leading rows to skip. When a header
 * is expected, the first row read after those becomes the column names for later rows. All read
 * steps share the factory's row, row-completed and sheet-finished state, and each row is cleared
 * once it has been mapped.
 */
package org.apache.poi.hssf.eventusermodel;

import de.ixridex.tool.batch.item.file.spreadsheet.poi.HssfRowFactory;
import de.ixridex.tool.batch.item.file.spreadsheet.poi.PoiEventItemReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.RecordFactoryInputStream;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.springframework.batch.item.file.mapping.FieldSetMapper;
import org.springframework.batch.item.file.transform.DefaultFieldSetFactory;
import org.springframework.batch.item.file.transform.FieldSet;
import org.springframework.batch.item.support.AbstractItemCountingItemStreamItemReader;
import org.springframework.core.io.Resource;
import org.springframework.util.ClassUtils;

/**
 * Reads rows from the "Workbook" stream of an Excel file using the HSSF event API and maps each row to an item.
 * Blank values at the end of a row are removed when the header is shorter than the row, and empty
 * values are added when it is longer.<br>
 * <br>
 * See {@link PoiEventItemReader}
 *
 * @param <T> type of records
 *
 */
public class HssfEventItemReader<T> extends AbstractItemCountingItemStreamItemReader<T> implements PoiEventItemReader<T> {

    private static final Logger LOG = Logger.getLogger(HssfEventItemReader.class);

    // input
    private Resource resource;

    /**
     * Name of the sheet whose rows are read, handed to a new factory on every open.
     */
    private String sheetName;

    private FieldSetMapper<T> fieldSetMapper;

    // internal usage
    private RecordFactoryInputStream recordStream;

    private HssfRowFactory factory;

    private HSSFRequest request;

    private boolean hasHeader;

    /**
     * Column names taken from the first row after the skipped ones, cached until close.
     */
    private String[] header;

    /**
     * Number of rows consumed during open before any header or item; zero or a negative value
     * skips nothing.
     */
    private int rowsToSkip;

    public HssfEventItemReader() {
        // The base class uses this name to prefix the keys it stores in the execution context,
        // such as the read count.
        setName(ClassUtils.getShortName(getClass()));
    }

    /**
     * Opens the workbook stream of the resource and skips the configured number of rows.
     *
     * @see AbstractItemCountingItemStreamItemReader#doOpen()
     */
    @Override
    protected void doOpen() throws Exception {
        if (!resource.exists()) {
            throw new Exception("Resource '" + resource + "' does not exists!");
        }
        InputStream is = resource.getInputStream();
        POIFSFileSystem fs = new POIFSFileSystem(is);
        // Only the workbook document of the OLE2 file system holds the records parsed here.
        DocumentInputStream dis = fs.getRoot().createDocumentInputStream("Workbook");

        factory = new HssfRowFactory();
        factory.setSheetName(sheetName);

        request = new HSSFRequest();
        // The request forwards every record to the factory's listener, which is what builds rows,
        // so it has to be registered before skipRows consumes any records.
        request.addListenerForAllRecords(factory.getFormatListener());

        recordStream = new RecordFactoryInputStream(dis, false);
        skipRows();
    }

    /**
     * Reads the next row of the sheet and maps it; returns null once the sheet is finished.
     *
     * @see AbstractItemCountingItemStreamItemReader#doRead()
     */
    @Override
    protected T doRead() throws Exception {
        // Once the factory has seen the end of the chosen sheet, no more records are read and null
        // ends the input.
        if (factory.isMySheetFinished()) {
            return null;
        }
        // This runs before the item row is read, so on the first read with a header the header row
        // is consumed first.
        String[] header = buildHeader();
        processHssfEventRecords();
        String[] row = factory.getRow();
        // A null row, for example after the record stream ran out, also ends the input.
        return null == row ? null : fieldSetMapper.mapFieldSet(buildFieldSetFromRow(header, row));
    }

    private String[] buildHeader() throws HSSFUserException {

        if (hasHeader && null == header) {
            processHssfEventRecords();
            header = removeLastBlanksFromArray(factory.getRow());
            LOG.debug("Header is set to " + Arrays.asList(header) + ".");
        }
        return header;
    }

    private String[] removeLastBlanksFromArray(String[] array) throws HSSFUserException {
        if (null != array) {
            List<String> list = new ArrayList<>();
            Collections.addAll(list, array);
            // Walks backwards and drops blank entries until it meets a non-blank one, so
            // ["a","b"," ",""] becomes ["a","b"]; if every entry is blank the loop ends without a
            // break and the array is returned as it came.
            for (int i = list.size(); i > 0; i--) {
                if (!StringUtils.isBlank(list.get(i - 1))) {
                    array = list.toArray(new String[list.size()]);
                    break;
                } else {
                    list.remove(i - 1);
                }
            }
        }
        return array;
    }

    private void skipRows() throws HSSFUserException {
        if (rowsToSkip > 0) {
            for (int i = 1; i <= rowsToSkip; i++) {
                processHssfEventRecords();
            }
        }
    }

    private void processHssfEventRecords() throws HSSFUserException {
        // The flag is reset so that only a row completed by the records read below stops the loop.
        factory.setRowCompleted(false);
        while (true) {
            Record record = recordStream.nextRecord();
            // A null record means the stream is exhausted.
            if (record == null) {
                break;
            }
            request.processRecord(record);
            // Either a finished row or the end of the chosen sheet stops reading, leaving the
            // remaining records for the next call.
            if (factory.isRowCompleted()) {
                break;
            } else if (factory.isMySheetFinished()) {
                break;
            }
        }
    }

    private FieldSet buildFieldSetFromRow(String[] header, String[] row) throws HSSFUserException {
        FieldSet fs = null;
        if (null != row) {
            if (hasHeader) {
                // Trailing blank cells past the header width are dropped, so header a,b,c with row
                // 1,2,3,"" gives 1,2,3.
                if (header.length < row.length) {
                    row = removeLastBlanksFromArray(row);
                }
                // A row with fewer cells, e.g. with an empty last cell, gets an empty value for
                // each remaining name.
                if (header.length > row.length) {
                    // For example, header a,b,c with row 1 becomes 1,"","".
                    int width = row.length;
                    row = Arrays.copyOf(row, header.length);
                    Arrays.fill(row, width, header.length, "");
                }
                fs = new DefaultFieldSetFactory().create(row, header);
            } else {
                // Without a header, fields can be reached only by index.
                fs = new DefaultFieldSetFactory().create(row);
            }
            LOG.debug("Read row from Resource: " + Arrays.asList(row));
            // The consumed row is cleared in the factory so it is not returned a second time.
            factory.setRow(null);
        }
        return fs;
    }

    protected void doClose() throws Exception {
        // The stream is released here, and the next doOpen builds a new one.
        recordStream = null;
        // A reopened reader reads the header anew.
        header = null;
    }

    public Resource getResource() {
        return resource;
    }

    /**
     * @see PoiEventItemReader#setResource(Resource)
     */
    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public String getSheetName() {
        return sheetName;
    }

    /**
     * @see PoiEventItemReader#setSheetName(String)
     */
    @Override
    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public boolean isHasHeader() {
        return hasHeader;
    }

    /**
     * @see PoiEventItemReader#setHasHeader(boolean)
     */
    @Override
    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public int getRowsToSkip() {
        return rowsToSkip;
    }

    /**
     * @see PoiEventItemReader#setRowsToSkip(int)
     */
    @Override
    public void setRowsToSkip(int rowsToSkip) {
        this.rowsToSkip = rowsToSkip;
    }

    public FieldSetMapper<T> getFieldSetMapper() {
        return fieldSetMapper;
    }

    /**
     * @see PoiEventItemReader#setFieldSetMapper(FieldSetMapper)
     */
    @Override
    public void setFieldSetMapper(FieldSetMapper<T> fieldSetMapper) {
        this.fieldSetMapper = fieldSetMapper;
    }

}
