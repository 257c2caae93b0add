// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.common;

import java.io.Serializable;

/** One database instance configured in BREBootstrap.xml: id, name and JDBC URL of an H2 database. */
public class DatabaseInstance implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String databaseId;
    private final String databaseName;
    private final String databaseUrl;

    public DatabaseInstance(String databaseId, String databaseName, String databaseUrl) {
        this.databaseId = databaseId;
        this.databaseName = databaseName;
        this.databaseUrl = databaseUrl;
    }

    public String getDatabaseId() {
        return databaseId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }
}
