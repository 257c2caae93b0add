package de.ixridex.tool.batch.item.file.spreadsheet.poi;

import de.ixridex.tool.batch.item.file.mapping.PoiUserModelRowMapper;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.batch.item.support.AbstractItemCountingItemStreamItemReader;
import org.springframework.core.io.Resource;
import org.springframework.util.ClassUtils;

/**
 * Reads one sheet of an .xls or .xlsx file with the POI user model. The sheet is wrapped in an
 * {@link ExtendedPoiSheet}; the rows below its header row are mapped one by one by the
 * {@link PoiUserModelRowMapper}, so the rows above the header are skipped.
 */
public class PoiUserModelItemReader<T> extends AbstractItemCountingItemStreamItemReader<T> {

	private Resource resource;
	private String sheetName;
	private int headerRowIndex;
	private PoiUserModelRowMapper<T> rowMapper;

	private Workbook workbook;
	private ExtendedPoiSheet sheet;

	public PoiUserModelItemReader() {
		setName(ClassUtils.getShortName(getClass()));
	}

	@Override
	protected void doOpen() throws Exception {
		// WorkbookFactory picks HSSF or XSSF from the content and closes the stream once read.
		this.workbook = WorkbookFactory.create(this.resource.getInputStream());
		org.apache.poi.ss.usermodel.Sheet poiSheet = this.workbook.getSheet(this.sheetName);
		if (poiSheet == null) {
			throw new IllegalArgumentException(String.format("No sheet with name '%s' could be found.",
					this.sheetName));
		}
		this.sheet = new ExtendedPoiSheet(poiSheet);
		this.sheet.setHeaderRowIndex(this.headerRowIndex);
		this.rowMapper.setSheet(this.sheet);
	}

	@Override
	protected T doRead() throws Exception {
		// The base class counts the items read, this one included, so the n-th item is the n-th
		// row below the header.
		int rowNumber = this.headerRowIndex + getCurrentItemCount();
		String[] row = this.sheet.getRow(rowNumber);
		if (row == null) {
			return null;
		}
		return this.rowMapper.mapRow(row, rowNumber);
	}

	@Override
	protected void doClose() throws Exception {
		if (this.workbook != null) {
			this.workbook.close();
		}
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public void setHeaderRowIndex(int headerRowIndex) {
		this.headerRowIndex = headerRowIndex;
	}

	public void setRowMapper(PoiUserModelRowMapper<T> rowMapper) {
		this.rowMapper = rowMapper;
	}
}
