// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

/** Data type of a UDF type, given by its description as stored in UDFType.DataType (e.g. "Text"). */
public final class UDFTypeDataType {

    private final String description;

    UDFTypeDataType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
