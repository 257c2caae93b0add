package de.ixridex.tool.mail;

import javax.mail.internet.MimeMessage;

/*
 * Interface to be implemented, when the MimeMessage is created in an other way as usually.
 */

public interface MimeMessageCreator
{
	/**
	 * Returns the message the implementation most recently built or prepared.
	 */
	MimeMessage getCreatedMimeMessage();
}
