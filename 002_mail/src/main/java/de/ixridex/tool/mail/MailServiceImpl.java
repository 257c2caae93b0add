/*
 * Delegates sending to an injected JavaMailSender, passing the injected preparator that fills each
 * message. Both must be set before send is called. With the configuration-driven sender, send may
 * return without mailing anything when sending is inactive.
 */
package de.ixridex.tool.mail;

import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessagePreparator;

public class MailServiceImpl implements MailService {
	private JavaMailSender mailSender;
	private MimeMessagePreparator mimeMessagePreparator;
	
	@Override
	public void send(){
		mailSender.send(mimeMessagePreparator);
	}

	public JavaMailSender getMailSender() {
		return mailSender;
	}

	public void setMailSender(JavaMailSender mailSender) {
		this.mailSender = mailSender;
	}

	public MimeMessagePreparator getMimeMessagePreparator() {
		return mimeMessagePreparator;
	}

	public void setMimeMessagePreparator(MimeMessagePreparator mimeMessagePreparator) {
		this.mimeMessagePreparator = mimeMessagePreparator;
	}
}
