// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.xml.xmlimporter;

/** What an import does with the project of the file. */
public enum ImportOption {
    /** Import as a new project below an EPS. */
    CREATE_NEW,
    /** Import into an existing project. */
    UPDATE_EXISTING
}
