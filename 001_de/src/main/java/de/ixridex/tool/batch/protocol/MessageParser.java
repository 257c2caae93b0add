package de.ixridex.tool.batch.protocol;

import java.util.List;

/**
 * Parses a list of messages from a file. Used by the protocol.
 * This class <strong>does not</strong> check the correctness of messages when parsing a file. Be aware that wrong
 * definitions of messages can lead to unexpected results. The protocol expects that all liable messages are defined in
 * the parsed file.
 * <strong>Do not add any null or empty messages initially.</strong>
 */
public interface MessageParser {

    /**
     * Parses a list of messages from the message properties configuration.
     * 
     * @return list of parsed messages or an empty list if no messages were found in configuration.
     */
    List<Message> parseMessages();

}
