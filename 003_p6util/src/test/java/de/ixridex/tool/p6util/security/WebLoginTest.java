/*
 * Runs login and logout requests through a Spring Security filter chain against the P6 test
 * database. The persistence filter keeps the security context in one mock HTTP session that every
 * request shares. The P6 login filter authenticates the username, password and instance parameters
 * through P6AuthenticationProvider, and the force-logout filter ends sessions. Tests read the
 * outcome from the session attributes the filters leave, and from the session factory that the
 * authentication details hold only when the provider keeps the P6 session.
 */
package de.ixridex.tool.p6util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.primavera.integration.client.Session;

import de.ixridex.tool.p6util.P6TestDatabase;
import de.ixridex.tool.p6util.connection.P6SessionSourceImpl;
import de.ixridex.tool.p6util.security.web.ForceLogoutFilter;
import de.ixridex.tool.p6util.security.web.LogoutListener;
import de.ixridex.tool.p6util.security.web.P6AuthenticationProcessingFilter;
import de.ixridex.tool.p6util.security.web.P6WebAuthenticationDetails;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.WebAttributes;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.security.web.context.SecurityContextPersistenceFilter;
import org.springframework.security.web.session.HttpSessionDestroyedEvent;
import org.springframework.security.web.util.matcher.AnyRequestMatcher;
import org.springframework.util.SerializationUtils;

/**
 * A Spring Security filter chain as a web application wires it: the security context kept in the
 * HTTP session, the P6 login filter (GET only) and the force-logout filter.
 */
public class WebLoginTest {

    /**
     * This is the default attribute under which the persistence filter's HTTP session repository
     * stores the security context.
     */
    private static final String CONTEXT = "SPRING_SECURITY_CONTEXT";

    /**
     * The provider and the force-logout filter are fields so that tests can switch keepSession and
     * sessionKept before logging in.
     */
    private P6AuthenticationProvider provider = new P6AuthenticationProvider();

    private ForceLogoutFilter forceLogoutFilter = new ForceLogoutFilter();

    private FilterChainProxy filterChain;

    /** Tells the LogoutListener of its end, as the container does through HttpSessionEventPublisher. */
    private MockHttpSession httpSession = new MockHttpSession() {
        @Override
        public void invalidate() {
            // The listener is told before super.invalidate, because MockHttpSession clears its
            // attributes when invalidated and the context would be gone.
            new LogoutListener().onApplicationEvent(new HttpSessionDestroyedEvent(this));
            super.invalidate();
        }
    };

    @Before
    public void setUp() throws Exception {
        // There is no database rule in this class, so the database is reset directly before each
        // test.
        P6TestDatabase.reset();
        P6SessionSourceImpl sessionSource = new P6SessionSourceImpl();
        sessionSource.setBootstrapHomePath(P6TestDatabase.BOOTSTRAP_HOME);
        provider.setSessionSource(sessionSource);
        // No Spring container runs here, so afterPropertiesSet is called by hand, here and for the
        // login filter below.
        provider.afterPropertiesSet();
        P6AuthenticationProcessingFilter loginFilter = new P6AuthenticationProcessingFilter();
        loginFilter.setAuthenticationManager(new ProviderManager(Collections
                .<AuthenticationProvider> singletonList(provider)));
        // On a failed login, this handler redirects to /login?error and by default stores the
        // exception in the session under WebAttributes.AUTHENTICATION_EXCEPTION, which the failure
        // test reads.
        loginFilter.setAuthenticationFailureHandler(new SimpleUrlAuthenticationFailureHandler("/login?error"));
        // With getOnly set, only GET requests count as login attempts.
        loginFilter.setGetOnly(true);
        loginFilter.afterPropertiesSet();
        // The persistence filter comes first, so the context is loaded from the session before the
        // login and force-logout filters run and saved after they return.
        filterChain = new FilterChainProxy(new DefaultSecurityFilterChain(AnyRequestMatcher.INSTANCE,
                new SecurityContextPersistenceFilter(), loginFilter, forceLogoutFilter));
    }

    @After
    public void tearDown() {
        SecurityContextHolder.clearContext();
    }

    /**
     * The parameters alternate name and value. An odd count makes parameters[i + 1] run past the
     * end of the array.
     */
    private MockHttpServletRequest request(String method, String path, String... parameters) {
        MockHttpServletRequest request = new MockHttpServletRequest(method, path);
        // MockHttpServletRequest leaves the servlet path empty unless it is set, so it is set to
        // the path as well.
        request.setServletPath(path);
        // Every request shares httpSession, so the context that login saves is there for later
        // requests.
        request.setSession(httpSession);
        for (int i = 0; i < parameters.length; i += 2) {
            request.addParameter(parameters[i], parameters[i + 1]);
        }
        return request;
    }

