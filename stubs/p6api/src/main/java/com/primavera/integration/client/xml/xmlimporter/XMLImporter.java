// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.xml.xmlimporter;

import com.primavera.BatchException;
import com.primavera.PhoenixException;
import com.primavera.PrimaveraException;
import com.primavera.ServerException;
import com.primavera.bo.base.BONotFoundException;
import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.ClientException;
import com.primavera.integration.client.Session;
import com.primavera.integration.client.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Imports the first Project of a file in the stand-in's XML format (see XMLExporter), with its
 * objects and the Resources of the file, in one transaction. Imported objects get new ObjectIds;
 * keys between objects of the file are translated to the new ones, other keys are kept. A Resource
 * whose Id already exists is not imported again, references go to the existing one.
 */
public class XMLImporter {

    /** Serializes the imports of this JVM, so that new ObjectIds do not collide. */
    private static final Object IMPORT_LOCK = new Object();

    /** Classes whose keys are translated, longest name first (see {@link #referencedClass}). */
    private static final List<String> TRANSLATED = Arrays.asList("ResourceAssignment", "Activity", "Resource", "Project");

    private final Session session;

    private String logFile;

    private ImportOption defaultProjectImportOption = ImportOption.CREATE_NEW;

    private List<String> log;

    public XMLImporter(Session session) {
        this.session = session;
    }

    /** The file each import writes its log to (overwritten); none if not set. */
    public void setLogFile(String path) {
        this.logFile = path;
    }

    /** Recorded in the log; createNewProject and updateExistingProject decide what is done. */
    public void setDefaultProjectImportOption(ImportOption option) {
        this.defaultProjectImportOption = option;
    }

    /**
     * Imports the project of the file as a new project below the EPS.
     *
     * @throws BONotFoundException when the EPS does not exist
     */
    public void createNewProject(final ObjectId epsObjectId, String xmlFilePath) throws PrimaveraException {
        importFile("Import of " + xmlFilePath + " as new project below EPS " + epsObjectId, xmlFilePath, new Import() {
            public Map<Integer, List<Exception>> run(Element project, Map<String, Map<ObjectId, ObjectId>> keys)
                    throws PrimaveraException {
                if (Storage.query(session, "SELECT ObjectId FROM " + Storage.table("EPS") + " WHERE ObjectId = ?",
                        epsObjectId).isEmpty()) {
                    throw new BONotFoundException("EPS " + epsObjectId + " not found");
                }
                int next = Storage.nextObjectId(session);
                Map<String, Object> values = fields("Project", project);
                ObjectId projectObjectId = new ObjectId(next++);
                keys.get("Project").put((ObjectId) values.get("ObjectId"), projectObjectId);
                values.put("ObjectId", projectObjectId);
                values.put("ParentEPSObjectId", epsObjectId);
                insert("Project", values);
                log("Project " + values.get("Id") + " created with ObjectId " + projectObjectId);
                return importObjects(project, projectObjectId, keys, next);
            }
        });
    }

    /**
     * Imports the file into an existing project: its fields (except ObjectId and ParentEPSObjectId)
     * are updated from the file, its objects are replaced by those of the file.
     *
     * @throws PhoenixException when another session holds the project's lock
     */
    public void updateExistingProject(final ObjectId projectObjectId, String xmlFilePath) throws PrimaveraException {
        importFile("Import of " + xmlFilePath + " into project " + projectObjectId, xmlFilePath, new Import() {
            public Map<Integer, List<Exception>> run(Element project, Map<String, Map<ObjectId, ObjectId>> keys)
                    throws PrimaveraException {
                if (Storage.query(session, "SELECT ObjectId FROM " + Storage.table("Project") + " WHERE ObjectId = ?",
                        projectObjectId).isEmpty()) {
                    throw new BONotFoundException("Project " + projectObjectId + " not found");
                }
                String lockHolder = Storage.lockHolder(session, projectObjectId);
                if (lockHolder != null && !session.getUSessionId().equals(lockHolder)) {
                    throw new PhoenixException("Project " + projectObjectId + " is locked by another session");
                }
                Map<String, Object> values = fields("Project", project);
                keys.get("Project").put((ObjectId) values.remove("ObjectId"), projectObjectId);
                values.remove("ParentEPSObjectId");
                update("Project", values, projectObjectId);
                List<String> tables = new ArrayList<String>(Storage.PROJECT_OBJECTS);
                Collections.reverse(tables);
                for (String table : tables) {
                    String where = Storage.projectObjectsWhere(table);
                    int deleted = Storage.update(session, "DELETE FROM " + Storage.table(table) + " WHERE " + where,
                            Storage.repeat(projectObjectId, where));
                    log(table + ": " + deleted + " removed");
                }
                return importObjects(project, projectObjectId, keys, Storage.nextObjectId(session));
            }
        });
    }

