package de.ixridex.tool.p6util.security.web;

import de.ixridex.tool.p6util.connection.P6SessionFactory;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.util.Assert;

/**
 * Extends {@link WebAuthenticationDetails} adding the P6 instance name and a {@link P6SessionFactory}.
 *
 * <p>The instance is read from the "instance" request parameter.</p>
 *
 */
public class P6WebAuthenticationDetails extends WebAuthenticationDetails {

  private static final long serialVersionUID = -1452530404775732845L;
  private static final String REQUEST_PARAMETER_INSTANCE = "instance";
  private String instanceParameter = REQUEST_PARAMETER_INSTANCE;

  private final String instance;
  /**
   * Transient: after the details are serialized and restored, the factory is null.
   * ForceLogoutFilter, with isSessionKept set, then invalidates the session.
   */
  private transient P6SessionFactory sessionFactory;

  /**
   * Records the web details and the P6 instance name of the request.
   *
   * @param request that the authentication request was received from
   *
   * @see WebAuthenticationDetails#WebAuthenticationDetails(HttpServletRequest)
   */
  public P6WebAuthenticationDetails(HttpServletRequest request) {
    super(request);
    // Read once, from the "instance" parameter, at construction. It is null when the request has
    // no such parameter.
    this.instance = request.getParameter(REQUEST_PARAMETER_INSTANCE);
  }

  /**
   * Sets the name of the instance request parameter.
   *
   * @param instanceParameter name. Defaults to "instance".
   */
  public void setInstanceParameter(String instanceParameter) {
    Assert.hasText(instanceParameter, "Instance parameter must not be empty or null.");
    this.instanceParameter = instanceParameter;
  }

  public String getInstanceParameter() {
    return instanceParameter;
  }

  public String getInstance() {
    return instance;
  }

  /**
   * Factory to access the P6 session kept after authentication.
   *
   *
   * @return the {@link P6SessionFactory P6SessionFactory}, or null if no session is kept
   */
  public P6SessionFactory getSessionFactory() {
    return sessionFactory;
  }

  public void setSessionFactory(P6SessionFactory sessionFactory) {
    this.sessionFactory = sessionFactory;
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append(super.toString());
    // The session factory is left out of the text.
    buffer.append(String.format("; Instance: %s;", getInstance()));
    return buffer.toString();
  }

}
