package de.ixridex.tool.p6util.connection;

import com.primavera.LicenseException;
import com.primavera.ServerException;
import com.primavera.common.exceptions.InvalidCredentialsException;
import com.primavera.common.exceptions.UserAccountLockedException;
import com.primavera.integration.client.ClientException;
import com.primavera.integration.client.RMIURL;
import com.primavera.integration.client.Session;
import com.primavera.integration.common.DatabaseInstance;
import com.primavera.integration.network.NetworkException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.dao.PermissionDeniedDataAccessException;
import org.springframework.util.ResourceUtils;

/**
 * Loads the database instances lazily into a case-insensitive map and logs in through the local
 * service URL. Checked P6 exceptions are turned into unchecked Spring data access exceptions.
 */
public class P6SessionSourceImpl implements P6SessionSource {

    private static final Logger LOG = Logger.getLogger(P6SessionSourceImpl.class);

    /** Name of default path. */
    private static final String DEFAULT_BOOTSTRAP_HOME_PATH = ".";
    /** Path to direct access of P6 = not RMI */
    private static final String LOCAL_SERVICE_URL = RMIURL.getRmiUrl(0);

    /**
     * Indicating the path which to search for BREBootstrap.xml.
     */
    private String bootstrapHomePath;

    /**
     * A Map containing all valid instances on the current system in the following form:
     * <ul>
     * <li>key: name of the database instance as String</li>
     * <li>value: the DatabaseInstance object.</li>
     * </ul>
     */
    private Map<String, DatabaseInstance> dbInstanceMap = new ContextInsensitiveInstanceMap();

    /**
     * {@inheritDoc}
     * 
     * <p>
     * Get all of the configured database instances in an array. The instances are provided within the BREBootstrap.xml in the path
     * which is defined by {@link #getBootstrapHomePath()}. If no path is set, the default path (".") is used.
     */
    @Override
    public void loadAvailableDatabaseInstances() {
        LOG.info("Try to load existing database instances.");
        // Without a path, the working directory "." is used. Setting the path also sets
        // primavera.bootstrap.home, which happens before the instances are read.
        if (null == bootstrapHomePath) {
            setBootstrapHomePath(DEFAULT_BOOTSTRAP_HOME_PATH);
        }

        // Each checked P6 failure becomes an unchecked DataAccessResourceFailureException that
        // keeps the original as its cause.
        try {
            loadInstancesIntoMap();
            LOG.info("There are " + dbInstanceMap.size() + " database instances loaded.");
        } catch (ServerException e) {
            LOG.error("While Loading the existing database instances a server exception occured.", e);
            throw new DataAccessResourceFailureException("Database instances could not be loaded because of server exception.", e);
        } catch (NetworkException e) {
            LOG.error("While Loading the existing database instances a network exception occured.", e);
            throw new DataAccessResourceFailureException("Database instances could not be loaded because of network exception.", e);
        } catch (ClientException e) {
            LOG.error("While Loading the existing database instances a client exception occured.", e);
            throw new DataAccessResourceFailureException("Database instances could not be loaded because of client exception.", e);
        }
    }

