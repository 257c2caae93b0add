// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.xml.xmlexporter;

/** Class name of the business object about to be exported and whether it is written. */
public class XMLExporterParams {

    private final String className;

    private boolean included = true;

    XMLExporterParams(String className) {
        this.className = className;
    }

    /** Simple class name, e.g. "Resource" or "ResourceAssignment". */
    public String getClassName() {
        return className;
    }

    /** false leaves the object out of the export. */
    public void setIncluded(boolean included) {
        this.included = included;
    }

    boolean isIncluded() {
        return included;
    }
}
