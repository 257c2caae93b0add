/*
 * Builds a new P6WebAuthenticationDetails for each request, so the details record that request's
 * instance parameter; the processing filter installs it as its details source.
 */
package de.ixridex.tool.p6util.security.web;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.AuthenticationDetailsSource;

public class P6WebAuthenticationDetailsSource
    implements AuthenticationDetailsSource<HttpServletRequest, P6WebAuthenticationDetails> {

  @Override
  public P6WebAuthenticationDetails buildDetails(HttpServletRequest request) {
    return new P6WebAuthenticationDetails(request);
  }

}
