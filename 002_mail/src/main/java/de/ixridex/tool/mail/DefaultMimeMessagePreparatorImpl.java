/*
 * Fills a MimeMessage handed over by a Spring mail sender, using a Velocity template and a
 * per-call context map. prepare first merges mailContext into the template at templateLocation to
 * build the body. It then sets subject, TO and CC, taking each value from the context when its key
 * is present and from the "global.mail" configuration otherwise. The message last prepared is kept
 * so getCreatedMimeMessage can return it after a send. mailContext must be set before prepare
 * runs; the configuration is read only for keys missing from the context.
 */
package de.ixridex.tool.mail;

import java.util.List;
import java.util.Map;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.apache.commons.configuration.Configuration;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.mail.javamail.MimeMessagePreparator;

/**
 * Implements both interfaces so that the object the sender calls back can later report which
 * message it filled.
 */
public class DefaultMimeMessagePreparatorImpl implements MimeMessagePreparator, MimeMessageCreator
{
    /**
     * Prefix to all global configurations, like mail configuration, database configuration etc. 
     */
    public static final String GLOBAL_CONFIG_PREFIX = "global";
    /**
     * Prefix of each mail related configuration.
     */
    public static final String GLOBAL_EMAIL_CONFIG_PREFIX = "mail";
    /**
     * The prefix of {@link #GLOBAL_CONFIG_PREFIX} and {@link #GLOBAL_EMAIL_CONFIG_PREFIX}.
     */
    public static final String GLOBAL_EMAIL_COMBINED_PREFIX = GLOBAL_CONFIG_PREFIX + "." + GLOBAL_EMAIL_CONFIG_PREFIX;
    //global mail fields
    /**
     * The global email subject.
     */
    public static final String GLOBAL_EMAIL_CONFIG_EMAIL_SUBJECT = "subject";
    /**
     * The global to address.
     */
    public static final String GLOBAL_EMAIL_CONFIG_EMAIL_TO = "to";
    /**
     * The global CC list.
     */
    public static final String GLOBAL_EMAIL_CONFIG_EMAIL_CC = "cc"; // list
    //////////////////////////////////////////////////////////////////////////////
    // constants for the mailcontext
    //////////////////////////////////////////////////////////////////////////////
    /**
     * The context identifier for the subject.
     */
    public static final String MAILCONTEXT_SUBJECT = "mailsubject";
    /**
     * The context identifier for the to field.
     */
    public static final String MAILCONTEXT_TO = "mailto";
    /**
     * The context identifier for the cc field.
     */
    public static final String MAILCONTEXT_CC = "mailcc";
    
    /**
     * Per-send values: a present key overrides the configuration even when its value is null,
     * because only containsKey is checked.
     */
    protected Map<String, Object> mailContext;
    /**
     * Keys are built as the prefix, then ".", then the field name, e.g. "global.mail.cc"; the
     * prefix constant has no trailing dot.
     */
    protected Configuration mailConfiguration;
    protected VelocityEngine velocityEngine;
    /**
     * Passed only to the template merge; setText below does not receive it.
     */
    protected String encoding = "UTF-8";
    protected String templateLocation;
    /**
     * Assigned only after every field is set, so after a failing prepare the getter still returns
     * the earlier message, or null if none was prepared.
     */
    protected MimeMessage lastPreparedMimeMessage;
    
    // business methods///////////////////////////////////
    
    /**  
     * @see org.springframework.mail.javamail.MimeMessagePreparator#prepare(javax.mail.internet.MimeMessage)
     */
    public void prepare(MimeMessage message) throws Exception
    {
        // The body is merged before any header is set, so a template failure leaves the message
        // unchanged.
        String messageBody = MailPreparationHelper.mergeMessageContent(mailContext, templateLocation, velocityEngine, encoding);
        
        //set the elements by getting them from the context and at need from the configuration
        //subject
        if( mailContext.containsKey(MAILCONTEXT_SUBJECT) )
        {
        	// Context values are cast to String; a value of any other type throws
        	// ClassCastException here.
        	String contextSubject = (String) mailContext.get(MAILCONTEXT_SUBJECT);
        	message.setSubject(contextSubject);
        }
        else
        {
        	message.setSubject(mailConfiguration.getString(GLOBAL_EMAIL_COMBINED_PREFIX + "." + GLOBAL_EMAIL_CONFIG_EMAIL_SUBJECT));
        }
        //to
        if( mailContext.containsKey(MAILCONTEXT_TO) )
        {
        	String contextTo = (String) mailContext.get(MAILCONTEXT_TO);
        	// The context TO holds a single address and replaces any TO recipients already on the
        	// message.
        	message.setRecipient(Message.RecipientType.TO, MailPreparationHelper.convertToInternetAddress(contextTo));
        }
        else
        {
        	// The configured TO is read as a list, so it may hold several addresses, unlike the
        	// context value.
        	message.setRecipients(Message.RecipientType.TO, MailPreparationHelper.convertToInternetAddresses(MailPreparationHelper.convertToStringList(mailConfiguration.getList(GLOBAL_EMAIL_COMBINED_PREFIX + "." + GLOBAL_EMAIL_CONFIG_EMAIL_TO))));
        }
        //cc
        if( mailContext.containsKey(MAILCONTEXT_CC) )
        {
        	String contextCc = (String) mailContext.get(MAILCONTEXT_CC);
        	message.setRecipient(Message.RecipientType.CC, MailPreparationHelper.convertToInternetAddress(contextCc));
        }
        else
        {
    		List<String> CCs = MailPreparationHelper.convertToStringList(mailConfiguration.getList(GLOBAL_EMAIL_COMBINED_PREFIX + "." + GLOBAL_EMAIL_CONFIG_EMAIL_CC));
    		// CC is set only when the list has a non-empty first entry; an empty list or a blank
    		// first entry adds nothing and leaves any CC already on the message.
    		if( null != CCs && CCs.size() > 0 && !CCs.get(0).isEmpty() )
    		{
    			message.setRecipients(Message.RecipientType.CC, MailPreparationHelper.convertToInternetAddresses(CCs));
    		}
        }
        
        // Replaces the content with the merged body as plain text.
        message.setText(messageBody);
        lastPreparedMimeMessage = message;
    }
    
    // getter/setter ///////////////////////////////////
    public Map<String, Object> getMailContext()
    {
        return mailContext;
    }
    
    public void setMailContext(Map<String, Object> mailContext)
    {
        this.mailContext = mailContext;
    }
    
    public Configuration getMailConfiguration()
    {
        return mailConfiguration;
    }
    
    public void setMailConfiguration(Configuration mailConfiguration)
    {
        this.mailConfiguration = mailConfiguration;
    }
    
    public VelocityEngine getVelocityEngine()
    {
        return velocityEngine;
    }
    
    public void setVelocityEngine(VelocityEngine velocityEngine)
    {
        this.velocityEngine = velocityEngine;
    }
    
    public String getEncoding()
    {
        return encoding;
    }
    
    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }
    
    public String getTemplateLocation()
    {
        return templateLocation;
    }
    
    public void setTemplateLocation(String templateLocation)
    {
        this.templateLocation = templateLocation;
    }

	@Override
	public MimeMessage getCreatedMimeMessage()
	{
		// Null until the first prepare has run to its end.
		return lastPreparedMimeMessage;
	}
}
