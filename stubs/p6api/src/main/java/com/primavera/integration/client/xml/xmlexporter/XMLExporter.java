// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.xml.xmlexporter;

import com.primavera.ServerException;
import com.primavera.bo.base.BONotFoundException;
import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.ClientException;
import com.primavera.integration.client.Session;
import com.primavera.integration.client.Storage;
import com.primavera.integration.client.bo.BusinessObjectException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes a project in the stand-in's XML format (schema APIBusinessObjects.xsd): root
 * APIBusinessObjects; one element per business object, named like its class, with one child
 * element per non-null field; the Resources the project's assignments refer to first, then the
 * Project with its objects nested in it.
 */
public class XMLExporter {

    private final Session session;

    public XMLExporter(Session session) {
        this.session = session;
    }

    /**
     * Writes the project (with the given fields) and its objects (with all fields) to the
     * stream, which is flushed but not closed. The listener (may be null) is asked about every
     * object; an object it excludes is not written, an excluded project not with its objects.
     */
    public void exportFullProject(OutputStream out, ObjectId projectObjectId, String[] fields, XMLExporterListener listener)
            throws BusinessObjectException, ServerException, BONotFoundException, ClientException {
        List<Map<String, Object>> projects = Storage.select(session, "Project", Arrays.asList(fields), "ObjectId = ?", null,
                projectObjectId);
        if (projects.isEmpty()) {
            throw new BONotFoundException("Project " + projectObjectId + " not found");
        }
        try {
            XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
            writer.writeStartDocument("UTF-8", "1.0");
            writer.writeCharacters("\n");
            writer.writeStartElement("APIBusinessObjects");
            for (Map<String, Object> resource : load("Resource", projectObjectId)) {
                writeObject(writer, "Resource", resource, listener, 1);
            }
            if (included("Project", listener)) {
                writeStart(writer, "Project", 1);
                writeFields(writer, "Project", projects.get(0), 2);
                for (String table : Storage.PROJECT_OBJECTS) {
                    for (Map<String, Object> object : load(table, projectObjectId)) {
                        writeObject(writer, table, object, listener, 2);
                    }
                }
                writeEnd(writer, 1);
            }
            writeEnd(writer, 0);
            writer.writeCharacters("\n");
            writer.writeEndDocument();
            writer.close();
            out.flush();
        } catch (XMLStreamException | IOException e) {
            throw new ClientException("Cannot write the export: " + e.getMessage(), e);
        }
    }

    private List<Map<String, Object>> load(String table, ObjectId projectObjectId)
            throws BusinessObjectException, ServerException {
        String where = Storage.projectObjectsWhere(table);
        return Storage.select(session, table, Storage.fields(table), where, "ObjectId", Storage.repeat(projectObjectId, where));
    }

    private static boolean included(String className, XMLExporterListener listener) {
        if (listener == null) {
            return true;
        }
        XMLExporterParams params = new XMLExporterParams(className);
        listener.businessObjectExporting(new XMLExporterEvent(params));
        return params.isIncluded();
    }

    private static void writeObject(XMLStreamWriter writer, String table, Map<String, Object> values,
            XMLExporterListener listener, int depth) throws XMLStreamException {
        if (included(table, listener)) {
            writeStart(writer, table, depth);
            writeFields(writer, table, values, depth + 1);
            writeEnd(writer, depth);
        }
    }

    /** The loaded non-null fields, in schema order. */
    private static void writeFields(XMLStreamWriter writer, String table, Map<String, Object> values, int depth)
            throws XMLStreamException {
        for (String field : Storage.fields(table)) {
            Object value = values.get(field);
            if (value != null) {
                writer.writeCharacters(indent(depth));
                writer.writeStartElement(field);
                writer.writeCharacters(Storage.toText(Storage.kind(table, field), value));
                writer.writeEndElement();
            }
        }
    }

    private static void writeStart(XMLStreamWriter writer, String name, int depth) throws XMLStreamException {
        writer.writeCharacters(indent(depth));
        writer.writeStartElement(name);
    }

    private static void writeEnd(XMLStreamWriter writer, int depth) throws XMLStreamException {
        writer.writeCharacters(indent(depth));
        writer.writeEndElement();
    }

    private static String indent(int depth) {
        StringBuilder indent = new StringBuilder("\n");
        for (int i = 0; i < depth; i++) {
            indent.append("  ");
        }
        return indent.toString();
    }
}
