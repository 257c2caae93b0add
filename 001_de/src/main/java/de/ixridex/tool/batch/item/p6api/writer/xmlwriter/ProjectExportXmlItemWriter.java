/*
 * Writes one project, identified by its object id, from a P6 session to a file as XML using the P6
 * XMLExporter. open must run first: it empties the target file, opens an appending stream on it
 * and builds the exporter from the session the factory returns for the configured session name.
 * write then streams the full project, with all project fields, into that stream, and close
 * releases the stream. Each chunk must therefore hold exactly one id.
 */
package de.ixridex.tool.batch.item.p6api.writer.xmlwriter;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.Session;
import com.primavera.integration.client.bo.object.Project;
import com.primavera.integration.client.xml.xmlexporter.XMLExporter;
import com.primavera.integration.client.xml.xmlexporter.XMLExporterListener;

import de.ixridex.tool.p6util.connection.P6SessionFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemStreamException;
import org.springframework.batch.item.file.ResourceAwareItemWriterItemStream;
import org.springframework.core.io.Resource;

public class ProjectExportXmlItemWriter implements ResourceAwareItemWriterItemStream<ObjectId> {

	private static Logger log = Logger.getLogger(ProjectExportXmlItemWriter.class);

	Resource resource;

	P6SessionFactory p6SessionFactory;

	private String sessionName = "";

	OutputStream outputStream;

	XMLExporter xmlExporter;
	
	XMLExporterListener xmlExporterListener = null;

	@Override
	public void write(List<? extends ObjectId> projectObjectIds) throws Exception {
		// A chunk of two or more ids is rejected here; an empty chunk fails at the get(0) call
		// below instead, so only single-item chunks get through.
		if (projectObjectIds.size() > 1) {
			throw new IndexOutOfBoundsException("There should be only one project to export. Check configuration.");
		}

		ObjectId projectObjectId = projectObjectIds.get(0);

		log.info("Export Project with object id " + projectObjectId + " to file "
				+ resource.getFile().getAbsolutePath());

		// Uses the stream and exporter created in open; when no listener was configured, the
		// field's null is passed on as it is.
		xmlExporter.exportFullProject(outputStream, projectObjectId, Project.getAllFields(),
				xmlExporterListener);

		log.info("Project exported.");

	}

	@Override
	public void close() throws ItemStreamException {
		try {
			if (null != outputStream) {
				outputStream.close();
			}
		} catch (IOException e) {
			throw new ItemStreamException("Unable to close writer.");
		}
	}

	@Override
	public void open(ExecutionContext executionContext) throws ItemStreamException {
		try {
			File file = resource.getFile();
			// Deleting before opening in append mode means each open starts from an empty file,
			// while everything written during the run goes into the one stream.
			file.delete();
			outputStream = new FileOutputStream(file.getAbsolutePath(), true);
		} catch (IOException e) {
			log.error("Could not convert resource to file: [ " + resource + "]", e);
			throw new ItemStreamException("Could not convert resource to file: [ " + resource + "]", e);
		}
		xmlExporter = new XMLExporter(p6SessionFactory.getSession(getSessionName()));
	}

	/**
	 * Nothing is stored in the execution context, so no write position is kept between runs.
	 */
	@Override
	public void update(ExecutionContext executionContext) throws ItemStreamException {
	}

	@Override
	public void setResource(Resource resource) {
		this.resource = resource;
	}

	public XMLExporterListener getXmlExporterListener() {
		return xmlExporterListener;
	}

	public void setXmlExporterListener(XMLExporterListener xmlExporterListener) {
		this.xmlExporterListener = xmlExporterListener;
	}

	public P6SessionFactory getP6SessionFactory() {
		return p6SessionFactory;
	}

	public void setP6SessionFactory(P6SessionFactory p6SessionFactory) {
		this.p6SessionFactory = p6SessionFactory;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	/**
	 * Resolves a session the same way open does, by the configured session name through the
	 * factory.
	 */
	protected Session getSession() {
		return getP6SessionFactory().getSession(getSessionName());
	}
}
