/*
 * Sends mails through the mail service to a GreenMail SMTP server on loopback, started fresh for
 * each test, and inspects the received messages. Each test starts from a configuration of
 * global.mail.* keys that turns mail on and sets sender, to, cc, subject and SMTP login for the
 * GreenMail account, plus a context holding project and user for the template. send() builds a
 * Velocity engine that loads templates from the classpath, a preparator over the configuration and
 * context, and a service with the configured sender. The tests cover context values overriding
 * configured ones, inactive mail, a missing mandatory key, and the sender's own host when SMTP
 * authentication is off.
 */
package de.ixridex.tool.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.ixridex.common.DefaultConfigurationPasswordExtractor;

/**
 * Sends templated mails through {@link MailServiceImpl} to a GreenMail SMTP server on loopback.
 */
public class MailServiceImplTest
{
    private GreenMail greenMail;
    private Configuration configuration;
    private Map<String, Object> mailContext;
    /**
     * Created in startServer, so a test can set host and port on it before send.
     */
    private ConfigurationJavaMailSenderImpl mailSender;

    @Before
    public void startServer()
    {
        // With a dynamic port the server does not depend on the standard SMTP port; the port
        // actually used is read back from getSmtp().
        greenMail = new GreenMail(new ServerSetup(ServerSetup.PORT_SMTP, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        greenMail.start();
        // This account's login and password match the configured username and password used for
        // SMTP authentication.
        greenMail.setUser("batch@example.org", "batch", "secret");

        configuration = new BaseConfiguration();
        configuration.setProperty("global.mail.active", "true");
        configuration.setProperty("global.mail.from", "batch@example.org");
        configuration.setProperty("global.mail.to", "planning@example.org");
        // BaseConfiguration splits values at commas by default, so this holds two cc entries; the
        // first test expects both.
        configuration.setProperty("global.mail.cc", "lead@example.org, office@example.org");
        configuration.setProperty("global.mail.subject", "Import finished");
        configuration.setProperty("global.mail.smtp.auth", "true");
        configuration.setProperty("global.mail.smtp.host", "127.0.0.1");
        // Read back from the server, because the port is chosen at start.
        configuration.setProperty("global.mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
        configuration.setProperty("global.mail.smtp.username", "batch");
        configuration.setProperty("global.mail.smtp.password", "secret");

        mailContext = new HashMap<String, Object>();
        mailContext.put("project", "P-100");
        mailContext.put("user", "admin");

        mailSender = new ConfigurationJavaMailSenderImpl();
        mailSender.setConfiguration(configuration);
        mailSender.setPasswordExtractor(new DefaultConfigurationPasswordExtractor());
    }

    @After
    public void stopServer()
    {
        greenMail.stop();
    }

    private void send()
    {
        VelocityEngine velocityEngine = new VelocityEngine();
        // The "class" loader resolves mail/import-notice.vm on the test classpath.
        velocityEngine.setProperty("resource.loader", "class");
        velocityEngine.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
        velocityEngine.init();

        DefaultMimeMessagePreparatorImpl preparator = new DefaultMimeMessagePreparatorImpl();
        preparator.setVelocityEngine(velocityEngine);
        preparator.setTemplateLocation("mail/import-notice.vm");
        preparator.setMailConfiguration(configuration);
        preparator.setMailContext(mailContext);

        MailServiceImpl mailService = new MailServiceImpl();
        mailService.setMailSender(mailSender);
        mailService.setMimeMessagePreparator(preparator);
        mailService.send();
    }

    private static String addresses(MimeMessage message, Message.RecipientType type) throws Exception
    {
        return InternetAddress.toString(message.getRecipients(type));
    }

    @Test
    public void sendsMergedTemplateWithContextSubjectAndToAndConfiguredCc() throws Exception
    {
        mailContext.put(DefaultMimeMessagePreparatorImpl.MAILCONTEXT_SUBJECT, "P-100 imported");
        mailContext.put(DefaultMimeMessagePreparatorImpl.MAILCONTEXT_TO, "owner@example.org");

        send();

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals("one copy per recipient", 3, received.length);
        MimeMessage message = received[0];
        // The template merged with project=P-100 and user=admin; trim drops the trailing line
        // break.
        assertEquals("Project P-100 was imported by admin.", ((String) message.getContent()).trim());
        assertEquals("P-100 imported", message.getSubject());
        assertEquals("batch@example.org", InternetAddress.toString(message.getFrom()));
        assertEquals("owner@example.org", addresses(message, Message.RecipientType.TO));
        // The configured cc stays in use while the context gives none.
        assertEquals("lead@example.org, office@example.org", addresses(message, Message.RecipientType.CC));
    }

    @Test
    public void inactiveConfigurationWithOnlyTheActiveFlagSendsNothing()
    {
        // Only the flag is left, yet send throws nothing, while a missing mandatory key fails in
        // the next test. So an inactive flag is honoured before the mandatory keys are required.
        configuration.clear();
        configuration.setProperty("global.mail.active", "false");

        send();

        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void missingMandatoryKeyFailsNamingIt()
    {
        configuration.clearProperty("global.mail.from");

        try
        {
            send();
            fail("IllegalStateException expected");
        }
        catch (IllegalStateException e)
        {
            // The message names the missing key in single quotes.
            assertTrue(e.getMessage(), e.getMessage().contains("'global.mail.from'"));
        }
        // Nothing reaches the server after the failure.
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void contextCcReplacesConfiguredCcWhileConfigurationGivesSubjectAndTo() throws Exception
    {
        // Two to addresses, split at the comma like the cc value.
        configuration.setProperty("global.mail.to", "planning@example.org, control@example.org");
        mailContext.put(DefaultMimeMessagePreparatorImpl.MAILCONTEXT_CC, "owner@example.org");

        send();

        MimeMessage message = greenMail.getReceivedMessages()[0];
        // With no subject in the context, the configured subject is used.
        assertEquals("Import finished", message.getSubject());
        assertEquals("planning@example.org, control@example.org", addresses(message, Message.RecipientType.TO));
        // The context cc replaces both configured cc addresses, while to still comes from the
        // configuration.
        assertEquals("owner@example.org", addresses(message, Message.RecipientType.CC));
    }

    @Test
    public void withoutSmtpAuthTheSendersOwnHostIsUsed() throws Exception
    {
        // With authentication off, the SMTP keys are removed and the mail still arrives through
        // the host and port set on the sender itself, so those keys are not needed in this case.
        configuration.setProperty("global.mail.smtp.auth", "false");
        configuration.clearProperty("global.mail.smtp.host");
        configuration.clearProperty("global.mail.smtp.port");
        configuration.clearProperty("global.mail.smtp.username");
        configuration.clearProperty("global.mail.smtp.password");
        mailSender.setHost("127.0.0.1");
        mailSender.setPort(greenMail.getSmtp().getPort());

        send();

        assertEquals("Import finished", greenMail.getReceivedMessages()[0].getSubject());
    }
}
