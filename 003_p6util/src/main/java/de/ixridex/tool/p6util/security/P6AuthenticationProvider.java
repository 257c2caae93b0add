/*
 * Authenticates a username and password by opening a P6 integration session for the database
 * instance named in the request details, so a successful login is the credential check.
 * authenticate refreshes the available instances, resolves the instance by name, creates the
 * session, loads the user details through it, and then hands the session to
 * handleAuthenticatedSession. That method either wraps the session in a factory stored in the
 * details or logs it out, depending on keepSession. Data access exceptions from the session source
 * are translated into Spring Security exceptions according to their cause. afterPropertiesSet
 * requires the session source to be set.
 */
package de.ixridex.tool.p6util.security;

import com.primavera.LicenseException;
import com.primavera.common.exceptions.InvalidCredentialsException;
import com.primavera.common.exceptions.UserAccountLockedException;
import com.primavera.integration.client.Session;
import com.primavera.integration.common.DatabaseInstance;

import de.ixridex.tool.p6util.connection.P6SessionFactory;
import de.ixridex.tool.p6util.connection.P6SessionSource;
import de.ixridex.tool.p6util.connection.SimpleP6SessionFactory;
import de.ixridex.tool.p6util.security.web.P6WebAuthenticationDetails;
import de.ixridex.tool.p6util.services.UserDetailsService;
import de.ixridex.tool.p6util.services.UserDetailsServiceImpl;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.dao.PermissionDeniedDataAccessException;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.util.Assert;

/**
 * {@link AuthenticationProvider} implementation that authenticates by logging in to the P6 integration API and maps
 * the login exceptions to Spring Security authentication exceptions.
 *
 * <p>Besides, it may keep connected the {@link Session} used for authentication. It is then exposed in the
 * {@link P6WebAuthenticationDetails} as a {@link P6SessionFactory}.
 *
 */
public class P6AuthenticationProvider implements AuthenticationProvider, InitializingBean {

  private static final Logger LOG = Logger.getLogger(P6AuthenticationProvider.class);
  /**
   * Supplies database instances and sessions; it has no default and must be set before use.
   */
  private P6SessionSource sessionSource;
  /**
   * Default implementation, replaceable through setUserService; it is not checked by
   * afterPropertiesSet.
   */
  private UserDetailsService userService = new UserDetailsServiceImpl();
  /**
   * When true, the authenticated P6 session stays open and travels with the details; when false
   * (the default), it is logged out as soon as the user details are loaded.
   */
  private boolean keepSession = false;

  /**
   * The token must be a UsernamePasswordAuthenticationToken whose details are
   * P6WebAuthenticationDetails, or the casts below throw ClassCastException. The result is a new
   * token with the loaded UserDetails as principal, the original credentials and the user's
   * authorities.
   */
  public Authentication authenticate(final Authentication authentication) throws AuthenticationException {

    UsernamePasswordAuthenticationToken token = (UsernamePasswordAuthenticationToken) authentication;
    P6WebAuthenticationDetails details = (P6WebAuthenticationDetails) token.getDetails();
    String instanceName = details.getInstance();

    try {
      // The instance list is refreshed on every call, before the lookup by name.
      sessionSource.loadAvailableDatabaseInstances();
      DatabaseInstance instance = sessionSource.getDbInstance(instanceName);
      Session session =
          sessionSource.createSession(instance, token.getName(), String.valueOf(token.getCredentials()));
      // User details are read through the still open session, so this must run before
      // handleAuthenticatedSession, which may log that session out.
      UserDetails userDetails = userService.loadBySession(session);
      handleAuthenticatedSession(details, session);
      UsernamePasswordAuthenticationToken authenticatedToken =
          new UsernamePasswordAuthenticationToken(userDetails, authentication.getCredentials(),
              userDetails.getAuthorities());
      // The same details object is reused, so a session factory set by handleAuthenticatedSession
      // stays with the authenticated token.
      authenticatedToken.setDetails(details);
      return authenticatedToken;

    } catch (PermissionDeniedDataAccessException e) {
      // Only the cause decides the mapping: invalid credentials become BadCredentialsException, a
      // locked account becomes LockedException, and a license failure becomes DisabledException.
      // Any other cause falls through to AuthenticationServiceException.
      if (e.getCause() instanceof InvalidCredentialsException) {
        throw new BadCredentialsException("Invalid credentials given.", e.getCause());
      } else if (e.getCause() instanceof UserAccountLockedException) {
        throw new LockedException("Useraccount is locked.", e);
      } else if (e.getCause() instanceof LicenseException) {
        throw new DisabledException("User is not allowed to use integration API.", e);
      }
      throw new AuthenticationServiceException("Authentication was not possible. " + e.getMessage(), e);
    } catch (DataAccessResourceFailureException e) {
      // A resource failure reported by the session source is treated as a service problem, not as
      // bad credentials.
      throw new AuthenticationServiceException("Authentication is not possible. " + e.getMessage(), e.getCause());
    }
  }

  /**
   * If the session should be kept, the authenticated {@link Session} is wrapped in a {@link SimpleP6SessionFactory}
   * and stored in the authentication details. Otherwise the session is logged out.
   *
   * @param details the authentication details that receive the session factory
   * @param session the {@link Session} valid (open) Web-Services api connection
   *
   */
  protected void handleAuthenticatedSession(P6WebAuthenticationDetails details, Session session) {
    if (keepSession) {
      // The open session is handed over to the factory, and the details become its holder for the
      // rest of the login.
      P6SessionFactory sessionFactory = new SimpleP6SessionFactory(session);
      details.setSessionFactory(sessionFactory);
    } else {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Authenticated session should not be kept. So logout.");
      }
      // In this branch the details get no factory, so their getSessionFactory keeps returning
      // null.
      session.logout();
    }
  }

  public boolean supports(Class<?> authenticationType) {
    // Accepts UsernamePasswordAuthenticationToken and any subclass of it.
    return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authenticationType);
  }

  public void afterPropertiesSet() throws Exception {
    // Fails bean initialisation when no session source is configured.
    Assert.notNull(sessionSource, "The P6SessionSource has to be set.");
  }

  public P6SessionSource getSessionSource() {
    return sessionSource;
  }

  public void setSessionSource(P6SessionSource sessionSource) {
    this.sessionSource = sessionSource;
  }

  public UserDetailsService getUserService() {
    return userService;
  }

  public void setUserService(UserDetailsService userService) {
    this.userService = userService;
  }

  public boolean isKeepSession() {
    return keepSession;
  }

  public void setKeepSession(boolean keepSession) {
    this.keepSession = keepSession;
  }
}
