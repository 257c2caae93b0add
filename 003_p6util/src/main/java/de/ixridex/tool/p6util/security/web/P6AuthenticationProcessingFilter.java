package de.ixridex.tool.p6util.security.web;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;
import org.springframework.security.web.util.matcher.AnyRequestMatcher;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Filter based on {@link AbstractAuthenticationProcessingFilter} authenticating credentials received as HTTP request
 * parameters.
 *
 *
 * <ul>
 * <li>username - The username presented to the <code>AuthenticationManager</code></li>
 * <li>password - The password presented to the <code>AuthenticationManager</code></li>
 * <li>instance - The name of the P6 database instance presented to the <code>AuthenticationManager</code></li>
 * </ul>
 *
 * Requests without a username, or non-GET requests if {@link #isGetOnly()} is set, are passed on without
 * authentication.
 *
 *
 */
public class P6AuthenticationProcessingFilter extends AbstractAuthenticationProcessingFilter {

  private static final Logger LOG = Logger.getLogger(P6AuthenticationProcessingFilter.class);

  private static final String REQUEST_PARAMETER_USERNAME = "username";
  private static final String REQUEST_PARAMETER_PASSWORD = "password";

  private String usernameParameter = REQUEST_PARAMETER_USERNAME;
  private String passwordParameter = REQUEST_PARAMETER_PASSWORD;

  /**
   * If set, P6AuthenticationProcessingFilter allows only GET method. By default it's disabled.
   */
  private boolean getOnly = false;

  /**
   * {@link AnyRequestMatcher} is used as request matcher to match on every {@link HttpServletRequest} to the
   * filtered application.
   */
  public P6AuthenticationProcessingFilter() {
    // AnyRequestMatcher would make the superclass try every request. doFilter narrows this to
    // requests with a username and an allowed method.
    super(AnyRequestMatcher.INSTANCE);
    setAuthenticationDetailsSource(new P6WebAuthenticationDetailsSource());
  }

  public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response)
      throws AuthenticationException, IOException, ServletException {

    String username = obtainUsername(request);
    // The password may be null. The token then holds null, and the provider turns it into "null".
    String password = obtainPassword(request);

    // Through doFilter a username is always present here. The null return covers direct calls, and
    // the superclass treats null as authentication not yet complete.
    if (null == username) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("No username is found in request. Stop authenticating.");
      }
      return null;
    }

    UsernamePasswordAuthenticationToken authRequest = doCreateAuthenticationRequest(username, password);

    // Allow subclasses to set the "details" property
    setDetails(request, authRequest);

    // Authentication failures propagate as AuthenticationException to the superclass's failure
    // handling.
    return super.getAuthenticationManager()
        .authenticate(authRequest);
  }

  /**
   * Creates the unauthenticated token. Can be overwritten by subclasses.
   *
   * @param username the username from the request
   * @param password the password from the request
   * @return the authentication request token
   */
  protected UsernamePasswordAuthenticationToken doCreateAuthenticationRequest(String username, String password) {
    return new UsernamePasswordAuthenticationToken(username, password);
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
      throws IOException, ServletException {

    // Requests without a username parameter, or with a disallowed method, pass on without being
    // authenticated or rejected by this filter.
    if (!requestRequiresFilter(request)) {
      filterChain.doFilter(request, response);
      return;
    }

    super.doFilter(request, response, filterChain);
  }

  protected boolean requestRequiresFilter(ServletRequest request) {
    String username = obtainUsername(request);
    // Only presence counts: "?username=" yields an empty string and still triggers authentication.
    return null != username && isRequestMethodValid((HttpServletRequest) request);
  }

  protected boolean isRequestMethodValid(HttpServletRequest request) {
    // With getOnly false every method is accepted. Otherwise only a method exactly equal to "GET"
    // is.
    return !isGetOnly() || isGetOnly() && RequestMethod.GET.toString()
        .equals(request.getMethod());
  }

  /**
   * Enables subclasses to override the username that gets passed to the <code>AuthenticationManager</code>.
   *
   * @param request so that request parameters can be retrieved
   * @return the username that will be presented in the <code>Authentication</code> request token to the
   *         <code>AuthenticationManager</code>
   */
  protected String obtainUsername(ServletRequest request) {
    return request.getParameter(usernameParameter);
  }

  /**
   * Enables subclasses to override the password that gets passed to the <code>AuthenticationManager</code>.
   *
   * @param request so that request parameters can be retrieved
   *
   * @return the password that will be presented in the <code>Authentication</code> request token to the
   *         <code>AuthenticationManager</code>
   */
  protected String obtainPassword(ServletRequest request) {
    return request.getParameter(passwordParameter);
  }

  /**
   * Provided so that subclasses may configure what is put into the authentication request's details property.
   *
   * @param request that an authentication request is being created for
   * @param authRequest the authentication request object that should have its details set
   */
  protected void setDetails(HttpServletRequest request, UsernamePasswordAuthenticationToken authRequest) {
    // The default source yields P6WebAuthenticationDetails, which P6AuthenticationProvider casts
    // to. Another source must produce the same type.
    authRequest.setDetails(authenticationDetailsSource.buildDetails(request));
  }

  /**
   * Sets the parameter name which will be used to obtain the username from the login request.
   *
   * @param usernameParameter the parameter name. Defaults to "username".
   */
  public void setUsernameParameter(String usernameParameter) {
    // Blank names are rejected here so obtainUsername never queries an empty parameter name.
    Assert.hasText(usernameParameter, "Username parameter must not be empty or null.");
    this.usernameParameter = usernameParameter;
  }

  /**
   * Sets the parameter name which will be used to obtain the password from the login request.
   *
   * @param passwordParameter the parameter name. Defaults to "password".
   */
  public void setPasswordParameter(String passwordParameter) {
    Assert.hasText(passwordParameter, "Password parameter must not be empty or null.");
    this.passwordParameter = passwordParameter;
  }

  /**
   * If <code>true</code>, the filter will only authenticate HTTP GET requests; other requests are passed on.
   *
   * @param getOnly The getOnly flag
   * @see #isGetOnly()
   */
  public void setGetOnly(final boolean getOnly) {
    this.getOnly = getOnly;
  }

  /**
   * Indicates if this filter will only authenticate HTTP GET requests.
   *
   * @return true if only HTTP GET requests are authenticated by this filter
   *
   * @see #setGetOnly
   */
  public boolean isGetOnly() {
    return getOnly;
  }

  public String getUsernameParameter() {
    return usernameParameter;
  }

  public String getPasswordParameter() {
    return passwordParameter;
  }

}
