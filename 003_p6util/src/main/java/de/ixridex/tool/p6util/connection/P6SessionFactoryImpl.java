package de.ixridex.tool.p6util.connection;

import com.primavera.integration.client.ClientException;
import com.primavera.integration.client.Session;
import com.primavera.integration.common.DatabaseInstance;
import com.primavera.integration.network.NetworkException;

import de.ixridex.common.ConfigurationPasswordExtractor;
import de.ixridex.common.DefaultConfigurationPasswordExtractor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;

/**
 * Creates a session on given database instance and logs in with given password or extracts the password via a given password module.
 * Handles multiple sessions. After usage the session has to be logged out.<br />
 * <br />
 * <b>Hint:</b> This class is responsible for
 * <ul>
 * <li>establishing a session,</li>
 * <li>delegating the search of a DatabaseInstance to the {@link P6SessionSource} which does all necessary work,</li>
 * <li>disconnecting the session,</li>
 * <li>writing all necessary information to the logfile.</li>
 * </ul>
 * It is in the responsibility of the user of a session to logout the session by using {@link #disconnect(String)}.
 * 
 * 
 */
public class P6SessionFactoryImpl implements P6SessionFactory, Serializable {

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 2361207115863070968L;

    private static final Logger LOG = Logger.getLogger(P6SessionFactoryImpl.class);

    /**
     * Injectable instance. If no instance is injected a default instance will be used.
     */
    private transient P6SessionSource sessionSource = new P6SessionSourceImpl();

    /** Default value if batch exit on first error config is missing. */
    private static final Boolean DEFAULT_BATCH_EXIT = Boolean.TRUE;

    /** Injectable instance. If no instance is injected a default instance will be used. */
    private transient ConfigurationPasswordExtractor passwordExtractor = new DefaultConfigurationPasswordExtractor();

    /** Injectable instance. If no instance is injected a default instance will be used. */
    private transient Configuration sessionsConfiguration = new BaseConfiguration();

    /** Holds all connected sessions. This cache is responsible for re-using sessions which are still valid. */
    private final transient Map<String, Session> connectedSessions = new HashMap<String, Session>();

    /**
     * {@inheritDoc}
     * 
     * <p>
     * Prepares the connection information which are relevant for establishing a connection and delegates these information to the
     * {@link P6SessionSource} to establish a session which is returned afterwards. The wanted connection information are taken from
     * the injected property {@link #getSessionsConfiguration()}.
     * </p>
     * 
     */
    @Override
    public Session getSession(final String sessionName) {
        // Either keeps a valid cached session for the name or replaces it, so the get below
        // returns the session cached for this name. Throws IllegalStateException when no
        // "p6.connection" settings exist for the name.
        initializeSession(sessionName);
        return getConnectedSessions().get(sessionName);
    }

    /**
     * The given configuration is merged into the shared sessionsConfiguration and stays in effect
     * for later calls under any name. It only matters when a session is created, since a valid
     * cached session for the name is returned unchanged.
     */
    @Override
    public Session getSession(String sessionName, Configuration sessionConfiguration) {
        overrideConfiguration(sessionConfiguration);
        return getSession(sessionName);
    }

    /**
     * Overrides the existing configuration by the given session configuration. Only the content of the given session configuration will
     * be used. It is assumed, that the session configuration is part of the package configuration. So only values which are important
     * will be taken into account.
     * 
     * @param sessionConfiguration
     *            the new session configuration
     * 
     * @throws ClassCastException
     *             if it is not a instance of type {@link AbstractConfiguration}
     */
    private void overrideConfiguration(final Configuration sessionConfiguration) {
        // copy is only available on AbstractConfiguration, so any other Configuration is refused
        // before anything is changed. copy replaces values of keys present in both configurations
        // and keeps all other keys.
        if (!(sessionsConfiguration instanceof AbstractConfiguration)) {
            throw new ClassCastException("The sessions configuration has to be of type AbstractConfiguration.");
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Copy passed configuration to existing sessionsConfiguration.");
        }
        // Locking on the configuration object keeps two concurrent copies into it from
        // interleaving.
        synchronized (sessionsConfiguration) {
            ((AbstractConfiguration) sessionsConfiguration).copy(sessionConfiguration);
        }

    }

