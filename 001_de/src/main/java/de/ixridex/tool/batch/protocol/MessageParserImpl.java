/*
 * Loads numbered message definitions from a properties resource and turns them into Message
 * objects. parseMessages reads the whole file into a configuration, then takes the key subsets
 * "1", "2", … in turn, hands each one to parseMessage, and stops at the first number that has no
 * keys. The resource must be set before parseMessages is called, and each call reloads the file.
 */
package de.ixridex.tool.batch.protocol;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;

/**
 * Standard implementation of the {@link MessageParser}.
 */
public class MessageParserImpl implements MessageParser {

    private static final Logger LOG = Logger.getLogger(MessageParserImpl.class);

    private static final String TYPE_PROPERTY = "type";
    private static final String TEXT_PROPERTY = "text";
    private static final String ONMETHOD_PROPERTY = "onMethod";
    private static final String ONTASKS_PROPERTY = "onTasks";

    private Resource messagePropertiesResource;

    /**
     * Holds the configuration from the latest parseMessages call; each call replaces it.
     */
    private Configuration messagesConfiguration;

    /*
     * @see de.ixridex.tool.batch.protocol.MessageParser#parseMessages()
     */
    @Override
    public List<Message> parseMessages() {
        // Fails early, because getURL below needs a resource to read from.
        if (null == messagePropertiesResource) {
            throw new IllegalStateException("Message properties resource must be set.");
        }
        int messagesParsed = 0;
        try {
            messagesConfiguration = createMessagesConfiguration(messagePropertiesResource.getURL());
        } catch (IOException e) {
            throw new IllegalStateException("Could not access file of resource '" + messagePropertiesResource + "'");
        }
        List<Message> parsedMessages = new ArrayList<Message>();
        // Numbers must start at 1 and have no gaps. For keys 1.*, 2.* and 4.*, messages 1 and 2
        // are read, subset "3" is empty, and message 4 is never parsed.
        int messageNo = 1;
        while (true) {
            // For number 2, the subset holds keys such as "2.type" with the "2." prefix removed,
            // so parseMessage looks up "type".
            Configuration singleMessageConfiguration = messagesConfiguration.subset(String.valueOf(messageNo));
            Message parsedMessage = parseMessage(singleMessageConfiguration, messageNo);
            if (null == parsedMessage) {
                // no message with this number -> no more messages to read
                break;
            }
            // Always equals parsedMessages.size() and is used only for the debug line.
            messagesParsed++;
            parsedMessages.add(parsedMessage);
            messageNo++;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(messagesParsed + " messages were parsed from file '" + messagePropertiesResource + "'.");
        }
        return parsedMessages;
    }

    Message parseMessage(Configuration singleMessageConfiguration, int messageNo) {
        // An empty subset is the signal that ends the loop in parseMessages.
        if (singleMessageConfiguration.isEmpty()) {
            return null;
        }
        // Missing keys become empty strings, so getOnMethod never returns null when Message's
        // filters call equals on it.
        String messageType = "";
        if (singleMessageConfiguration.containsKey(TYPE_PROPERTY)) {
            messageType = singleMessageConfiguration.getString(TYPE_PROPERTY);
        }
        String messageText = "";
        if (singleMessageConfiguration.containsKey(TEXT_PROPERTY)) {
            messageText = singleMessageConfiguration.getString(TEXT_PROPERTY);
        }
        String onMethodValue = "";
        if (singleMessageConfiguration.containsKey(ONMETHOD_PROPERTY)) {
            onMethodValue = singleMessageConfiguration.getString(ONMETHOD_PROPERTY);
        }
        String[] onTasksValues = null;
        if (singleMessageConfiguration.containsKey(ONTASKS_PROPERTY)) {
            // Comma-separated values are split here, e.g. "stepA, stepB" gives two task names. The
            // configuration itself splits no value, so a text keeps its commas.
            onTasksValues = StringUtils.stripAll(StringUtils.split(singleMessageConfiguration.getString(ONTASKS_PROPERTY), ','));
        } else {
            // An empty task array means getMessagesByMethod matches the message for its method
            // with any task, while getMessagesByMethodAndTaskName skips it.
            onTasksValues = new String[] {};
        }
        // The message id is its number in the file.
        return new Message(messageNo, messageType, messageText, onMethodValue, onTasksValues);
    }

    private PropertiesConfiguration createMessagesConfiguration(URL propertiesUrl) {
        try {
            PropertiesConfiguration configuration = new PropertiesConfiguration();
            // Set before load, because the setting governs how values are split while the file is
            // read.
            configuration.setDelimiterParsingDisabled(true);
            configuration.load(propertiesUrl);
            return configuration;
        } catch (ConfigurationException e) {
            throw new IllegalStateException("An exception occured when trying to make PropertiesConfiguration from properties file at '" + propertiesUrl + "'.");
        }
    }

    public Resource getMessagePropertiesResource() {
        return messagePropertiesResource;
    }

    public void setMessagePropertiesResource(Resource messagePropertiesResource) {
        this.messagePropertiesResource = messagePropertiesResource;
    }
}
