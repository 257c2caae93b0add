/*
 * Checks an XML file resource against a W3C XML Schema loaded from the configured schema resource
 * and turns every failure into a Spring Batch ValidationException. validate compiles the schema
 * anew on each call, takes a validator from it and checks the resource passed in. A schema read
 * error, a non-conforming document and an input read error each log a message and then throw with
 * the underlying message appended.
 */
package de.ixridex.tool.batch.item.validator;

import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Logger;
import org.springframework.batch.item.validator.ValidationException;
import org.springframework.batch.item.validator.Validator;
import org.springframework.core.io.Resource;
import org.xml.sax.SAXException;

public class XmlFileValidator implements Validator<Resource> {

	private static final Logger LOG = Logger.getLogger(XmlFileValidator.class);

	private Resource inputFile;

	private Resource schemaFile;

	@Override
	public void validate(Resource inputFile) throws ValidationException {
		Schema schema;
		try {
			SchemaFactory factory = SchemaFactory
			        .newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			// The schema resource must resolve to a file on disk, since getFile throws an
			// IOException otherwise, which the second catch handles.
			schema = factory.newSchema(this.schemaFile.getFile());
		} catch (SAXException e) {
			LOG.error("Fehler beim Lesen der Schema-Datei [" + this.schemaFile.getFilename()
			        + "].", e);
			throw new ValidationException("Unable to read schema file '"
			        + this.schemaFile.getFilename() + "'.\n" + e.getMessage());
		} catch (IOException e) {
			LOG.error("Fehler beim Lesen der Schema-Datei [" + this.schemaFile.getFilename()
			        + "].", e);
			throw new ValidationException("Unable to read schema file '"
			        + this.schemaFile.getFilename() + "' \n" + e.getMessage());
		}
		// A fresh javax.xml Validator is taken for each call, because Validator instances are not
		// thread-safe.
		javax.xml.validation.Validator validator = schema.newValidator();
		try {
			// do not resolve external DTDs or schemas referenced by the input file
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			// A SAXException here means the document does not conform to the schema; an
			// IOException means the file could not be read.
			validator.validate(new StreamSource(inputFile.getFile()));
		} catch (SAXException e) {
			LOG.error("Die importierte XML-Datei [" + inputFile.getFilename()
			        + "] validiert nicht gegen das Schema [" + this.schemaFile.getFilename()
			        + "].", e);
			throw new ValidationException("Unable to validate input file '"
			        + inputFile.getFilename() + "' \n" + e.getMessage());
		} catch (IOException e) {
			LOG.error("Fehler beim Lesen der Input-Update-Datei ["
			        + inputFile.getFilename() + "].", e);
			throw new ValidationException("Unable to read input file '"
			        + inputFile.getFilename() + "' \n" + e.getMessage());
		}

	}

	public Resource getInputFile() {
		return this.inputFile;
	}

	public void setInputFile(Resource inputFile) {
		this.inputFile = inputFile;
	}

	public Resource getSchemaFile() {
		return this.schemaFile;
	}

	public void setSchemaFile(Resource schemaFile) {
		this.schemaFile = schemaFile;
	}

}
