// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.enm;

import java.io.Serializable;

/**
 * Scope of an activity code type as a plain number (column ActivityCodeTypeScope): a larger value
 * is a more specific scope.
 */
public final class ActivityCodeTypeScope implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int value;

    public ActivityCodeTypeScope(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
