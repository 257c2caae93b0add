/*
 * Listens for destroyed HTTP sessions and disconnects the P6 sessions kept for them. For each
 * security context of the destroyed session, it reads the authentication details. When these are
 * P6WebAuthenticationDetails holding a session factory, disconnectAll is called on that factory.
 * Details of other types, or details without a factory, are only logged.
 */
package de.ixridex.tool.p6util.security.web;

import de.ixridex.tool.p6util.connection.P6SessionFactory;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationListener;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.session.SessionDestroyedEvent;

public class LogoutListener implements ApplicationListener<SessionDestroyedEvent> {

  private static final Logger LOG = Logger.getLogger(LogoutListener.class);

  @Override
  public void onApplicationEvent(SessionDestroyedEvent event) {

    List<SecurityContext> securityContexts = event.getSecurityContexts();
    // A destroyed session may carry several security contexts, and each one is handled on its own.
    for (SecurityContext context : securityContexts) {
      Object details = context.getAuthentication()
          .getDetails();

      if (details instanceof P6WebAuthenticationDetails) {
        P6SessionFactory sessionFactory = ((P6WebAuthenticationDetails) details).getSessionFactory();
        // The factory is null when the session was logged out at login time.
        if (null != sessionFactory) {
          LOG.info("Session will be destroyed and P6-Session disconnected.");
          sessionFactory.disconnectAll();
        }
      } else {
        if (LOG.isDebugEnabled()) {
          LOG.debug(
              "Authentication details is not of type P6WebAuthenticationDetails. So, no P6 session is available to disconnect.");
        }
      }
    }
  }
}
