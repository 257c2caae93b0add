// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera;

/** Stand-in exception. */
public class PrimaveraException extends Exception {

    private static final long serialVersionUID = 1L;

    public PrimaveraException(String message) {
        super(message);
    }

    public PrimaveraException(String message, Throwable cause) {
        super(message, cause);
    }
}
