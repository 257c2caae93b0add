/*
 * Contract for building Spring Security user details from a P6 session.
 */
package de.ixridex.tool.p6util.services;

import com.primavera.integration.client.Session;

import org.springframework.security.core.userdetails.UserDetails;

public interface UserDetailsService {
	UserDetails loadBySession(Session session);
}
