// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.common.value;

import com.primavera.PrimaveraException;

/** Stand-in exception. */
public class MultipartObjectIdException extends PrimaveraException {

    private static final long serialVersionUID = 1L;

    public MultipartObjectIdException(String message) {
        super(message);
    }
}
