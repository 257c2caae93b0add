package de.ixridex.tool.batch.item.file.spreadsheet.poi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.apache.log4j.Logger;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.codehaus.stax2.XMLInputFactory2;
import org.codehaus.stax2.XMLStreamReader2;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.file.mapping.FieldSetMapper;
import org.springframework.batch.item.file.transform.DefaultFieldSetFactory;
import org.springframework.batch.item.file.transform.FieldSet;
import org.springframework.batch.item.file.transform.FieldSetFactory;
import org.springframework.batch.item.support.AbstractItemCountingItemStreamItemReader;
import org.springframework.core.io.Resource;
import org.springframework.util.ClassUtils;
import org.springframework.validation.BindException;

/**
 * Streams one sheet of an .xlsx file with StAX. Each "row" element becomes one FieldSet of text
 * values, which the mapper turns into an item. Values are placed by column: a cell left out, or
 * one without a "v" element, gives an empty value when a later cell of the row has one.
 */
public class XssfStaxItemReader<T> extends AbstractItemCountingItemStreamItemReader<T> implements
		PoiEventItemReader<T> {

	public static final String ROW_ELEMENT_ID = "row";
	public static final String COLUMN_ELEMENT_ID = "c";
	public static final String VALUE_ELEMENT_ID = "v";
	public static final String INLINE_TEXT_ELEMENT_ID = "t";
	public static final String TYPE_ATTRIBUTE_ID = "t";
	public static final String STYLE_ATTRIBUTE_ID = "s";

	enum XssfDataType {
		BOOL, ERROR, FORMULA, INLINESTR, SSTINDEX, NUMBER
	};

	/**
	 * Format index and pattern used for one numeric cell. Non-numeric cells carry -1 and null.
	 */
	class NumberFormat {
		private int formatIndex;
		private String formatString;

		public NumberFormat(int formatIndex, String format) {
			this.formatIndex = formatIndex;
			this.formatString = format;
		}

		public int getFormatIndex() {
			return this.formatIndex;
		}

		public String getFormatString() {
			return this.formatString;
		}
	}

	private static final Logger LOG = Logger.getLogger(XssfStaxItemReader.class);

	private Resource excelFile;
	private String sheetName;
	private int rowsToSkip;
	private int rowsSkipped;

	private OPCPackage xlsxPackage;
	private StylesTable stylesTable;
	private ReadOnlySharedStringsTable sharedStrings;
	private XMLInputFactory2 xmlif2;
	private XMLStreamReader2 reader;
	private FieldSetMapper<T> fieldSetMapper;
	private DataFormatter formatter;
	private FieldSetFactory fieldSetFactory;
	private boolean hasHeader;
	private String[] headerValues;

	public XssfStaxItemReader() {
		setName(ClassUtils.getShortName(this.getClass()));
		this.formatter = new DataFormatter();
		this.fieldSetFactory = new DefaultFieldSetFactory();
	}

	@Override
	protected void doOpen() {
		try {
			// Opens a WorkBook.
			this.xlsxPackage = OPCPackage.open(this.excelFile.getFile(), PackageAccess.READ);

			XSSFReader xssfReader = new XSSFReader(this.xlsxPackage);
			// Styles and shared strings are loaded before the sheet stream because every cell
			// conversion looks them up.
			this.stylesTable = xssfReader.getStylesTable();
			this.sharedStrings = new ReadOnlySharedStringsTable(this.xlsxPackage);

			XSSFReader.SheetIterator sheetIterator = (XSSFReader.SheetIterator) xssfReader
					.getSheetsData();

			InputStream sheetInputStream = retrieveSpreadsheetAsInputStream(sheetIterator);

			this.xmlif2 = (XMLInputFactory2) XMLInputFactory2.newInstance();
			// Sheet XML needs no DTDs; keep external entities from being resolved.
			this.xmlif2.setProperty(XMLInputFactory2.SUPPORT_DTD, Boolean.FALSE);
			this.xmlif2.setProperty(XMLInputFactory2.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			this.reader = (XMLStreamReader2) this.xmlif2.createXMLStreamReader(sheetInputStream);

		} catch (Exception e) {
			// Any failure while opening, including a missing sheet, surfaces as this
			// IllegalStateException, after an opened package is released.
			if (null != this.xlsxPackage) {
				this.xlsxPackage.revert();
			}
			throw new IllegalStateException(
					"An exception has been caught while trying to open XSSF reader.");
		}
	}

	private InputStream retrieveSpreadsheetAsInputStream(XSSFReader.SheetIterator sheetIterator)
			throws IOException {
		InputStream sheetInputStream = null;

		// A set sheet name is searched for. Otherwise the first sheet is used, and a file without
		// sheets fails.
		if (sheetNameIsSet()) {
			sheetInputStream = findSheetByName(sheetIterator, this.sheetName);
		} else if (sheetIterator.hasNext()) {
			sheetInputStream = sheetIterator.next();
		} else {
			throw new IllegalStateException(String.format(
					"Could not extract any sheet from XSSF file at '%s'. Does the file have sheets?",
					this.excelFile.getFile().getAbsolutePath()));
		}
		return sheetInputStream;
	}

	private boolean sheetNameIsSet() {
		return this.sheetName != null;
	}

	private InputStream findSheetByName(XSSFReader.SheetIterator sheetIterator, String sheetName) {
		while (sheetIterator.hasNext()) {
			InputStream currentSheet = sheetIterator.next();
			// getSheetName reports the sheet last returned by next(), so next() has to run first.
			// The name match is exact and case-sensitive.
			if (sheetName.equals(sheetIterator.getSheetName())) {
				return currentSheet;
			}
		}
		throw new IllegalArgumentException(String.format("No sheet with name '%s' could be found.",
				sheetName));
	}

	@Override
	public void update(ExecutionContext executionContext) {

	}

	@Override
	protected void doClose() throws Exception {
		// The stream reader is closed before the package, because the sheet stream belongs to the
		// package.
		this.reader.closeCompletely();
		this.xlsxPackage.close();
		// A reopened reader reads the header and skips rows anew.
		this.headerValues = null;
		this.rowsSkipped = 0;
	}

	@Override
	protected T doRead() throws Exception {
		// Skipping happens on the first read and runs before the header is taken. So with
		// rowsToSkip = 2 and a header, rows 1–2 are discarded, row 3 supplies the names and row 4
		// is the first item.
		skipRows();

		FieldSet row = readRow(this.hasHeader);

		return null == row ? null : mapRow(row);
	}

	private void skipRows() {
		// rowsSkipped is kept across reads, so after the first call this loop never runs again.
		while (this.rowsSkipped < this.rowsToSkip) {
			readRow(false);
			this.rowsSkipped++;
		}
	}

	/**
	 * This is the place where the data is actually read. To allow initialization of
	 * {@link FieldSetFactory} with header values, the information if the provided data is a header
	 * has to be passed through.
	 * 
	 * @param addHeaderToFieldSet : should a {@link FieldSet} created from information in this row
	 *        be added header information?
	 * 
	 * @return the row as {@link FieldSet}, or null if no further row could be read
	 */
	private FieldSet readRow(boolean addHeaderToFieldSet) {
		if (addHeaderToFieldSet) {
			// The header row is consumed here, ahead of the data row that this call returns.
			initializeHeader();
		}
		List<String> columnValues = new ArrayList<String>();
		// "v" elements met before a "row" start are ignored.
		boolean isPartOfRow = false;
		XssfDataType nextDataType = null;
		NumberFormat numberFormat = null;

		try {
			while (this.reader.hasNext()) {
				int eventType = this.reader.next();

				if (isStartElement(eventType)) {
					String currentElement = this.reader.getLocalName();

					if (currentElementIsRow(currentElement)) {
						LOG.debug("Start parsing Row.");
						isPartOfRow = true;
						continue;
					}

					else if (currentElementIsColumn(currentElement)) {
						Map<String, String> attributes = readAttributes();
						// Cells left out before this one give empty values, as in the HSSF reader.
						if (attributes.containsKey("r")) {
							while (columnValues.size() < new CellReference(attributes.get("r")).getCol()) {
								columnValues.add("");
							}
						}
						// Type and format are set on each "c" element and stay in force for the
						// "v" element that follows it.
						nextDataType = retrieveDataTypeFromAttributes(attributes);
						numberFormat = retrieveNumberFormatFromAttributes(attributes, nextDataType);
						continue;
					}

					else if (isPartOfRow && (currentElementIsValue(currentElement)
							|| nextDataType == XssfDataType.INLINESTR && INLINE_TEXT_ELEMENT_ID.equals(currentElement))) {
						// getElementText consumes up to the end of "v", or of "t" in the "is"
						// element of an inline string, so that end tag never reaches this loop.
						String convertedValue = convertValue(nextDataType, numberFormat);
						columnValues.add(convertedValue);
						continue;
					}

				}

				// Begin processing when row ends.
				else if (isEndElement(eventType)) {
					String currentElement = this.reader.getLocalName();
					if (currentElementIsRow(currentElement)) {
						LOG.debug("Ending parsing Row.");
						// Returning at the row's end tag leaves the stream positioned for the next
						// row on the next call.
						return assembleFieldSet(columnValues, addHeaderToFieldSet);
					}
				}
			}
		} catch (XMLStreamException e) {
			LOG.error("An exception occured while parsing stylesheet.", e);
			throw new IllegalStateException("The sheet could not be parsed.", e);
		}
		// A null result tells the base class that input has ended at the end of the stream.
		return null;
	}

	private T mapRow(FieldSet row) throws BindException {
		T mappedRow = null;
		try {
			// A BindException is logged and rethrown, as from the HSSF reader, so a row that does
			// not map is not taken as the end of input.
			mappedRow = this.fieldSetMapper.mapFieldSet(row);
		} catch (BindException e) {
			LOG.error("An exception occured while converting FieldSet to given type T.", e);
			throw e;
		}
		return mappedRow;
	}

	private boolean isStartElement(int eventType) {
		return eventType == XMLEvent.START_ELEMENT;
	}

	private boolean isEndElement(int eventType) {
		return eventType == XMLEvent.END_ELEMENT;
	}

	private boolean currentElementIsRow(String currentElement) {
		return ROW_ELEMENT_ID.equals(currentElement);
	}

	private boolean currentElementIsColumn(String currentElement) {
		return COLUMN_ELEMENT_ID.equals(currentElement);
	}

	private boolean currentElementIsValue(String currentElement) {
		return VALUE_ELEMENT_ID.equals(currentElement);
	}

	private void initializeHeader() {
		boolean hasNextRow = false;
		try {
			hasNextRow = this.reader.hasNext();
		} catch (XMLStreamException e) {
			throw new IllegalStateException(
					"A fatal error occured while trying to determine the next row.", e);
		}

		// The header is read only once. Later calls reuse the stored names.
		if (this.headerValues == null && hasNextRow) {
			FieldSet headerFieldSet = readRow(false);
			// A sheet without rows has no header and gives no items.
			if (null != headerFieldSet) {
				this.headerValues = headerFieldSet.getValues();
			}
		}
	}

	XssfDataType retrieveDataTypeFromAttributes(Map<String, String> attributes) {
		String typeAttribute = attributes.get(TYPE_ATTRIBUTE_ID);

		return identifyNextValueType(typeAttribute);
	}

	NumberFormat retrieveNumberFormatFromAttributes(Map<String, String> attributes,
			XssfDataType dataType) {
		String styleAttribute = attributes.get(STYLE_ATTRIBUTE_ID);

		return makeFormatForNumbers(dataType, styleAttribute);
	}

	/**
	 * Generates map of attribute names, associated to their values.
	 */
	Map<String, String> readAttributes() {
		int amountAttributes = this.reader.getAttributeCount();
		Map<String, String> attributes = new HashMap<String, String>();
		// Now put the attributes in an Map
		for (int i = 0; i < amountAttributes; i++) {
			String attributeName = this.reader.getAttributeLocalName(i);
			String attributeValue = this.reader.getAttributeValue(i);
			attributes.put(attributeName, attributeValue);
		}
		return attributes;
	}

	/**
	 * Sets number format to use for {@link XssfDataType#NUMBER}, based on the style string. If
	 * dataType is not of type {@link XssfDataType#NUMBER}, default value -1 will be used.
	 * 
	 * @param dataType : dataType to be created for
	 * @param styleString : style attribute value
	 */
	NumberFormat makeFormatForNumbers(XssfDataType dataType, String styleString) {
		int formatIndex;
		String formatString;
		// Example: s="3" looks up style 3. Its own pattern is used, or the built-in pattern for
		// its format index when it has none.
		if (dataType == XssfDataType.NUMBER && styleString != null) {
			int styleIndex = Integer.parseInt(styleString);
			XSSFCellStyle style = this.stylesTable.getStyleAt(styleIndex);
			formatIndex = style.getDataFormat();
			formatString = style.getDataFormatString();
			if (formatString == null) {
				formatString = BuiltinFormats.getBuiltinFormat(formatIndex);
			}
		} else {
			formatIndex = -1;
			formatString = null;
		}
		return new NumberFormat(formatIndex, formatString);
	}

	/**
	 * Extracts type information from type attribute.
	 * 
	 * @return identified data type, {@link XssfDataType#NUMBER} if the type is unknown or missing
	 */
	XssfDataType identifyNextValueType(String type) {
		XssfDataType identifiedType = null;

		// determine type
		if ("b".equals(type)) {
			identifiedType = XssfDataType.BOOL;

		} else if ("e".equals(type)) {
			identifiedType = XssfDataType.ERROR;

		} else if ("inlineStr".equals(type)) {
			identifiedType = XssfDataType.INLINESTR;

		} else if ("s".equals(type)) {
			identifiedType = XssfDataType.SSTINDEX;

		} else if ("str".equals(type)) {
			identifiedType = XssfDataType.FORMULA;

		} else {
			// Cells without a known type attribute are treated as numeric cells.
			identifiedType = XssfDataType.NUMBER;
		}
		logTrace("Identified type = %s.", identifiedType.toString());
		return identifiedType;
	}

	/**
	 * Converts raw value with the help of {@code nextDataType}. Reads all characters until end of
	 * value element is read.
	 * 
	 * @return converted value
	 * @throws XMLStreamException
	 */
	String convertValue(XssfDataType nextDataType, NumberFormat numberFormat)
			throws XMLStreamException {
		String rawValue = this.reader.getElementText();
		logTrace("Raw value = %s", rawValue);
		String convertedValue = convertValue(rawValue, nextDataType, numberFormat);
		logTrace("Converted value = %s", convertedValue);
		return convertedValue;
	}

	/**
	 * Converts raw value with help of {@code dataType} and {@code numberFormat}. If dataType is
	 * {@link XssfDataType#NUMBER}, {@code numberFormat} will be used to handle eventually needed
	 * format conversion, e.g. for dates.
	 * 
	 * @param value : raw value encountered in provided sheet
	 * @param dataType : type of value
	 * @param numberFormat : number format identifier and definition
	 * @return converted value of type {@link String}
	 */
	String convertValue(String value, XssfDataType dataType, NumberFormat numberFormat) {
		String convertedValue = null;

		// Process the content based on the type
		if (dataType == XssfDataType.BOOL) {
			char first = value.charAt(0);
			// Only the first character decides: "0" gives FALSE, and anything else gives TRUE.
			convertedValue = first == '0' ? "FALSE" : "TRUE";

		}

		else if (dataType == XssfDataType.ERROR) {
			// Example: "#DIV/0!" becomes "ERROR:#DIV/0!" enclosed in double quotes.
			convertedValue = "\"ERROR:" + value + '"';

		}

		else if (dataType == XssfDataType.INLINESTR) {
			XSSFRichTextString rtsi = new XSSFRichTextString(value);
			// String values and header names come as they are, as from the HSSF reader.
			convertedValue = rtsi.toString();

		} else if (dataType == XssfDataType.SSTINDEX) {
			try {
				// The value is an index into the shared strings table. If it is not a number, the
				// error is logged and null is added as the cell value.
				int idx = Integer.parseInt(value);
				XSSFRichTextString rtss = new XSSFRichTextString(
						this.sharedStrings.getEntryAt(idx));
				convertedValue = rtss.toString();
			} catch (NumberFormatException ex) {
				LOG.error("Failed to parse SST index '" + value + "'.", ex);
			}

		} else if (dataType == XssfDataType.FORMULA) {
			// A numeric or string formula cell
			convertedValue = '"' + value + '"';

		} else if (dataType == XssfDataType.NUMBER) {
			int formatIndex = numberFormat.getFormatIndex();
			String formatString = numberFormat.getFormatString();
			// A numeric cell

			// A format is known: let the formatter apply it
			if (formatString != null) {
				// The raw text is parsed as a double, so non-numeric content in a styled numeric
				// cell throws here.
				convertedValue = this.formatter.formatRawCellContents(Double.parseDouble(value),
						formatIndex, formatString);
			}

			// No format known: keep the raw value
			else {
				// Without a known pattern, the raw text passes through unchanged.
				convertedValue = value;
			}
		} else {
			throw new IllegalStateException("Unexpected cell type: " + dataType);
		}
		return convertedValue;
	}

	/**
	 * Assembles {@link FieldSet} with {@link FieldSetFactory#create(String[], String[])} and
	 * {@link #headerValues}, if {@code addHeader} && {@code hasHeader}, otherwise will call
	 * {@link FieldSetFactory#create(String[])}.
	 * 
	 * @param columnValues
	 * @param addHeader
	 * @return assembled {@link FieldSet}
	 */
	FieldSet assembleFieldSet(List<String> columnValues, boolean addHeader) {
		// A row with fewer cells than the header, e.g. with an empty last cell, gets an empty
		// value for each remaining name.
		while (addHeader && this.hasHeader && columnValues.size() < this.headerValues.length) {
			columnValues.add("");
		}
		String[] valuesArray = columnValues.toArray(new String[columnValues.size()]);
		FieldSet resultFieldSet;

		// Names are attached only when both flags are true. Spring Batch requires equal numbers of
		// names and values, so a row with more cells than the header fails here.
		if (addHeader && this.hasHeader) {
			resultFieldSet = this.fieldSetFactory.create(valuesArray, this.headerValues);
		} else {
			resultFieldSet = this.fieldSetFactory.create(valuesArray);
		}
		return resultFieldSet;

	}

	private void logTrace(String format, Object... insertValues) {
		// String.format runs only when trace is enabled, so per-cell logging costs nothing
		// otherwise.
		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format(format, insertValues));
		}
	}

	/********** Getters and Setters **********/
	public Resource getResource() {
		return this.excelFile;
	}

	@Override
	public void setResource(Resource resource) {
		this.excelFile = resource;
	}

	public String getSheetName() {
		return this.sheetName;
	}

	@Override
	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public int getRowsToSkip() {
		return this.rowsToSkip;
	}

	@Override
	public void setRowsToSkip(int skipRowsCount) {
		this.rowsToSkip = skipRowsCount;
	}

	public FieldSetMapper<T> getFieldSetMapper() {
		return this.fieldSetMapper;
	}

	@Override
	public void setFieldSetMapper(FieldSetMapper<T> fieldSetMapper) {
		this.fieldSetMapper = fieldSetMapper;
	}

	public StylesTable getStylesTable() {
		return this.stylesTable;
	}

	public void setStylesTable(StylesTable stylesTable) {
		this.stylesTable = stylesTable;
	}

	public ReadOnlySharedStringsTable getSharedStrings() {
		return this.sharedStrings;
	}

	public void setSharedStrings(ReadOnlySharedStringsTable sharedStrings) {
		this.sharedStrings = sharedStrings;
	}

	public DataFormatter getFormatter() {
		return this.formatter;
	}

	public void setFormatter(DataFormatter formatter) {
		this.formatter = formatter;
	}

	public FieldSetFactory getFieldSetFactory() {
		return this.fieldSetFactory;
	}

	public void setFieldSetFactory(FieldSetFactory fieldSetFactory) {
		this.fieldSetFactory = fieldSetFactory;
	}

	public boolean getHasHeader() {
		return this.hasHeader;
	}

	@Override
	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	XMLStreamReader2 getReader() {
		return this.reader;
	}

	void setReader(XMLStreamReader2 streamReader) {
		this.reader = streamReader;
	}

	String[] getHeaderValues() {
		return this.headerValues;
	}

	void setHeaderValues(String[] headerValues) {
		this.headerValues = headerValues;
	}

}
