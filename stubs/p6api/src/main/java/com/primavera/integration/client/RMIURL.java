// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client;

/** Service URLs. The stand-in has only local access; the returned marker is not used any further. */
public final class RMIURL {

    private RMIURL() {
    }

    public static String getRmiUrl(int mode) {
        return "local:" + mode;
    }
}
