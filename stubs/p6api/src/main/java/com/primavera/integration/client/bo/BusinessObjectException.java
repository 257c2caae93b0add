// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo;

import com.primavera.PrimaveraException;

/** Stand-in exception. */
public class BusinessObjectException extends PrimaveraException {

    private static final long serialVersionUID = 1L;

    public BusinessObjectException(String message) {
        super(message);
    }

    public BusinessObjectException(String message, Throwable cause) {
        super(message, cause);
    }
}
