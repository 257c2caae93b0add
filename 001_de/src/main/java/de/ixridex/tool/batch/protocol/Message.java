package de.ixridex.tool.batch.protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents a message within the protocol. A message has an id, a type (e.g. "ERROR", "INFO") and some actual textual
 * content.
 */
public class Message {

    /**
     * Helper field that indicates if this instance is just a replacement for a non-existent instance.
     */
    private boolean isEmpty = true;
    /**
     * Every constructor clears isEmpty, so instances built through them always report false from
     * isEmpty().
     */
    private int id;
    private String type;
    private String text;
    private String onMethod;
    private String[] onTasks;

    public Message(int id, String type, String text, String onMethod) {
        // An empty task list makes this message reachable only through getMessagesByMethod, never
        // through getMessagesByMethodAndTaskName.
        this(id, type, text, onMethod, new String[] {});
    }

    public Message(int id, String type, String text, String onMethod, String[] onTasks) {
        isEmpty = false;
        this.id = id;
        this.type = type;
        this.text = text;
        this.onMethod = onMethod;
        this.onTasks = onTasks;
    }

    /**
     * Returns all messages for the method.
     * 
     * @param messages
     *        a list of messages to use
     * @param methodName
     *        a actual name of the method to use
     * @return a filtered list of all given messages for the method
     */
    public static List<Message> getMessagesByMethod(final List<Message> messages, final String methodName) {

        List<Message> messagesOfMethod = new ArrayList<Message>();

        for (Message message : messages) {
            List<String> onTasks = Arrays.asList(message.getOnTasks());
            // Method-wide messages: onMethod equals the name exactly and the task list is empty or
            // contains "*". onMethod must not be null here.
            if (message.getOnMethod().equals(methodName) && (onTasks.isEmpty() || onTasks.contains("*"))) {
                messagesOfMethod.add(message);
            }
        }
        return messagesOfMethod;
    }

    public static List<Message> getMessagesByMethodAndTaskName(List<Message> messages, String methodName, String taskName) {
        List<Message> messagesForMethodAndTask = new ArrayList<Message>();

        for (Message message : messages) {
            List<String> onTasks = Arrays.asList(message.getOnTasks());
            // Task messages need a non-empty list holding "*" or the task name, so a "*" message
            // is picked by both filters.
            if (message.getOnMethod().equals(methodName) && !onTasks.isEmpty() && (onTasks.contains("*") || onTasks.contains(taskName))) {
                messagesForMethodAndTask.add(message);
            }
        }

        return messagesForMethodAndTask;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getOnMethod() {
        return onMethod;
    }

    /**
     * Returns the stored array itself, so changing its contents changes how the filters match this
     * message.
     */
    public String[] getOnTasks() {
        return onTasks;
    }

}
