/*
 * Sends one mail, with everything it needs configured on the implementation.
 */
package de.ixridex.tool.mail;

public interface MailService {
	void send();
}