    /**
     * Loads all database instances into the dbInstanceMap. The current contents will be removed by this method.
     * 
     * @throws ClientException
     *             the client exception while getting the {@link DatabaseInstance} from server
     * @throws NetworkException
     *             while trying to communicate with server
     * @throws ServerException
     *             thrown by the server
     */
    private void loadInstancesIntoMap() throws ServerException, NetworkException, ClientException {

        // Instances are fetched before the lock and before clear, so a failing fetch leaves the
        // previous map contents untouched.
        final DatabaseInstance[] dbInstances = doGetDatabaseInstancesFromSessionClass();
        // Clearing and refilling happen under the map's own monitor, so two loads do not
        // interleave their entries.
        synchronized (dbInstanceMap) {
            dbInstanceMap.clear();
            for (final DatabaseInstance databaseInstance : dbInstances) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Add database instance '" + databaseInstance.getDatabaseName() + "'.");
                }
                // With the default ContextInsensitiveInstanceMap, names are lower-cased; of two
                // instances whose names differ only in case, the later one is kept.
                dbInstanceMap.put(databaseInstance.getDatabaseName(), databaseInstance);
            }
        }

    }

    /**
     * Use this method to get all database instances instead of calling {@link Session#getDatabaseInstances(String)} directly. The call
     * of this method can be overridden, for instance in tests.
     * 
     * @return List of all database instances
     * @throws ClientException
     *             the client exception while getting the {@link DatabaseInstance} from server
     * @throws NetworkException
     *             while trying to communicate with server
     * @throws ServerException
     *             thrown by the server
     */
    protected DatabaseInstance[] doGetDatabaseInstancesFromSessionClass() throws ServerException, NetworkException, ClientException {
        // Uses the same local service URL as login, so the listed instances and the sessions come
        // from the same service.
        return Session.getDatabaseInstances(LOCAL_SERVICE_URL);
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * Returns the {@link DatabaseInstance} with the given name.
     * </p>
     * <p>
     * If the instance map is empty, all available database instances will be loaded.<br />
     * If there isn't such an instance it will be logged a error and a exception is thrown as there is no functional task which can
     * succeed after this step.
     * </p>
     * 
     * @return the database instance
     */
    @Override
    public synchronized DatabaseInstance getDbInstance(final String dbInstanceName) {
        // Callers are serialized, so no lookup runs while another call reloads the map.
        // Loading only happens while the map is empty. An instance added to the bootstrap file
        // later is not seen while the map holds entries, and a bootstrap that lists no instance is
        // reread on every call.
        if (requiresLoadingOfDbInstances()) {
            loadAvailableDatabaseInstances();
        }

        // The match follows the map's own key handling; with the default map, case is ignored.
        if (!dbInstanceMap.containsKey(dbInstanceName)) {

            LOG.error(new StringBuilder().append("A database instance with name '").append(dbInstanceName)
                    .append("' could not be found.").append(" Please check the P6 configuration which is related to the "
                            + "BREBootstrap.xml")
                    .append(" in directory '").append(getBootstrapHomePath()).append("'. Following instances are available:")
                    .toString());
            // Every loaded name and URL is logged before the exception, to show which names would
            // match.
            for (final DatabaseInstance dbInstance : dbInstanceMap.values()) {
                LOG.error("Available Instance: '" + dbInstance.getDatabaseName() + "', URL: " + dbInstance.getDatabaseUrl());
            }

            throw new DataAccessResourceFailureException("A database instance with name '" + dbInstanceName + "' could not be found.");
        }
        return dbInstanceMap.get(dbInstanceName);
    }

    /**
     * Returns a flag whether loading of database instances is necessary or not.
     * 
     * @return true is wanted, otherwise false
     */
    protected boolean requiresLoadingOfDbInstances() {
        return null != dbInstanceMap && dbInstanceMap.isEmpty();
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * Create a session and return it.
     * </p>
     * <p>
     * This method is responsible for establishing a connection to the P6 database with required user authentication. It is
     * in all cases in the responsibility of the user of this session to logout the session and further on to release all resources.
     * </p>
     * 
     */
    @Override
    public Session createSession(final DatabaseInstance dbInstance, final String username, final String password) {

        // The password is not logged here; only the user name, instance name and URL are.
        LOG.info("Connect user " + username + " to database instance " + dbInstance.getDatabaseName() + " with url "
                + dbInstance.getDatabaseUrl());

        // Credential, lock and license failures become PermissionDeniedDataAccessException.
        // Server, network and client failures become DataAccessResourceFailureException.
        try {
            final Session newSession = doCreateSessionBySessionClass(dbInstance, username, password);

            LOG.info(String.format("Connection for user [%s] with user id [%s] successfully established with session id: [%s]",
                    newSession.getUserName(), newSession.getUserObjectId(), newSession.getUSessionId()));
            return newSession;

        } catch (InvalidCredentialsException e) {
            LOG.error("Authentication failed for user " + username + ". The credentials are incorrect for the instance "
                    + dbInstance.getDatabaseName());
            throw new PermissionDeniedDataAccessException("The connection credentials are invalid.", e);
        } catch (UserAccountLockedException e) {
            LOG.error(String.format("User account of [%s] is locked due to too many failed login attempts", username));
            throw new PermissionDeniedDataAccessException("User account is locked.", e);
        } catch (LicenseException e) {
            LOG.error(String.format("User [%s] can't login due to missing license.", username));
            throw new PermissionDeniedDataAccessException("User can't login due to missing license.", e);
        } catch (ServerException e) {
            LOG.error("A server exception occured while logging into the database. Connection could not be established.", e);
            throw new DataAccessResourceFailureException("While logging into the database a server exception occured.", e);
        } catch (NetworkException e) {
            LOG.error("A network connection occured while logging into the database. Connection could not be established.", e);
            throw new DataAccessResourceFailureException("While logging into the database a network connection occured.", e);
        } catch (ClientException e) {
            LOG.error("A client exception occured while logging into the database. Connection could not be established.", e);
            throw new DataAccessResourceFailureException("While logging into the database a client exception occured.", e);
        }

    }

    /**
     * Creates a new session with given input parameters.
     * 
     * @param dbInstance
     *            the DatabaseInstance to use
     * @param username
     *            the username of the user who should login
     * @param password
     *            the login credential of the user
     * @return the new session
     * @throws ClientException
     *             the client exception while login
     * @throws NetworkException
     *             while trying to communicate with server
     * @throws ServerException
     *             thrown by the server
     */
    protected Session doCreateSessionBySessionClass(final DatabaseInstance dbInstance, final String username, final String password)
            throws ServerException, NetworkException, ClientException {
        // Login uses the instance's database id, not its name.
        return Session.login(LOCAL_SERVICE_URL, dbInstance.getDatabaseId(), username, password);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public String getBootstrapHomePath() {
        return bootstrapHomePath;
    }

    /**
     * {@inheritDoc}
     * 
     * <p>Uses {@link ResourceUtils#getFile(String)} to get a full path to the given path and sets it as bootstrapHomePath.
     * By setting the bootstrap path the java system property primavera.bootstrap.home is set to this value.
     * @param bootstrapHomePath
     *            the bootstrapHomePath to set
     */
    @Override
    public void setBootstrapHomePath(final String bootstrapHomePath) {
        try {
            // Spring resolves "classpath:" and URL locations and turns a plain path into a File
            // without checking that it exists. Example: "." becomes the absolute path of the
            // working directory. When a location cannot be resolved to a file, the given string is
            // kept as is.
            final File bootstrapDirectory = ResourceUtils.getFile(bootstrapHomePath);
            this.bootstrapHomePath = bootstrapDirectory.getAbsolutePath();
        } catch (FileNotFoundException e) {
            LOG.error(String.format("The given directory name [%s] of the bootstrap home does not exist.", bootstrapHomePath));
            this.bootstrapHomePath = bootstrapHomePath;
        }
        // The system property receives the resolved path when resolution works. It is JVM-wide, so
        // it applies to every session source in the process.
        LOG.info(String.format("Bootstrap Homepath is set to [%s]", this.bootstrapHomePath));

        // Sets a JVM-wide system property.
        System.setProperty("primavera.bootstrap.home", this.bootstrapHomePath);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public Map<String, DatabaseInstance> getDbInstanceMap() {
        return dbInstanceMap;
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * If anything else except
     * <ul>
     * <li>a Map which uses its context sensitive methods in the case sensitive manner,</li>
     * <li>or Map which use a ContextInsensitiveInstanceMap</li>
     * </ul>
     * is used, it may not return the correct DatabaseInstance. Due to the usage of that map the
     * {@link #loadAvailableDatabaseInstances()} method is responsible for clearing this map instance and adding all correct items.
     * 
     * @throws IllegalArgumentException
     *             if a null argument is given
     */
    @Override
    public void setDbInstanceMap(final Map<String, DatabaseInstance> dbInstanceMap) {
        if (null == dbInstanceMap) {
            throw new IllegalArgumentException("The map for the database instances must not be null. Please check " + "injection.");
        }
        // Replacing the map drops the instances loaded so far. If the new map is empty, the next
        // getDbInstance fills it; if it already holds entries, they are used without loading.
        this.dbInstanceMap = dbInstanceMap;
    }

}
