// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera;

/** Stand-in exception. */
public class LicenseException extends ServerException {

    private static final long serialVersionUID = 1L;

    public LicenseException(String message) {
        super(message);
    }
}