    /**
     * Creates a new session if there isn't a connected session or if the connected session is invalid.
     * 
     * @param sessionName
     *            the name of the session
     */
    protected void initializeSession(final String sessionName) {
        // Order matters. isNoSessionAvailable runs first, so checkInvalidConnectedSession only
        // sees names that are cached. If the validity check hits a NetworkException, the old
        // session has already been removed and logged out, and a new one is created here.
        if (isNoSessionAvailable(sessionName) || checkInvalidConnectedSession(sessionName)) {
            LOG.debug("Session is not connected yet or is not valid. So it has to be created.");
            final Configuration singleSessionConfig = getSingleSessionConfiguration(sessionName);
            // The instance name comes from database_instance_name in the session settings. An
            // unknown name makes getDbInstance throw DataAccessResourceFailureException, and
            // nothing is cached.
            final DatabaseInstance dbInstance = sessionSource.getDbInstance(singleSessionConfig
                    .getString(CONFIG_NAME_DB_INSTANCE));
            final String password = passwordExtractor.extractPassword(singleSessionConfig);
            final Session newSession = sessionSource.createSession(dbInstance, singleSessionConfig.getString(CONFIG_NAME_USERNAME),
                    password);
            // Batch settings are applied before the session is cached, so every cached session
            // carries them.
            configureSession(newSession, singleSessionConfig);
            getConnectedSessions().put(sessionName, newSession);

        }
    }

