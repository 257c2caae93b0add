// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.common.exceptions;

import com.primavera.ServerException;

/** Stand-in exception. */
public class UserAccountLockedException extends ServerException {

    private static final long serialVersionUID = 1L;

    public UserAccountLockedException(String message) {
        super(message);
    }
}
