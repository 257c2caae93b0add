// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.xml.xmlexporter;

/** Asked by XMLExporter about every business object before it is written. */
public interface XMLExporterListener {

    void businessObjectExporting(XMLExporterEvent event);
}