    /**
     * Evaluates the corresponding configuration to the given session name. If the name is the default session name the whole
     * configuration is returned. Otherwise the subset for the given name is used. This session configuration is used for creating
     * sessions.
     * 
     * @param sessionName
     *            the name of the session for which a configuration is needed
     * 
     * @return the configuration for the session creation
     * 
     * @throws IllegalStateException
     *             is thrown, if there is no valid connection configuration with configuration prefix for the session creation
     */
    protected Configuration getSingleSessionConfiguration(final String sessionName) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Get the session configuration with name '" + sessionName + "'.");
        }
        Configuration connectionConfig = sessionsConfiguration;
        // Example: for session name "reporting" the user name is read from
        // "reporting.p6.connection.username", and for the default name from
        // "p6.connection.username".
        if (!P6SessionConsumer.DEFAULT_SESSION_NAME.equals(sessionName)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Get the session configuration subset for '" + sessionName + "'.");
            }
            connectionConfig = sessionsConfiguration.subset(sessionName);
        }

        // subset strips the prefix, so the result is read with the bare keys "username",
        // "password", "database_instance_name" and "batch.size". A prefix with no keys yields an
        // empty configuration, which the check below rejects.
        final Configuration singleSessionConfig = connectionConfig.subset(CONFIG_PREFIX_CONNECTION);
        if (null == singleSessionConfig || singleSessionConfig.isEmpty()) {
            throw new IllegalStateException("There is no session configuration available. Please check your configuration with "
                    + "prefix '" + CONFIG_PREFIX_CONNECTION + "'.");
        }
        return singleSessionConfig;
    }

    /**
     * Returns whether there exists any connected session for the given name.
     * 
     * @param sessionName
     *            the name of the session
     * @return true if there isn't a connected session, otherwise false
     */
    protected boolean isNoSessionAvailable(final String sessionName) {
        // connectedSessions is transient, so it is null after deserialization; such an instance
        // cannot create or reuse sessions.
        if (null == getConnectedSessions()) {
            throw new IllegalStateException("The P6 session could not be restored. Please restart the application.");
        }
        return getConnectedSessions().isEmpty() || !getConnectedSessions().containsKey(sessionName);
    }

    /**
     * <p>
     * Returns whether the given name refers to an already connected session which is invalid.
     * </p>
     * <p>
     * If the validity check fails because of a network problem, the session is removed and logged out.
     * 
     * @param sessionName
     *            the name of the session
     * @return true if the given name refers to an already connected session which is invalid, otherwise false.
     * 
     */
    protected boolean checkInvalidConnectedSession(final String sessionName) {
        try {
            // Precondition: a session is cached under the name. isValid talks to the server and
            // can throw NetworkException.
            return !getConnectedSessions().get(sessionName).isValid();
        } catch (NetworkException e) {
            LOG.warn("Session couldn't be checked for validity because of NetworkException. Session will be disconnected.");
            // The session is removed before logout, so even if logout throws, the name is no
            // longer cached.
            final Session deadSession = getConnectedSessions().remove(sessionName);
            deadSession.logout();
            return true;
        }

    }
    /**
     * Configures the given session with the configuration according to the session definition.
     * 
     * @param session
     *            the session which should be configured
     * @param sessionConfig
     *            the configuration
     */
    protected void configureSession(final Session session, final Configuration sessionConfig) {
        // When batch.exit_on_first_error is missing, the session stops a batch on the first error.
        // A value that cannot be converted to boolean makes getBoolean throw ConversionException.
        session.setBatchFailOnFirstFlag(sessionConfig.getBoolean(CONFIG_NAME_BATCH_EXIT, DEFAULT_BATCH_EXIT).booleanValue());

        try {
            // A missing batch.size means 1024 business objects per batch. A size the session
            // rejects with ClientException is only logged, and session creation still succeeds.
            session.setBusinessObjectBatchSize(sessionConfig.getInt(CONFIG_NAME_BATCH_SIZE, 1024));
        } catch (ClientException e) {
            LOG.warn("The new batch size was wrong and could not be set. The default batch size will be used.");
        }

    }

    /**
     * {@inheritDoc}
     * 
     * Closes the connection to the database instance specified by the given name.
     */
    @Override
    public void disconnect(final String sessionName) {
        // For a name that is not cached, only a warning is logged, so a second disconnect for the
        // same name does nothing else.
        if (getConnectedSessions().containsKey(sessionName)) {
            final Session sessionToDisconnect = getConnectedSessions().remove(sessionName);
            doDisconnect(sessionToDisconnect);
        } else {
            LOG.warn(new StringBuilder().append("Session with name '").append(sessionName)
                    .append("' seems not to be connected anymore. So").append(" disconnecting is not neccessary.").toString());
        }

    }

    /**
     * Logs out the given session from the database instance.
     * 
     * @param session
     *            the session to logout
     */
    private void doDisconnect(final Session session) {
        LOG.info("Disconnect user '" + session.getUserName() + "' from database instance '" + session.getDatabaseName()
                + "' with url '" + session.getDatabaseUrl() + "'");
        session.logout();
        LOG.info("Session successfully closed.");

    }

    @Override
    public void disconnectAll() {
        // Sessions are logged out while iterating and removed all at once afterwards. If one
        // logout throws, the map keeps every entry, including sessions already logged out.
        for (final Map.Entry<String, Session> sessionEntry : getConnectedSessions().entrySet()) {
            doDisconnect(sessionEntry.getValue());
        }
        getConnectedSessions().clear();
    }

    /**
     * Getter for password extractor.
     * 
     * @return the passwordExtractor the passwordExtractor to get
     */
    public ConfigurationPasswordExtractor getPasswordExtractor() {
        return passwordExtractor;
    }

    /**
     * Setter for password extractor.
     * 
     * @param passwordExtractor
     *            the passwordExtractor to set
     */
    public void setPasswordExtractor(final ConfigurationPasswordExtractor passwordExtractor) {
        if (null == passwordExtractor) {
            throw new IllegalArgumentException("It is not allowed to inject null as passwordExtractor. Please check configuration");
        }
        this.passwordExtractor = passwordExtractor;
    }

    /**
     * Getter for configuration.
     * 
     * @return the configuration to get
     */
    public Configuration getSessionsConfiguration() {
        return sessionsConfiguration;
    }

    /**
     * Setter for configuration.
     * 
     * @param sessionsConfiguration
     *            the configuration to set
     */
    public void setSessionsConfiguration(final Configuration sessionsConfiguration) {
        if (null == sessionsConfiguration) {
            throw new IllegalArgumentException("It is not allowed to inject null as sessionsConfiguration. Please "
                    + "check configuration.");
        }
        this.sessionsConfiguration = sessionsConfiguration;
    }

    /**
     * Getter for home path of the BREBootstrap.xml
     * 
     * @return the bootstrapHomePath
     */
    public String getBootstrapHomePath() {
        return sessionSource.getBootstrapHomePath();
    }

    /**
     * Setter for home path of the BREBootstrap.xml
     * 
     * @param bootstrapHomePath
     *            the bootstrapHomePath to set
     */
    public void setBootstrapHomePath(final String bootstrapHomePath) {
        sessionSource.setBootstrapHomePath(bootstrapHomePath);
    }

    /**
     * Getter for instance map.
     * 
     * @return the instanceMap
     */
    public Map<String, DatabaseInstance> getDbInstanceMap() {
        return sessionSource.getDbInstanceMap();
    }

    /**
     * Setter for instance map.
     * 
     * @param dbInstanceMap
     *            the map which contains all valid instances
     */
    public void setDbInstanceMap(final Map<String, DatabaseInstance> dbInstanceMap) {
        sessionSource.setDbInstanceMap(dbInstanceMap);
    }

    /**
     * Getter for list of connected sessions.
     * 
     * @return the connectedSessions
     */
    protected Map<String, Session> getConnectedSessions() {
        return connectedSessions;
    }

    /**
     * Getter for session source.<br />
     * Modifying the session source from outside could easily mess up the internal state.
     * 
     * @return the sessionSource
     */
    public P6SessionSource getSessionSource() {
        return sessionSource;
    }

    /**
     * Setter for session source.
     * 
     * @param sessionSource
     *            the sessionSource to set
     */
    public void setSessionSource(final P6SessionSource sessionSource) {
        // The bootstrap path and the instance map belong to the source, so values set through this
        // factory before replacing the source are not carried over.
        this.sessionSource = sessionSource;
    }

}