    /** Runs the request through the filters; the returned chain holds the request if they passed it on. */
    private MockFilterChain filter(MockHttpServletRequest request) throws Exception {
        // The next chain's getRequest stays null if a filter did not pass the request on.
        MockFilterChain next = new MockFilterChain();
        filterChain.doFilter(request, new MockHttpServletResponse(), next);
        return next;
    }

    private Authentication login(String password, String instance) throws Exception {
        filter(request("GET", "/login", "username", "planner", "password", password, "instance", instance));
        // After a successful login the persistence filter saves the context in the session on the
        // way out. When there is no context attribute, the method returns null.
        SecurityContext context = (SecurityContext) httpSession.getAttribute(CONTEXT);
        return context == null ? null : context.getAuthentication();
    }

    @Test
    public void logsInAgainstP6AndLogsTheP6SessionOut() throws Exception {
        Authentication authentication = login("secret", "PMDB");

        assertEquals("planner", authentication.getName());
        // The authorities are copied into a list so they can be compared with the list that
        // AuthorityUtils builds.
        assertEquals(AuthorityUtils.createAuthorityList("ROLE_USER"), new ArrayList<Object>(authentication
                .getAuthorities()));
        P6WebAuthenticationDetails details = (P6WebAuthenticationDetails) authentication.getDetails();
        assertEquals("PMDB", details.getInstance());
        // Without keepSession, the details hold no P6 session factory.
        assertNull(details.getSessionFactory());
    }

    @Test
    public void wrongPasswordAndUnknownInstanceFail() throws Exception {
        // A wrong password is expected to leave a BadCredentialsException, and an unknown instance
        // an AuthenticationServiceException.
        assertNull(login("wrong", "PMDB"));
        assertEquals(BadCredentialsException.class, httpSession.getAttribute(WebAttributes.AUTHENTICATION_EXCEPTION)
                .getClass());
        assertNull(login("secret", "NOPE"));
        assertEquals(AuthenticationServiceException.class, httpSession.getAttribute(
                WebAttributes.AUTHENTICATION_EXCEPTION).getClass());
    }

    @Test
    public void getOnlyLoginPassesAPostOnUnauthenticated() throws Exception {
        MockFilterChain next = filter(request("POST", "/login", "username", "planner", "password", "secret",
                "instance", "PMDB"));

        // A non-null request shows that the chain went on past the login filter, and no context
        // was saved because nothing was authenticated.
        assertNotNull(next.getRequest());
        assertNull(httpSession.getAttribute(CONTEXT));
    }

    @Test
    public void forceLogoutEndsTheHttpSessionAndDisconnectsTheKeptP6Session() throws Exception {
        // With keepSession set, the details hold a P6 session factory, and sessionKept makes the
        // force-logout filter deal with it.
        provider.setKeepSession(true);
        forceLogoutFilter.setSessionKept(true);
        Session p6Session = ((P6WebAuthenticationDetails) login("secret", "PMDB").getDetails()).getSessionFactory()
                .getSession("");

        // A normal request and a POST to /forceLogout leave both sessions alive. Only the GET to
        // /forceLogout invalidates the HTTP session and the P6 session.
        filter(request("GET", "/projects"));
        filter(request("POST", "/forceLogout"));
        assertFalse(httpSession.isInvalid());
        assertTrue(p6Session.isValid());
        filter(request("GET", "/forceLogout"));
        assertTrue(httpSession.isInvalid());
        assertFalse(p6Session.isValid());
    }

    @Test
    public void keptSessionIsEndedWhenTheDetailsLostTheP6Session() throws Exception {
        provider.setKeepSession(true);
        forceLogoutFilter.setSessionKept(true);
        P6WebAuthenticationDetails details = (P6WebAuthenticationDetails) login("secret", "PMDB").getDetails();
        // the HTTP session restored from its serialized form, as after a restart
        httpSession.setAttribute(CONTEXT, SerializationUtils.deserialize(SerializationUtils.serialize(httpSession
                .getAttribute(CONTEXT))));

        MockHttpServletRequest request = request("GET", "/projects");
        filter(request);
        assertTrue(httpSession.isInvalid());
        // The filter leaves the instance name behind as a request attribute.
        assertEquals("PMDB", request.getAttribute("instance"));
        // The details from before serialization still hold the P6 session factory, so it is
        // disconnected here.
        details.getSessionFactory().disconnectAll();
    }
}
