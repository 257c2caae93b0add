/*
 * Tests the P6 session factory on the test instance PMDB. The default session "" uses the rule's
 * "planner" configuration, while a named session reads the keys prefixed with its name from a
 * configuration passed to getSession. The tests check reuse of a valid session, replacement of a
 * logged-out one, disconnecting one session or all of them, per-session batch settings, a
 * single-session SimpleP6SessionFactory, and the Spring data-access exceptions for an unknown
 * instance, a wrong password and an unconfigured name.
 */
package de.ixridex.tool.p6util.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.primavera.common.exceptions.InvalidCredentialsException;
import com.primavera.integration.client.Session;
import com.primavera.integration.client.Storage;

import de.ixridex.tool.p6util.P6TestDatabase;

import org.apache.commons.configuration.BaseConfiguration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.dao.PermissionDeniedDataAccessException;

/**
 * Named P6 sessions read from the configuration, opened on the test instance PMDB.
 */
public class P6SessionFactoryImplTest {

    /**
     * No extra scripts, so the database holds only the tables and the users.
     */
    @Rule
    public final P6TestDatabase database = new P6TestDatabase();

    private P6SessionFactoryImpl factory;

    @Before
    public void setUp() {
        factory = database.getSessionFactory();
    }

    @Test
    public void opensReusesReplacesAndClosesSessions() throws Exception {
        Session session = factory.getSession("");
        assertEquals("planner", session.getUserName());
        // While the session stays valid, the same object is returned.
        assertSame(session, factory.getSession(""));

        session.logout();
        // After a logout the factory opens a new session instead of returning the invalid one.
        Session replacement = factory.getSession("");
        assertNotSame(session, replacement);
        assertTrue(replacement.isValid());

        // disconnect logs the session out, and the next getSession opens another one.
        factory.disconnect("");
        assertFalse(replacement.isValid());
        Session next = factory.getSession("");
        assertNotSame(replacement, next);
        Session reporting = factory.getSession("reporting", settings("reporting", "admin", "secret"));
        // disconnectAll ends both the default and the named session.
        factory.disconnectAll();
        assertFalse(next.isValid() || reporting.isValid());

        // The wrapper returns its one session for any name, and disconnect under any name logs
        // that session out.
        SimpleP6SessionFactory simple = new SimpleP6SessionFactory(factory.getSession(""));
        assertSame(factory.getSession(""), simple.getSession("any"));
        simple.disconnect("any");
        // After disconnect the wrapper still returns the same session, now invalid, and opens no
        // new one.
        assertFalse(simple.getSession("").isValid());
    }

    @Test
    public void namedSessionReadsItsOwnPrefix() throws Exception {
        BaseConfiguration reporting = settings("reporting", "admin", "secret");
        reporting.addProperty("reporting.p6.connection.batch.size", "7");
        reporting.addProperty("reporting.p6.connection.batch.exit_on_first_error", "false");

        Session session = factory.getSession("reporting", reporting);
        assertEquals("admin", session.getUserName());
        // The named session takes its page size and error setting from its own prefix. The default
        // session, which has no such keys, keeps failOnFirst true.
        assertEquals(7, Storage.pageSize(session));
        assertFalse(Storage.failOnFirst(session));
        assertEquals("planner", factory.getSession("").getUserName());
        assertTrue(Storage.failOnFirst(factory.getSession("")));
    }

    @Test
    public void failsOnUnknownInstanceWrongPasswordAndMissingSettings() {
        BaseConfiguration unknownInstance = settings("other", "planner", "secret");
        // NODB is not listed in the bootstrap, so opening fails with a
        // DataAccessResourceFailureException.
        unknownInstance.setProperty("other.p6.connection.database_instance_name", "NODB");
        try {
            factory.getSession("other", unknownInstance);
            fail();
        } catch (DataAccessResourceFailureException expected) {
        }
        try {
            factory.getSession("other", settings("other", "planner", "wrong"));
            fail();
        } catch (PermissionDeniedDataAccessException expected) {
            // A wrong password surfaces as a PermissionDeniedDataAccessException wrapping the
            // API's InvalidCredentialsException.
            assertTrue(expected.getCause() instanceof InvalidCredentialsException);
        }
        try {
            // The rule's configuration has only unprefixed p6.connection keys, so the name
            // "unconfigured" has no settings.
            factory.getSession("unconfigured");
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    /** Settings of the named session on PMDB, whose name is given in lower case. */
    private static BaseConfiguration settings(String name, String user, String password) {
        BaseConfiguration configuration = new BaseConfiguration();
        // The instance name is lower case while the bootstrap lists "PMDB", and sessions still
        // open, so the instance lookup ignores case.
        configuration.addProperty(name + ".p6.connection.database_instance_name", "pmdb");
        configuration.addProperty(name + ".p6.connection.username", user);
        configuration.addProperty(name + ".p6.connection.password", password);
        return configuration;
    }
}
