// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.bo.base;

import com.primavera.PrimaveraException;

/** Stand-in exception. */
public class BONotFoundException extends PrimaveraException {

    private static final long serialVersionUID = 1L;

    public BONotFoundException(String message) {
        super(message);
    }
}