    /** The work of one import, run in its transaction; returns the failures by index. */
    private interface Import {
        Map<Integer, List<Exception>> run(Element project, Map<String, Map<ObjectId, ObjectId>> keys) throws PrimaveraException;
    }

    /** Reads the file and runs the import in one transaction, with its log. */
    private void importFile(String description, String xmlFilePath, Import work) throws PrimaveraException {
        startLog(description);
        try {
            Element project = readProject(xmlFilePath);
            Map<Integer, List<Exception>> failures;
            synchronized (IMPORT_LOCK) {
                Connection connection = begin();
                try {
                    failures = work.run(project, newKeyMap());
                    commit(connection);
                } catch (PrimaveraException | RuntimeException e) {
                    rollback(connection);
                    throw e;
                }
            }
            throwFailures(failures);
            log("Finished");
        } catch (PrimaveraException e) {
            log("Failed: " + e.getMessage());
            throw e;
        } finally {
            writeLog();
        }
    }

    private static void throwFailures(Map<Integer, List<Exception>> failures) throws BatchException {
        if (!failures.isEmpty()) {
            throw new BatchException(failures.size() + " objects could not be imported, the others were", failures);
        }
    }

    /**
     * Stores the file's Resources and the project's objects, class by class. Returns the failures
     * by index of the object in that order (only when the session does not fail on the first).
     */
    private Map<Integer, List<Exception>> importObjects(Element project, ObjectId projectObjectId, Map<String, Map<ObjectId, ObjectId>> keys,
            int next) throws PrimaveraException {
        Map<Integer, List<Exception>> failures = new LinkedHashMap<Integer, List<Exception>>();
        int index = 0;
        int imported = 0;
        int reused = 0;
        for (Element resource : children((Element) project.getParentNode(), "Resource")) {
            Map<String, Object> values = fields("Resource", resource);
            List<Object[]> existing = Storage.query(session, "SELECT ObjectId FROM " + Storage.table("Resource")
                    + " WHERE Id = ?", values.get("Id"));
            ObjectId objectId;
            if (existing.isEmpty()) {
                objectId = new ObjectId(next++);
                if (store("Resource", values, objectId, index++, failures)) {
                    imported++;
                }
            } else {
                objectId = new ObjectId(((Number) existing.get(0)[0]).intValue());
                reused++;
            }
            keys.get("Resource").put((ObjectId) values.get("ObjectId"), objectId);
        }
        log("Resource: " + imported + " imported, " + reused + " already present");
        for (String table : Storage.PROJECT_OBJECTS) {
            imported = 0;
            for (Element object : children(project, table)) {
                Map<String, Object> values = fields(table, object);
                ObjectId objectId = new ObjectId(next++);
                for (Map.Entry<String, Object> value : values.entrySet()) {
                    if (value.getKey().endsWith("ObjectId") && !value.getKey().equals("ObjectId")) {
                        value.setValue(translate(value.getKey(), (ObjectId) value.getValue(), keys, projectObjectId));
                    }
                }
                Map<ObjectId, ObjectId> translated = keys.get(table);
                if (store(table, values, objectId, index++, failures)) {
                    imported++;
                    if (translated != null) {
                        translated.put((ObjectId) values.get("ObjectId"), objectId);
                    }
                }
            }
            log(table + ": " + imported + " imported");
        }
        return failures;
    }

    /** Inserts one object; a failure is thrown (fail on first) or recorded for the BatchException. */
    private boolean store(String table, Map<String, Object> values, ObjectId objectId, int index,
            Map<Integer, List<Exception>> failures) throws PrimaveraException {
        Map<String, Object> row = new LinkedHashMap<String, Object>(values);
        row.put("ObjectId", objectId);
        try {
            insert(table, row);
            return true;
        } catch (ServerException e) {
            if (Storage.failOnFirst(session)) {
                throw e;
            }
            log("Failed: " + table + " " + values.get("ObjectId") + ": " + e.getMessage());
            failures.put(Integer.valueOf(index), Collections.<Exception>singletonList(e));
            return false;
        }
    }

