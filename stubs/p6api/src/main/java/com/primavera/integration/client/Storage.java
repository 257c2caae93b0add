// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client;

import com.primavera.ServerException;
import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObjectException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Internal part of the stand-in (the project does not call it): the table layout read from the
 * schema resource {@value #SCHEMA_RESOURCE}, and JDBC access through the connection of a session.
 * Table names are quoted in upper case in the SQL written here ({@code "USER"}), column names are
 * plain P6 field names.
 */
public final class Storage {

    /** Classpath resource with the CREATE TABLE IF NOT EXISTS statements, run at every login. */
    public static final String SCHEMA_RESOURCE = "/com/primavera/integration/client/schema.sql";

    /** Kind of a column, derived from its SQL type; INT columns named ...ObjectId are keys. */
    public enum Kind {
        KEY, INTEGER, STRING, BOOLEAN, DATE
    }

    /**
     * Classes of the objects that belong to a project, in the order an import stores them (objects
     * refer only to objects of earlier classes).
     */
    public static final List<String> PROJECT_OBJECTS = Collections.unmodifiableList(Arrays.asList(
            "Activity", "ResourceAssignment", "Relationship", "ActivityCodeAssignment", "ProjectCodeAssignment", "UDFValue"));

    private static final Pattern CREATE_TABLE = Pattern.compile(
            "CREATE\\s+TABLE\\s+IF\\s+NOT\\s+EXISTS\\s+\"?(\\w+)\"?\\s*\\((.*)\\)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final List<String> STATEMENTS = new ArrayList<String>();

    /** Upper-case table name to columns (field name as written in the schema, in schema order). */
    private static final Map<String, Map<String, Kind>> TABLES = new LinkedHashMap<String, Map<String, Kind>>();

    static {
        for (String statement : readSchema().split(";")) {
            if (statement.trim().isEmpty()) {
                continue;
            }
            STATEMENTS.add(statement.trim());
            Matcher m = CREATE_TABLE.matcher(statement);
            if (!m.find()) {
                throw new IllegalStateException("Unexpected statement in " + SCHEMA_RESOURCE + ": " + statement);
            }
            Map<String, Kind> columns = new LinkedHashMap<String, Kind>();
            for (String definition : splitTopLevel(m.group(2))) {
                String[] words = definition.trim().split("\\s+");
                if (words.length < 2 || words[0].equalsIgnoreCase("PRIMARY")) {
                    continue;
                }
                columns.put(words[0], kindOf(words[0], words[1]));
            }
            TABLES.put(m.group(1).toUpperCase(Locale.ROOT), Collections.unmodifiableMap(columns));
        }
    }

    private Storage() {
    }

    private static String readSchema() {
        InputStream in = Storage.class.getResourceAsStream(SCHEMA_RESOURCE);
        if (in == null) {
            throw new IllegalStateException("Schema resource missing: " + SCHEMA_RESOURCE);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            StringBuilder sql = new StringBuilder();
            for (String line : new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
                if (!line.trim().startsWith("--")) {
                    sql.append(line).append('\n');
                }
            }
            return sql.toString();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read schema resource " + SCHEMA_RESOURCE, e);
        }
    }

    private static List<String> splitTopLevel(String text) {
        List<String> parts = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    private static Kind kindOf(String column, String sqlType) {
        String type = sqlType.toUpperCase(Locale.ROOT);
        if (type.startsWith("INT")) {
            return column.endsWith("ObjectId") ? Kind.KEY : Kind.INTEGER;
        } else if (type.startsWith("BOOLEAN")) {
            return Kind.BOOLEAN;
        } else if (type.startsWith("TIMESTAMP")) {
            return Kind.DATE;
        }
        return Kind.STRING;
    }

    // ---- layout

    /** Creates the missing tables of the schema resource. */
    static void createTables(Connection connection) throws SQLException {
        Statement statement = connection.createStatement();
        try {
            for (String sql : STATEMENTS) {
                statement.execute(sql);
            }
        } finally {
            statement.close();
        }
    }

    private static Map<String, Kind> columns(String table) {
        Map<String, Kind> columns = TABLES.get(table.toUpperCase(Locale.ROOT));
        if (columns == null) {
            throw new IllegalArgumentException("No table for business object class " + table);
        }
        return columns;
    }

    /** Whether the schema has a table of this name (case-insensitive). */
    public static boolean hasTable(String table) {
        return TABLES.containsKey(table.toUpperCase(Locale.ROOT));
    }

    /** All field names of the table, in schema order (ObjectId first). */
    public static List<String> fields(String table) {
        return new ArrayList<String>(columns(table).keySet());
    }

    /** The field name as written in the schema, found case-insensitively; null if the table has no such field. */
    public static String field(String table, String name) {
        if (name == null) {
            return null;
        }
        for (String field : columns(table).keySet()) {
            if (field.equalsIgnoreCase(name.trim())) {
                return field;
            }
        }
        return null;
    }

    public static Kind kind(String table, String field) {
        return columns(table).get(field(table, field));
    }

    /** The table name as written in SQL: quoted upper case, e.g. {@code "USER"}. */
    public static String table(String table) {
        return '"' + table.toUpperCase(Locale.ROOT) + '"';
    }

    // ---- access

    public static Connection connection(Session session) throws ServerException {
        return session.connection();
    }

    public static int pageSize(Session session) {
        return session.businessObjectBatchSize();
    }

    public static boolean failOnFirst(Session session) {
        return session.batchFailOnFirst();
    }

    /**
     * Runs {@code SELECT ObjectId, <fields> FROM <table> [WHERE <where>] [ORDER BY <orderBy>]}; the
     * clauses are used as they are, the parameters are bound to their {@code ?}. Returns one map
     * per row from field name to value (keys as ObjectId, dates as java.util.Date).
     */
    public static List<Map<String, Object>> select(Session session, String table, Collection<String> fields,
            String where, String orderBy, Object... params) throws ServerException, BusinessObjectException {
        List<String> names = new ArrayList<String>();
        names.add("ObjectId");
        for (String name : fields) {
            String field = field(table, name);
            if (field == null) {
                throw new BusinessObjectException("Unknown field " + name + " of " + table);
            }
            if (!names.contains(field)) {
                names.add(field);
            }
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < names.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(names.get(i));
        }
        sql.append(" FROM ").append(table(table));
        if (where != null && !where.trim().isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        Map<String, Kind> columns = columns(table);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Object[] row : query(session, sql.toString(), params)) {
            Map<String, Object> values = new LinkedHashMap<String, Object>();
            for (int i = 0; i < names.size(); i++) {
                values.put(names.get(i), toValue(columns.get(names.get(i)), row[i]));
            }
            rows.add(values);
        }
        return rows;
    }

    /** Runs a query with bound parameters; one array of raw JDBC values per row. */
    public static List<Object[]> query(Session session, String sql, Object... params) throws ServerException {
        try {
            PreparedStatement statement = prepare(connection(session), sql, params);
            try {
                ResultSet rs = statement.executeQuery();
                int count = rs.getMetaData().getColumnCount();
                List<Object[]> rows = new ArrayList<Object[]>();
                while (rs.next()) {
                    Object[] row = new Object[count];
                    for (int i = 0; i < count; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                return rows;
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new ServerException("Query failed: " + sql + ": " + e.getMessage(), e);
        }
    }

    /** Runs an INSERT, UPDATE or DELETE with bound parameters; returns the update count. */
    public static int update(Session session, String sql, Object... params) throws ServerException {
        try {
            PreparedStatement statement = prepare(connection(session), sql, params);
            try {
                return statement.executeUpdate();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new ServerException("Update failed: " + sql + ": " + e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, toJdbc(params[i]));
        }
        return statement;
    }

    /** A field value as JDBC parameter: ObjectId as its integer key, dates as Timestamp. */
    private static Object toJdbc(Object value) {
        if (value instanceof ObjectId) {
            return Integer.valueOf(value.toString());
        } else if (value instanceof java.util.Date && !(value instanceof Timestamp)) {
            return new Timestamp(((java.util.Date) value).getTime());
        }
        return value;
    }

    /** A JDBC value as field value of the given kind. */
    private static Object toValue(Kind kind, Object value) {
        if (value == null) {
            return null;
        }
        switch (kind) {
        case KEY:
            return new ObjectId(((Number) value).intValue());
        case INTEGER:
            return Integer.valueOf(((Number) value).intValue());
        case DATE:
            return new java.util.Date(((java.util.Date) value).getTime());
        default:
            return value;
        }
    }

    // ---- projects and XML

    /**
     * Where clause selecting the objects of a class that belong to a project; every {@code ?} is
     * the project's ObjectId (see {@link #repeat}). For "Resource": the resources its assignments
     * refer to.
     */
    public static String projectObjectsWhere(String table) {
        String activities = "SELECT ObjectId FROM " + table("Activity") + " WHERE ProjectObjectId = ?";
        if (table.equals("ActivityCodeAssignment")) {
            return "ActivityObjectId IN (" + activities + ")";
        } else if (table.equals("Relationship")) {
            return "PredecessorActivityObjectId IN (" + activities + ")";
        } else if (table.equals("UDFValue")) {
            return "ForeignObjectId = ? OR ForeignObjectId IN (" + activities + ") OR ForeignObjectId IN (SELECT ObjectId FROM "
                    + table("ResourceAssignment") + " WHERE ProjectObjectId = ?)";
        } else if (table.equals("Resource")) {
            return "ObjectId IN (SELECT ResourceObjectId FROM " + table("ResourceAssignment") + " WHERE ProjectObjectId = ?)";
        }
        return "ProjectObjectId = ?";
    }

    /** One parameter value for each {@code ?} of the clause. */
    public static Object[] repeat(Object value, String clause) {
        Object[] params = new Object[clause.length() - clause.replace("?", "").length()];
        Arrays.fill(params, value);
        return params;
    }

    /** The session id that holds the project's lock; null when the project is not locked. */
    public static String lockHolder(Session session, ObjectId projectObjectId) throws ServerException {
        List<Object[]> rows = query(session, "SELECT SessionId FROM " + table("ProjectLock") + " WHERE ProjectObjectId = ?",
                projectObjectId);
        return rows.isEmpty() ? null : (String) rows.get(0)[0];
    }

    /** The next free ObjectId: one more than the largest ObjectId of all business object tables. */
    public static int nextObjectId(Session session) throws ServerException {
        StringBuilder sql = new StringBuilder("SELECT MAX(M) FROM (");
        String union = "";
        for (Map.Entry<String, Map<String, Kind>> table : TABLES.entrySet()) {
            if (table.getValue().containsKey("ObjectId")) {
                sql.append(union).append("SELECT MAX(ObjectId) M FROM ").append(table(table.getKey()));
                union = " UNION ALL ";
            }
        }
        Object max = query(session, sql.append(") T").toString()).get(0)[0];
        return max == null ? 1 : ((Number) max).intValue() + 1;
    }

    /** A field value as XML text (dates as xs:dateTime in local time). */
    public static String toText(Kind kind, Object value) {
        if (kind == Kind.DATE) {
            java.util.Date date = (java.util.Date) value;
            return dateFormat(date.getTime() % 1000 != 0).format(date);
        }
        return value.toString();
    }

    /** XML text as a field value; empty text is null except for strings. */
    public static Object fromText(Kind kind, String text) throws ParseException {
        String trimmed = text.trim();
        if (kind == Kind.STRING) {
            return text;
        } else if (trimmed.isEmpty()) {
            return null;
        }
        switch (kind) {
        case KEY:
            return new ObjectId(Integer.parseInt(trimmed));
        case INTEGER:
            return Integer.valueOf(trimmed);
        case BOOLEAN:
            if (!trimmed.equals("true") && !trimmed.equals("false") && !trimmed.equals("1") && !trimmed.equals("0")) {
                throw new ParseException("Not a boolean: " + trimmed, 0);
            }
            return Boolean.valueOf(trimmed.equals("true") || trimmed.equals("1"));
        default:
            return dateFormat(trimmed.indexOf('.') > 0).parse(trimmed);
        }
    }

    private static SimpleDateFormat dateFormat(boolean millis) {
        SimpleDateFormat format = new SimpleDateFormat(millis ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "yyyy-MM-dd'T'HH:mm:ss");
        format.setLenient(false);
        return format;
    }
}
