/*
 * Servlet filter that ends HTTP sessions before the rest of the chain runs. The first check
 * invalidates any existing session when the request matcher matches, which by default means a GET
 * whose URL contains forceLogout or force_logout, ignoring case. The second check runs only when
 * isSessionKept is set and a session still exists. It invalidates the session and clears the
 * security context when the current authentication details carry no P6 session factory. The
 * request always continues down the chain afterwards.
 */
package de.ixridex.tool.p6util.security.web;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.util.matcher.RegexRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.filter.GenericFilterBean;

/**
 * Invalidates Session if the current request matches the configured {@link RequestMatcher}. The default matcher handles
 * all URLs containing "forceLogout" or "force_logout" (case-insensitive) for {@link HttpMethod#GET}.
 *
 * <p>If the session is kept, the session is also invalidated when the {@link P6WebAuthenticationDetails} of the current
 * {@link Authentication} hold no P6 session factory.
 */
public class ForceLogoutFilter extends GenericFilterBean {

  private static final Logger LOG = Logger.getLogger(ForceLogoutFilter.class);

  /**
   * Matches GET requests whose URL matches .*(forceLogout|force_logout).*, ignoring case.
   */
  private RequestMatcher requestMatcher = new RegexRequestMatcher(".*(forceLogout|force_logout).*", HttpMethod.GET.toString(),
      true);

  /**
   * Enables the second check in doFilter; off by default.
   */
  private boolean isSessionKept = false;

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
      throws IOException, ServletException {
    HttpServletRequest httpRequest = (HttpServletRequest) request;
    // getSession(false) never creates a session, so requests without one skip the matcher check.
    if (null != httpRequest.getSession(false)) {
      invalidateSessionByRequestMatcher(httpRequest);
    }

    // The session is looked up again so that this step does not act on a session the matcher check
    // has just invalidated.
    if (isSessionKept && null != httpRequest.getSession(false)) {
      invalidateSessionByPrincipal(httpRequest);
    }
    // The chain continues even after the session was invalidated.
    filterChain.doFilter(request, response);
  }

  protected void invalidateSessionByRequestMatcher(HttpServletRequest httpRequest) {
    if (requestMatcher.matches(httpRequest)) {
      LOG.info(String.format("Request matches logout. Current session of user [%s] will be invalidated.",
          null != getSecurityContextFromHolder().getAuthentication() ? getSecurityContextFromHolder().getAuthentication()
              .getName() : ""));
      // Unlike invalidateSessionByPrincipal, this path leaves the thread's security context
      // untouched.
      httpRequest.getSession(false)
          .invalidate();
    }
  }

  protected void invalidateSessionByPrincipal(HttpServletRequest httpRequest) {
    Authentication authentication = getSecurityContextFromHolder().getAuthentication();
    // Only username and password tokens with P6 details are examined; any other authentication
    // leaves the session alone.
    if (null != authentication && authentication instanceof UsernamePasswordAuthenticationToken) {

      UsernamePasswordAuthenticationToken token = (UsernamePasswordAuthenticationToken) authentication;
      if (null != token.getDetails() && token.getDetails() instanceof P6WebAuthenticationDetails) {

        P6WebAuthenticationDetails authenticationDetails = (P6WebAuthenticationDetails) token.getDetails();
        // A missing factory is the only trigger here; details that do hold a factory keep the
        // session.
        if (null == authenticationDetails.getSessionFactory()) {
          if (LOG.isDebugEnabled()) {
            LOG.info("P6SessionFactory is null. So, invalidate session and clear security context.");
          }
          // The instance name is copied to a request attribute before the context is cleared, so
          // later code in this request can still read it.
          httpRequest.setAttribute("instance", authenticationDetails.getInstance());
          clearSecurityContextFromHolder();
          httpRequest.getSession(false)
              .invalidate();
        }

      } else {
        if (LOG.isTraceEnabled()) {
          LOG.trace("AuthenticationDetails from SecurityContext is null. Do nothing.");
        }
      }
    } else {
      if (LOG.isTraceEnabled()) {
        LOG.trace("Authentication from SecurityContext is null. Do nothing.");
      }
    }

  }

  /**
   * The static holder is reached only through these overridable methods.
   */
  protected SecurityContext getSecurityContextFromHolder() {
    return SecurityContextHolder.getContext();
  }

  protected void clearSecurityContextFromHolder() {
    SecurityContextHolder.clearContext();
  }

  public RequestMatcher getRequestMatcher() {
    return requestMatcher;
  }

  public void setRequestMatcher(RequestMatcher requestMatcher) {
    this.requestMatcher = requestMatcher;
  }

  public boolean isSessionKept() {
    return isSessionKept;
  }

  public void setSessionKept(boolean isSessionKept) {
    this.isSessionKept = isSessionKept;
  }
}
