/*
 * Builds a spreadsheet item reader from the configured resource, choosing the implementation by
 * the filename's extension, compared case-insensitively: "xls" gives an HssfEventItemReader and
 * "xlsx" an XssfStaxItemReader. The container sets the properties, and afterPropertiesSet requires
 * a resource. Each getObject call then creates and configures a new reader. Any other extension
 * makes getObject throw an IllegalArgumentException.
 */
package de.ixridex.tool.batch.item.file.spreadsheet.poi;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.eventusermodel.HssfEventItemReader;
import org.springframework.batch.item.file.mapping.FieldSetMapper;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.util.Assert;

public class PoiEventItemReaderFactory implements InitializingBean,FactoryBean {

	private final String HSSFEXTENSION = "xls";
	private final String XSSFEXTENSION = "xlsx";

	private Resource resource;
	private String sheetName;
	private FieldSetMapper<Object> fieldSetMapper;
	private boolean hasHeader;
	private int headerRowIndex;
	private int rowsToSkip;

	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(resource, "Resource required!");
	}

	@Override
	public PoiEventItemReader<Object> getObject() throws Exception {
		PoiEventItemReader<Object> poiReader = null;
		// The extension is worked out afresh in each test, so "Data.XLSX" yields "XLSX" and fails
		// this test but matches the next one.
		if (HSSFEXTENSION.equalsIgnoreCase(getFileExtension())) {
			poiReader = new HssfEventItemReader<Object>();
		} else if (XSSFEXTENSION.equalsIgnoreCase(getFileExtension())) {
			poiReader = new XssfStaxItemReader<Object>();
		}

		if (null != poiReader) {
			poiReader.setResource(getResource());
			poiReader.setFieldSetMapper(fieldSetMapper);
			poiReader.setHasHeader(hasHeader);
			poiReader.setRowsToSkip(rowsToSkip);
			// A null, empty or whitespace-only sheet name is not passed on, so the reader keeps
			// its own default sheet choice.
			if (!StringUtils.isBlank(sheetName)) {
				poiReader.setSheetName(sheetName);
			}
		} else {
			throw new IllegalArgumentException(
					"Could not create adequate PoiEventItemReader. Does the set resource file have a valid file extension (.xls or .xlsx)?");
		}

		return poiReader;
	}

	private String getFileExtension() {
		String extension = "";

		// Only the text after the last dot counts, so "report.xlsx.bak" yields "bak" and a name
		// without a dot yields "", and getObject rejects both.
		int dotIndex = resource.getFilename().lastIndexOf('.');
		if (dotIndex >= 0) {
			extension = resource.getFilename().substring(dotIndex + 1);
		}

		return extension;
	}

	@Override
	public Class<PoiEventItemReader> getObjectType() {
		return PoiEventItemReader.class;
	}

	@Override
	public boolean isSingleton() {
		// Returning false makes the container call getObject on each request, so no two consumers
		// share one reader.
		return false;
	}

	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public boolean isHasHeader() {
		return hasHeader;
	}

	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	public int getHeaderRowIndex() {
		return headerRowIndex;
	}

	public void setHeaderRowIndex(int headerRowIndex) {
		this.headerRowIndex = headerRowIndex;
	}

	public int getRowsToSkip() {
		return rowsToSkip;
	}

	public void setRowsToSkip(int rowsToSkip) {
		this.rowsToSkip = rowsToSkip;
	}

	public FieldSetMapper<Object> getFieldSetMapper() {
		return fieldSetMapper;
	}

	public void setFieldSetMapper(FieldSetMapper<Object> fieldSetMapper) {
		this.fieldSetMapper = fieldSetMapper;
	}

}
