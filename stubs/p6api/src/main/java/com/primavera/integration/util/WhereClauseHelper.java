// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.util;

import com.primavera.integration.client.Session;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Helpers to write literals into where clauses, which the stand-in hands to H2 unchanged. */
public final class WhereClauseHelper {

    private WhereClauseHelper() {
    }

    /** Doubles single quotes, so that {@code '} + result + {@code '} is one SQL string literal. */
    public static String escapeSqlString(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /** An H2 timestamp literal in local time, e.g. {@code TIMESTAMP '2020-01-31 10:00:00'}. */
    public static String formatDate(Session session, Date date) {
        String pattern = date.getTime() % 1000 == 0 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm:ss.SSS";
        return "TIMESTAMP '" + new SimpleDateFormat(pattern).format(date) + "'";
    }
}
