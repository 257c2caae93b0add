// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera;

/** Stand-in exception. */
public class ServerException extends PrimaveraException {

    private static final long serialVersionUID = 1L;

    public ServerException(String message) {
        super(message);
    }

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
