package de.ixridex.tool.p6util.connection;

import com.primavera.integration.client.Session;

import org.apache.commons.configuration.Configuration;

/**
 * Interface of a Session Factory. Delegates to {@link P6SessionSource} the search of a database instance and returns a P6 session.
 * 
 */
public interface P6SessionFactory {

    /** The prefix for all connection configs. */
    String CONFIG_PREFIX_CONNECTION = "p6.connection";
    /** The name for database instance config. */
    String CONFIG_NAME_DB_INSTANCE = "database_instance_name";
    /** The name for username config. */
    String CONFIG_NAME_USERNAME = "username";
    /** The name for password config. */
    String CONFIG_NAME_PASSWORD = "password";
    /** The name for password module config. */
    String CONFIG_NAME_PASSWORD_MODULE = "password_module";
    /** The name for batch exit on first error config. */
    String CONFIG_NAME_BATCH_EXIT = "batch.exit_on_first_error";
    /** The name for batch size config. */
    String CONFIG_NAME_BATCH_SIZE = "batch.size";

    /**
     * Returns a session with the database server. If there is a connection which has not been disconnected yet the stored
     * session will be used. If there is a new session to be established all configured session properties will be set to the session.
     * It is in the responsibility of the user of this session to logout the session by using
     * {@link de.ixridex.tool.p6util.connection.P6SessionFactory#disconnect(String)}.
     * 
     * @param name
     *            the name/identifier of session to retrieve
     * @return the logged in session object
     */
    Session getSession(final String name);

    /**
     * Returns a session with the database server and the specified configuration. In this case a single session configuration
     * is used for that connection. So all other properties which are set globally aren't used. If there is a connection which has not
     * been disconnected yet the stored session will be used. If there is a new session to be established all configured session
     * properties will be set to the session. It is in the responsibility of the user of this session to logout the session by using
     * {@link P6SessionFactory#disconnect(String)}.
     * 
     * @param name
     *            the name/identifier of session to retrieve
     * @param sessionConfiguration
     *            a configuration for a session which could hold necessary information for establish that session
     * @return the logged in session object
     */
    Session getSession(final String name, final Configuration sessionConfiguration);

    /**
     * Logs out a single session by name.
     * 
     * @param name
     *            the name of the session to logout.
     */
    void disconnect(String name);

    /**
     * Disconnects all established sessions.
     */
    void disconnectAll();

}
