package de.ixridex.tool.batch.protocol;

import java.util.Map;
import java.util.Set;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.core.io.Resource;

/**
 * Writes a message (e.g. a runtime ping message) to a protocol file. Message ids and texts are retrieved from a message
 * file. This file must contain a set of messages. Every message must have the following fields: TYPE (e.g. "ERROR"),
 * TEXT.
 */
public interface Protocol extends JobExecutionListener, ItemReadListener<Object>, StepExecutionListener, ItemProcessListener<Object, Object>,
        ItemWriteListener<Object> {

    /**
     * Protocols the message with the corresponding id.
     * The id is retrieved from the message file.
     * 
     * @param messageId
     *        the id of the message
     * @param model
     *        a key-value map with entries that will be replaced in the message text. The placeholder in the text must
     *        be surrounded by curly brackets, e.g. {key} will be replaced with the value of the key {@code key}.
     */
    void protocol(int messageId, Set<Map.Entry<String, Object>> model);

    /**
     * Protocols the according message.
     * 
     * @param message
     *        the message
     * @param model
     *        a key-value map with entries that will be replaced in the message text. The placeholder in the text must
     *        be surrounded by curly brackets, e.g. {key} will be replaced with the value of the key {@code key}.
     */
    void protocol(Message message, Set<Map.Entry<String, Object>> model);

    /**
     * Implementations act as job, step, read, process and write listener at once; the parser
     * supplies the message definitions that the callbacks and protocol(int, ...) look up.
     */
    MessageParser getMessageParser();

    void setMessageParser(MessageParser messageParser);

    /**
     * Location of the protocol file that every written line goes to.
     */
    Resource getProtocolResource();

    /**
     * Sets the location of the protocolFile which will be created if not already existing.
     * 
     * @param protocolResource
     *        the protocolFile to set
     */
    void setProtocolResource(Resource protocolResource);

    /**
     * Example: with the format "{no} {type}: {text}", the fifth written line for an ERROR message
     * with text "failed" reads "5 ERROR: failed".
     */
    String getMessageFormat();

    /**
     * Sets the format of the protocol lines.
     * Possible wildcards are {no} (the number of the current message), {id}, {type} and {text} (the message text with
     * its placeholders already replaced).
     * 
     * @param messageFormat
     *        the format to set
     */
    void setMessageFormat(String messageFormat);

}
