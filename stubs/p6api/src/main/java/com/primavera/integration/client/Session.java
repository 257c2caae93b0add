// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client;

import com.primavera.ServerException;
import com.primavera.common.exceptions.InvalidCredentialsException;
import com.primavera.common.value.ObjectId;
import com.primavera.integration.common.DatabaseInstance;
import com.primavera.integration.network.NetworkException;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A user's session on one database instance. The instances are listed in BREBootstrap.xml in the
 * directory named by the system property {@code primavera.bootstrap.home}, e.g.
 *
 * <pre>
 * &lt;BREBootstrap&gt;
 *   &lt;DatabaseInstance id="1" name="PMDB" url="jdbc:h2:mem:pmdb;DB_CLOSE_DELAY=-1"/&gt;
 * &lt;/BREBootstrap&gt;
 * </pre>
 *
 * A session holds one JDBC connection to the instance's H2 database.
 */
public class Session {

    /** System property naming the directory of BREBootstrap.xml. */
    private static final String BOOTSTRAP_HOME = "primavera.bootstrap.home";

    private static final String BOOTSTRAP_FILE = "BREBootstrap.xml";

    private final DatabaseInstance instance;
    private final String userName;
    private ObjectId userObjectId;
    private final String uSessionId = UUID.randomUUID().toString();
    private Connection connection;
    private boolean batchFailOnFirst = true;
    private int businessObjectBatchSize = 1000;

    private Session(DatabaseInstance instance, Connection connection, String userName) {
        this.instance = instance;
        this.connection = connection;
        this.userName = userName;
    }

    /** The instances configured in BREBootstrap.xml; the service URL is not used (local access only). */
    public static DatabaseInstance[] getDatabaseInstances(String serviceUrl)
            throws ServerException, NetworkException, ClientException {
        String home = System.getProperty(BOOTSTRAP_HOME);
        if (home == null) {
            throw new ClientException("System property " + BOOTSTRAP_HOME + " is not set");
        }
        File file = new File(home, BOOTSTRAP_FILE);
        if (!file.isFile()) {
            throw new ClientException("Missing " + file.getAbsolutePath());
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            NodeList nodes = factory.newDocumentBuilder().parse(file).getElementsByTagName("DatabaseInstance");
            List<DatabaseInstance> instances = new ArrayList<DatabaseInstance>();
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                instances.add(new DatabaseInstance(e.getAttribute("id"), e.getAttribute("name"), e.getAttribute("url")));
            }
            return instances.toArray(new DatabaseInstance[instances.size()]);
        } catch (Exception e) {
            throw new ClientException("Cannot read " + file.getAbsolutePath() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Opens the instance's database, creates missing tables and checks name and password against
     * table User.
     *
     * @throws InvalidCredentialsException for an unknown user or a wrong password
     */
    public static Session login(String serviceUrl, String databaseId, String userName, String password)
            throws ServerException, NetworkException, ClientException {
        DatabaseInstance instance = null;
        for (DatabaseInstance candidate : getDatabaseInstances(serviceUrl)) {
            if (candidate.getDatabaseId().equals(databaseId)) {
                instance = candidate;
            }
        }
        if (instance == null) {
            throw new ClientException("Unknown database instance " + databaseId);
        }
        Connection connection;
        try {
            connection = DriverManager.getConnection(instance.getDatabaseUrl());
        } catch (SQLException e) {
            throw new ServerException("Cannot open database " + instance.getDatabaseUrl() + ": " + e.getMessage(), e);
        }
        Session session = new Session(instance, connection, userName);
        try {
            Storage.createTables(connection);
            List<Object[]> users = Storage.query(session, "SELECT ObjectId, Password FROM " + Storage.table("User")
                    + " WHERE Name = ?", userName);
            if (users.size() != 1 || password == null || !password.equals(users.get(0)[1])) {
                throw new InvalidCredentialsException("Invalid user name or password for " + userName);
            }
            session.userObjectId = new ObjectId(((Number) users.get(0)[0]).intValue());
            return session;
        } catch (SQLException e) {
            session.logout();
            throw new ServerException("Cannot create tables: " + e.getMessage(), e);
        } catch (ServerException e) {
            session.logout();
            throw e;
        }
    }

    /** Releases the project locks of this session and closes its connection; does nothing the second time. */
    public synchronized void logout() {
        if (connection == null) {
            return;
        }
        try {
            Storage.update(this, "DELETE FROM " + Storage.table("ProjectLock") + " WHERE SessionId = ?", uSessionId);
        } catch (ServerException e) {
            // the connection is closed below anyway
        }
        try {
            connection.close();
        } catch (SQLException e) {
            // nothing left to release
        }
        connection = null;
    }

    public synchronized boolean isValid() throws NetworkException {
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            throw new NetworkException("Cannot check the connection: " + e.getMessage(), e);
        }
    }

    synchronized Connection connection() throws ServerException {
        if (connection == null) {
            throw new ServerException("Session of " + userName + " has been logged out");
        }
        return connection;
    }

    int businessObjectBatchSize() {
        return businessObjectBatchSize;
    }

    boolean batchFailOnFirst() {
        return batchFailOnFirst;
    }

    /**
     * Whether an XML import stops at the first object it cannot store (true, the default: nothing
     * is stored) or stores the others and then reports all failures in a BatchException.
     */
    public void setBatchFailOnFirstFlag(boolean batchFailOnFirst) {
        this.batchFailOnFirst = batchFailOnFirst;
    }

    /** Page size reported by the iterators of this session's queries. */
    public void setBusinessObjectBatchSize(int size) throws ClientException {
        if (size < 1) {
            throw new ClientException("Batch size must be at least 1, was " + size);
        }
        this.businessObjectBatchSize = size;
    }

    public String getUserName() {
        return userName;
    }

    public ObjectId getUserObjectId() {
        return userObjectId;
    }

    public String getUSessionId() {
        return uSessionId;
    }

    public String getDatabaseName() {
        return instance.getDatabaseName();
    }

    public String getDatabaseUrl() {
        return instance.getDatabaseUrl();
    }
}
