// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera;

/** Stand-in exception. */
public class PhoenixException extends PrimaveraException {

    private static final long serialVersionUID = 1L;

    public PhoenixException(String message) {
        super(message);
    }
}