    /** The new key for a key of the file; keys of objects not in the file stay as they are. */
    private static ObjectId translate(String field, ObjectId key, Map<String, Map<ObjectId, ObjectId>> keys,
            ObjectId projectObjectId) {
        if (key == null) {
            return null;
        }
        if (field.equals("ForeignObjectId")) {
            for (String table : TRANSLATED) {
                if (keys.get(table).containsKey(key)) {
                    return keys.get(table).get(key);
                }
            }
            return key;
        }
        String table = referencedClass(field);
        if (table == null) {
            return key;
        }
        ObjectId translated = keys.get(table).get(key);
        if (translated == null && table.equals("Project")) {
            return projectObjectId;
        }
        return translated == null ? key : translated;
    }

    /** E.g. "PredecessorActivityObjectId": Activity; "OBSObjectId": null (not translated). */
    private static String referencedClass(String field) {
        String prefix = field.substring(0, field.length() - "ObjectId".length());
        for (String table : TRANSLATED) {
            if (prefix.endsWith(table)) {
                return table;
            }
        }
        return null;
    }

    private static Map<String, Map<ObjectId, ObjectId>> newKeyMap() {
        Map<String, Map<ObjectId, ObjectId>> keys = new HashMap<String, Map<ObjectId, ObjectId>>();
        for (String table : TRANSLATED) {
            keys.put(table, new HashMap<ObjectId, ObjectId>());
        }
        return keys;
    }

    // ---- XML

    private Element readProject(String xmlFilePath) throws ClientException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = factory.newDocumentBuilder().parse(new File(xmlFilePath)).getDocumentElement();
        } catch (Exception e) {
            throw new ClientException("Cannot read " + xmlFilePath + ": " + e.getMessage(), e);
        }
        if (!root.getTagName().equals("APIBusinessObjects")) {
            throw new ClientException("Root element of " + xmlFilePath + " is not APIBusinessObjects");
        }
        List<Element> projects = children(root, "Project");
        if (projects.isEmpty()) {
            throw new ClientException("No Project in " + xmlFilePath);
        }
        return projects.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> children = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
                children.add((Element) node);
            }
        }
        return children;
    }

    /** The field elements of an object element; other child elements must be objects of a project. */
    private static Map<String, Object> fields(String table, Element object) throws ClientException {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Node node = object.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) {
                continue;
            }
            String name = ((Element) node).getTagName();
            if (Storage.fields(table).contains(name)) {
                try {
                    values.put(name, Storage.fromText(Storage.kind(table, name), node.getTextContent()));
                } catch (Exception e) {
                    throw new ClientException("Bad value of " + table + "." + name + ": " + node.getTextContent(), e);
                }
            } else if (!(table.equals("Project") && Storage.PROJECT_OBJECTS.contains(name))) {
                throw new ClientException("Unexpected element " + name + " in " + table);
            }
        }
        return values;
    }

    // ---- SQL

    private void insert(String table, Map<String, Object> values) throws ServerException {
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String column : values.keySet()) {
            columns.append(columns.length() == 0 ? "" : ", ").append(column);
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        Storage.update(session, "INSERT INTO " + Storage.table(table) + " (" + columns + ") VALUES (" + marks + ")",
                values.values().toArray());
    }

    private void update(String table, Map<String, Object> values, ObjectId objectId) throws ServerException {
        if (values.isEmpty()) {
            return;
        }
        StringBuilder set = new StringBuilder();
        for (String column : values.keySet()) {
            set.append(set.length() == 0 ? "" : ", ").append(column).append(" = ?");
        }
        List<Object> params = new ArrayList<Object>(values.values());
        params.add(objectId);
        Storage.update(session, "UPDATE " + Storage.table(table) + " SET " + set + " WHERE ObjectId = ?", params.toArray());
    }

    private Connection begin() throws ServerException {
        Connection connection = Storage.connection(session);
        try {
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new ServerException("Cannot start a transaction: " + e.getMessage(), e);
        }
        return connection;
    }

    private static void commit(Connection connection) throws ServerException {
        try {
            connection.commit();
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new ServerException("Cannot commit the import: " + e.getMessage(), e);
        }
    }

    private static void rollback(Connection connection) {
        try {
            connection.rollback();
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            // the failure being thrown says more
        }
    }

    // ---- log

    private void startLog(String line) {
        log = new ArrayList<String>();
        log(line);
        log("Default project import option: " + defaultProjectImportOption);
    }

    private void log(String line) {
        log.add(new java.util.Date() + " " + line);
    }

    /** Writes the log file, if one is set; the log is informational, so a failure to write it is ignored. */
    private void writeLog() {
        if (logFile == null) {
            return;
        }
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(logFile), StandardCharsets.UTF_8);
            try {
                for (String line : log) {
                    writer.write(line);
                    writer.write(System.lineSeparator());
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // see above
        }
    }
}
