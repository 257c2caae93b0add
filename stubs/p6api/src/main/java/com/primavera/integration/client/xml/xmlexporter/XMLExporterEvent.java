// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.xml.xmlexporter;

/** The export of one business object, as given to an XMLExporterListener. */
public class XMLExporterEvent {

    private final XMLExporterParams parameters;

    XMLExporterEvent(XMLExporterParams parameters) {
        this.parameters = parameters;
    }

    public XMLExporterParams getParameters() {
        return parameters;
    }
}
