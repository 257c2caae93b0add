// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera;

import java.util.List;
import java.util.Map;

/**
 * Failure of a batch operation: for each failed item (0-based index in the batch) the exceptions
 * raised for it.
 */
public class BatchException extends PrimaveraException {

    private static final long serialVersionUID = 1L;

    private final Map<Integer, List<Exception>> exceptionsByIndex;

    public BatchException(String message, Map<Integer, List<Exception>> exceptionsByIndex) {
        super(message);
        this.exceptionsByIndex = exceptionsByIndex;
    }

    public Map<Integer, List<Exception>> getExceptionsByIndex() {
        return exceptionsByIndex;
    }
}
