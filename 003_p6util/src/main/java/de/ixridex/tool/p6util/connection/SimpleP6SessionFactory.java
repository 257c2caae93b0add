package de.ixridex.tool.p6util.connection;

import com.primavera.integration.client.Session;

import java.io.Serializable;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;

/**
 * Very simple session factory implementation which does not create any sessions on it's own.
 * 
 * It is assumed that the actual P6Session is already created.
 * 
 * It is also assumed that the connection is always valid.
 * 
 */
public class SimpleP6SessionFactory implements P6SessionFactory, Serializable {

    private static final Logger LOG = Logger.getLogger(SimpleP6SessionFactory.class);

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = -2486048699693858653L;

    /**
     * Transient, so the session is null after deserialization. getSession then returns null, and
     * disconnectAll only warns.
     */
    private transient Session session;

    /**
     * Constructor that takes an existing P6 Session in order to pass it on once a session is requested.
     * 
     * @param session
     *            the session to use.
     */
    public SimpleP6SessionFactory(Session session) {
        this.session = session;
    }

    @Override
    public Session getSession(String sessionName) {
        // The name is ignored, so every name gets the same session, which is null if the factory
        // was built with null.
        return session;
    }

    @Override
    public Session getSession(String sessionName, Configuration sessionConfiguration) {
        // The configuration is ignored because this factory never creates sessions.
        return getSession(sessionName);
    }

    @Override
    public void disconnect(String sessionName) {
        // Any name logs out the single shared session, which ends it for every caller.
        disconnectAll();
    }

    @Override
    public void disconnectAll() {
        if (null != session) {
            // The reference is kept after logout, so getSession still returns the logged-out
            // session.
            session.logout();
        } else {
            LOG.warn("There is no session to disconnect.");
        }
    }

}
