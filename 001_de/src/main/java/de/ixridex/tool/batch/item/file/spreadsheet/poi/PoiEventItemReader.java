package de.ixridex.tool.batch.item.file.spreadsheet.poi;

import org.springframework.batch.item.file.ResourceAwareItemReaderItemStream;
import org.springframework.batch.item.file.mapping.FieldSetMapper;
import org.springframework.core.io.Resource;

/**
 * A {@link org.springframework.batch.item.ItemStream} associated with a spreadsheet to allow the configuration of input
 * for an {@link org.springframework.batch.item.ItemReader}.
 *
 */
public interface PoiEventItemReader<T> extends ResourceAwareItemReaderItemStream<T> {

	/**
	 * Set the mapper that creates domain model objects from a tokenized row.
	 *
	 * @param fieldSetMapper mapper for domain model objects.
	 */
    void setFieldSetMapper(FieldSetMapper<T> fieldSetMapper);

	/**
	 * @param resource - externalized file to be read.
	 */
	void setResource(Resource resource);

	/**
	 * Specify the sheet of the resource to be read.
	 *
	 * @param sheetName name of sheet to be read.
	 */
	void setSheetName(String sheetName);

	/**
	 * Indicates whether the first row of the resource has a header.
     *
	 * @param hasHeader true if first row contains a header.
	 */
	void setHasHeader(boolean hasHeader);

	/**
	 * The number of rows to skip before processing the data.
     *
	 * @param rowsToSkip The number of rows that will be skipped.
	 */
	void setRowsToSkip(int rowsToSkip);
}
