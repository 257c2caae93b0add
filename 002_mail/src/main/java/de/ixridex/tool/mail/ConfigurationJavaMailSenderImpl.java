package de.ixridex.tool.mail;

import de.ixridex.common.ConfigurationPasswordExtractor;

import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.configuration.Configuration;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessagePreparator;

/**
 * Loads the configuration of the mail settings from
 * a common mail property file/source.
 * Provides also additional validations for the existence
 * of the needed/mandatory property values.
 * 
 */
public class ConfigurationJavaMailSenderImpl extends JavaMailSenderImpl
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
    public static final String GLOBAL_EMAIL_COMBINED_PREFIX = GLOBAL_CONFIG_PREFIX + "." + GLOBAL_EMAIL_CONFIG_PREFIX + ".";
    //global mail fields
    /**
     * Global field for declaring if the email sending is active or inactive.
     */
    public static final String GLOBAL_EMAIL_CONFIG_IS_ACTIVE = "active";
    /**
     * The global from address.
     */
    public static final String GLOBAL_EMAIL_CONFIG_EMAIL_FROM = "from";
    /**
     * The global to address.
     */
    public static final String GLOBAL_EMAIL_CONFIG_EMAIL_TO = "to";
    /**
     * The global CC list.
     */
    public static final String GLOBAL_EMAIL_CONFIG_EMAIL_CC = "cc"; // list
    /**
     * The global email subject.
     */
    public static final String GLOBAL_EMAIL_CONFIG_EMAIL_SUBJECT = "subject";
    //global smtp mail fields
    /**
     * Prefix of each smtp specific mail configuration.
     */
    public static final String GLOBAL_EMAIL_CONFIG_SMTP_PREFIX = "smtp";
    /**
     * The prefix of {@link #GLOBAL_CONFIG_PREFIX} and {@link #GLOBAL_EMAIL_CONFIG_PREFIX} and {@link #GLOBAL_EMAIL_CONFIG_SMTP_PREFIX}.
     */
    public static final String GLOBAL_EMAIL_COMBINED_SMTP_PREFIX = GLOBAL_CONFIG_PREFIX + "." + GLOBAL_EMAIL_CONFIG_PREFIX + "." + GLOBAL_EMAIL_CONFIG_SMTP_PREFIX + ".";
    /**
     * The smtp port.
     */
    public static final String GLOBAL_EMAIL_CONFIG_SMTP_PORT = "port";
    /**
     * The smtp authentication field.
     */
    public static final String GLOBAL_EMAIL_CONFIG_SMTP_AUTHENTICATION = "auth";
    /**
     * The smtp host.
     */
    public static final String GLOBAL_EMAIL_CONFIG_SMTP_HOST = "host";
    /**
     * The smtp password, or maybe a key to read the password from somewhere.
     */
    public static final String GLOBAL_EMAIL_CONFIG_SMTP_PASSWORD = "password";
    /**
     * The smtp username.
     */
    public static final String GLOBAL_EMAIL_CONFIG_SMTP_USERNAME = "username";
    /**
     * The smtp password module name.
     */
    public static final String GLOBAL_EMAIL_CONFIG_SMTP_MODULENAME = "password_module";
    /**
     * The JavaMail property for the from address.
     */
    public static final String PROPERTY_EMAIL_CONFIG_MAIL_FROM = "mail.from";
    /**
     * Default smtp port.
     */
    public static final int DEFAULT_SMTP_PORT = 25;
    
    /**
     * Read with full keys such as "global.mail.active"; mail settings live under "global.mail."
     * and smtp settings under "global.mail.smtp.".
     */
    private Configuration configuration;
    private ConfigurationPasswordExtractor passwordExtractor;
    
    /**  
     * Overwritten to validate and configure the mailer configuration.
     * 
     * @see org.springframework.mail.javamail.JavaMailSenderImpl#createMimeMessage()
     */
    @Override
    public MimeMessage createMimeMessage()
    {
    	//check if configured properly
    	validateConfiguration();
    	//preapre/configure mailer
    	configureMailerAuthenticationProperties();

    	//prepare properties since we have some override actions
    	Properties properties;
    	MimeMessage mimeMessage = null;

    	try
        {
        	// The JavaMail properties are rebuilt and replaced before super.createMimeMessage() on
        	// every call, so each new message uses the current configuration.
        	properties = createPropertiesForRequiredConfiguration();
    		super.setJavaMailProperties(properties);
    		
    		mimeMessage = super.createMimeMessage();
    		// Without an address, setFrom takes "mail.from" of the session set up above.
    		mimeMessage.setFrom();
    		mimeMessage.setSubject(configuration.getString(GLOBAL_EMAIL_COMBINED_PREFIX + GLOBAL_EMAIL_CONFIG_EMAIL_SUBJECT));
    		// Only one TO address is taken here, because getString on a multi-valued key yields
    		// its first value.
    		mimeMessage.setRecipient(Message.RecipientType.TO, MailPreparationHelper.convertToInternetAddress((configuration.getString(GLOBAL_EMAIL_COMBINED_PREFIX + GLOBAL_EMAIL_CONFIG_EMAIL_TO))));
    		List<String> CCs = MailPreparationHelper.convertToStringList(configuration.getList(GLOBAL_EMAIL_COMBINED_PREFIX + GLOBAL_EMAIL_CONFIG_EMAIL_CC));
    		// An empty cc entry such as "cc=", giving [""], counts as no CC; only the first
    		// element is checked.
    		if( null != CCs && CCs.size() > 0 && !CCs.get(0).isEmpty() )
    		{
    			mimeMessage.addRecipients(Message.RecipientType.CC, MailPreparationHelper.convertToInternetAddresses(CCs));
    		}
        }
        catch (MessagingException e)
        {
	        // Wrapped unchecked because this overridden method declares no checked exception.
	        throw new IllegalStateException("Unexpected exception occured while setting MimeMessage fields.", e);
        }

        return mimeMessage;
    }
    
    /**  
     * Overwritten to check first for the active/inactive state of sending.
     * Also overwritten to validate and configure the mailer configuration.
     * 
     * @see org.springframework.mail.javamail.JavaMailSenderImpl#send(org.springframework.mail.javamail.MimeMessagePreparator)
     */
    @Override
    public void send(MimeMessagePreparator mimeMessagePreparator)
    {
    	//check if configured properly
    	validateConfiguration();

    	//send mail only when activated by config
    	if( configuration.getBoolean(GLOBAL_EMAIL_COMBINED_PREFIX + GLOBAL_EMAIL_CONFIG_IS_ACTIVE) )
    	{
    		// When inactive, nothing is sent and no error is raised; only the validation above ran.
    		//preapre/configure mailer
    		configureMailerAuthenticationProperties();
    		super.send(mimeMessagePreparator);
    	}
    }
    
    
    // helper methods/////////////////////
    /**
     * Returns a Properties filled with values from {@link #configuration}
     * 
     * @return Properties - the configuration result
     */
    Properties createPropertiesForRequiredConfiguration()
    {
        // Properties rejects null values; auth and mail.from are validated as set, while host,
        // username and password may be unset without smtp auth and are then left out.
        Properties properties = new Properties();
        
        //fetch direct configuration properties (without prefix)
        Configuration globalConfiguration = configuration.subset(GLOBAL_CONFIG_PREFIX);
        
        //set the properties
        String smtpPrefix = "mail.smtp.";
        // The subset drops "global.", so "mail.smtp.auth" reads "global.mail.smtp.auth" and also
        // serves as the JavaMail property name.
        properties.setProperty(smtpPrefix + GLOBAL_EMAIL_CONFIG_SMTP_AUTHENTICATION, globalConfiguration.getString(smtpPrefix + GLOBAL_EMAIL_CONFIG_SMTP_AUTHENTICATION));
        setPropertyIfNotNull(properties, smtpPrefix + GLOBAL_EMAIL_CONFIG_SMTP_HOST, globalConfiguration.getString(smtpPrefix + GLOBAL_EMAIL_CONFIG_SMTP_HOST));
        setPropertyIfNotNull(properties, smtpPrefix + GLOBAL_EMAIL_CONFIG_SMTP_USERNAME, globalConfiguration.getString(smtpPrefix + GLOBAL_EMAIL_CONFIG_SMTP_USERNAME));
        setPropertyIfNotNull(properties, smtpPrefix + GLOBAL_EMAIL_CONFIG_SMTP_PASSWORD, extractPassword());
        // "mail.from" in the subset is "global.mail.from", the same key validated as the from
        // field.
        properties.setProperty(PROPERTY_EMAIL_CONFIG_MAIL_FROM, globalConfiguration.getString(PROPERTY_EMAIL_CONFIG_MAIL_FROM));

        return properties;
    }
    
    private static void setPropertyIfNotNull(Properties properties, String key, String value)
    {
        if( null != value )
        {
            properties.setProperty(key, value);
        }
    }
    
    /**
     * Tries to find the password for the configured smtp server.
     * 
     * @return String - the configured password
     */
    private String extractPassword()
    {
    	// The combined prefix already ends with ".", giving "global.mail.smtp" without a trailing
    	// dot, as subset expects.
    	String smtpSubsetId = GLOBAL_EMAIL_COMBINED_PREFIX + GLOBAL_EMAIL_CONFIG_SMTP_PREFIX;
        Configuration smtpConfigSubset = configuration.subset(smtpSubsetId);
        
        // The extractor sees relative keys, so "global.mail.smtp.password" appears as "password".
        return passwordExtractor.extractPassword(smtpConfigSubset);
    }
    
    /**
     * Checks if the needed mail relevant configurations are available.
     * 
     * Because we have some conditionals, the simple attributes required checks 
     * can't be used.
     */
    void validateConfiguration()
    {
    	// An empty configuration fails here at once rather than on the first missing field.
    	if( configuration.isEmpty() )
    	{
    		throw new IllegalStateException("The configuration must have values.");
    	}
    	else
    	{
    		// Presence is checked before getBoolean, so a missing key reports its property name.
    		validateMandatoryConfigField(GLOBAL_EMAIL_COMBINED_PREFIX + GLOBAL_EMAIL_CONFIG_IS_ACTIVE);
    		boolean isActive = configuration.getBoolean(GLOBAL_EMAIL_COMBINED_PREFIX + GLOBAL_EMAIL_CONFIG_IS_ACTIVE);
    		
    		// When inactive, only the active flag is required.
    		if( isActive )
    		{
    			validateMandatoryConfigField(GLOBAL_EMAIL_COMBINED_PREFIX + GLOBAL_EMAIL_CONFIG_EMAIL_FROM);
    			validateMandatoryConfigField(GLOBAL_EMAIL_COMBINED_PREFIX + GLOBAL_EMAIL_CONFIG_EMAIL_TO);
    			validateMandatoryConfigField(GLOBAL_EMAIL_COMBINED_PREFIX + GLOBAL_EMAIL_CONFIG_EMAIL_SUBJECT);
    			
    			validateMandatoryConfigField(GLOBAL_EMAIL_COMBINED_SMTP_PREFIX + GLOBAL_EMAIL_CONFIG_SMTP_AUTHENTICATION );
    			boolean isAuthenticate = configuration.getBoolean(GLOBAL_EMAIL_COMBINED_SMTP_PREFIX + GLOBAL_EMAIL_CONFIG_SMTP_AUTHENTICATION);
    			
    			// Host and username are required only with smtp auth; the password is not checked
    			// here.
    			if( isAuthenticate )
    			{
    				validateMandatoryConfigField(GLOBAL_EMAIL_COMBINED_SMTP_PREFIX + GLOBAL_EMAIL_CONFIG_SMTP_HOST );
    				validateMandatoryConfigField(GLOBAL_EMAIL_COMBINED_SMTP_PREFIX + GLOBAL_EMAIL_CONFIG_SMTP_USERNAME );
    				
    			}
    		}
    	}
    }
    
    /**
     * Checks if the configured field to check exists and thus is filled.
     * 
     * @param configField
     *           String - the mandatory field name to check
     */
    private void validateMandatoryConfigField(String configField)
    {
        String propertyContent = configuration.getString(configField);

        // A value of only spaces passes this check.
        if (null == propertyContent || propertyContent.isEmpty() )
        {
            throw new IllegalStateException("Property '" + configField + "' must be set in configuration.");
        }
    }
    
    /**
     * Copies the smtp settings from the configuration to this sender when smtp authentication is enabled.
     * 
     */
    void configureMailerAuthenticationProperties()
    {
    	boolean smtpAuthEnabled = configuration.getBoolean(GLOBAL_EMAIL_COMBINED_SMTP_PREFIX + GLOBAL_EMAIL_CONFIG_SMTP_AUTHENTICATION);
    	
    	// Without smtp auth, this sender's host, port, username and password stay as they were.
    	if( !smtpAuthEnabled )
    	{
    		//we don't need to set the property at all
    		return;
    	}
    	
    	String smtpPortKey = GLOBAL_EMAIL_COMBINED_SMTP_PREFIX + GLOBAL_EMAIL_CONFIG_SMTP_PORT;
    	String smtpHostKey = GLOBAL_EMAIL_COMBINED_SMTP_PREFIX + GLOBAL_EMAIL_CONFIG_SMTP_HOST;
    	String smtpUsernameKey = GLOBAL_EMAIL_COMBINED_SMTP_PREFIX + GLOBAL_EMAIL_CONFIG_SMTP_USERNAME;
    	
        // -1 is used when no port is configured; JavaMailSenderImpl treats -1 as the protocol's
        // default port.
        setPort(configuration.getInt(smtpPortKey, -1));
        setHost(configuration.getString(smtpHostKey));
        setUsername(configuration.getString(smtpUsernameKey));
        setPassword(extractPassword());
    }
    
    //getter/setter
	public Configuration getConfiguration()
	{
		return this.configuration;
	}

	public void setConfiguration(Configuration configuration)
	{
		this.configuration = configuration;
	}

	public ConfigurationPasswordExtractor getPasswordExtractor()
	{
		return passwordExtractor;
	}

	public void setPasswordExtractor(ConfigurationPasswordExtractor passwordExtractor)
	{
		this.passwordExtractor = passwordExtractor;
	}
}
