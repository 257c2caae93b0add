package de.ixridex.tool.p6util.connection;

/**
 * A session name equal to DEFAULT_SESSION_NAME makes P6SessionFactoryImpl read the connection
 * settings from the top level of its configuration rather than from a subset named after the
 * session.
 */
public interface P6SessionConsumer {

    /**
     * Defines the default session name. It is an empty string.
     */
    String DEFAULT_SESSION_NAME = "";

    /**
     * Set the single session factory which the {@link P6SessionConsumer} should use.
     * 
     * @param sessionFactory
     *            the concrete implementation of the session factory
     */
    void setSessionFactory(P6SessionFactory sessionFactory);

    /**
     * Set the name of the wanted session. Default session name is the {@link #DEFAULT_SESSION_NAME}.
     * 
     * @param sessionName
     *            the name of the used session
     */
    void setSessionName(String sessionName);

}
