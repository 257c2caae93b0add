// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.network;

import com.primavera.PrimaveraException;

/** Stand-in exception. */
public class NetworkException extends PrimaveraException {

    private static final long serialVersionUID = 1L;

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
