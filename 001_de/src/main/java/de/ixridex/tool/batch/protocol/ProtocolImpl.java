package de.ixridex.tool.batch.protocol;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.validation.ObjectError;

/**
 * Standard implementation of the {@link Protocol}.
 */
public class ProtocolImpl implements Protocol, InitializingBean {

    private static final Logger LOG = Logger.getLogger(ProtocolImpl.class);

    // names of hardcoded keys
    protected static final String VALIDATION_ERRORS_PROPERTIES_NAME = "validation.errors";
    /**
     * These names double as placeholders in message texts, e.g. {items.read} in an afterStep text
     * or {error} in a failure text.
     */
    protected static final String VALIDATION_SINGLE_ERROR_PROPERTIES_NAME = "validation.error";
    protected static final String ITEMS_READ_PROPERTY_NAME = "items.read";
    protected static final String ITEMS_PROCESSED_PROPERTY_NAME = "items.processed";
    protected static final String ITEMS_WRITTEN_PROPERTY_NAME = "items.written";
    protected static final String ITEM_PROPERTY_NAME = "item";
    protected static final String RESULT_PROPERTY_NAME = "result";
    protected static final String ERROR_PROPERTY_NAME = "error";

    // names of error types used in messages config file
    protected static final String VALIDATION_ERROR_TYPE = "VALIDATION_ERROR";
    /**
     * Matched against the configured message type; the chosen message is written with type "ERROR"
     * whatever its onMethod and onTasks say.
     */
    protected static final String JOB_FAILED_ERROR_TYPE = "JOB_FAILED_ERROR";
    protected static final String STEP_FAILED_ERROR_TYPE = "STEP_FAILED_ERROR";
    protected static final String DEFAULT_ERROR_MESSAGE_TYPE = "DEFAULT_ERROR_MESSAGE";
    // default error message if default error message type is not configured
    protected static final String DEFAULT_ERROR_MESSAGE = "?";

    protected MessageParser messageParser;
    /**
     * Stays null until afterPropertiesSet runs; every protocol path iterates it, so the bean must
     * be initialised before the first callback.
     */
    protected List<Message> parsedMessages;

    protected Resource protocolResource;
    protected String messageFormat;

    /**
     * Feeds {no}; it starts at 1, grows by one per written line and is never reset, so it keeps
     * counting across steps and jobs run by this bean.
     */
    protected int currentMessageNo = 1;

    /**
     * Step counters are reset in beforeStep, job counters in beforeJob.
     */
    protected int itemsReadInStep = 0;
    protected int itemsProcessedInStep = 0;
    protected int itemsWrittenInStep = 0;

    protected int itemsReadInJob = 0;
    protected int itemsProcessedInJob = 0;
    protected int itemsWrittenInJob = 0;

    /**
     * Errors of the most recent failed step, used by afterJob when the job execution itself
     * carries no failure exceptions.
     */
    private List<Throwable> lastStepErrorStacktrace;

    /**
     * False only until the first line is written: that line truncates an existing file, all later
     * lines append.
     */
    private boolean appendFile = false;

    public ProtocolImpl() {
        lastStepErrorStacktrace = new ArrayList<Throwable>();
    }

    /**
     * A new writer is opened for every line; a missing file is created first.
     */
    private PrintWriter createProtocolWriter() {
        if (null == protocolResource) {
            throw new IllegalStateException("Location of the protocol file must be set.");
        }
        try {
            // Throws IOException when the resource does not resolve to a file on the file system,
            // which is turned into an IllegalStateException below.
            File protocolFile = protocolResource.getFile();
            if (!protocolFile.exists()) {
                protocolFile.createNewFile();
            }
            return new PrintWriter(new FileWriter(protocolFile, this.appendFile));
        } catch (IOException e) {
            throw new IllegalStateException("Protocol file could not be created/found at '" + protocolResource + "'.", e);
        }
    }

    /*
     * @see
     * org.springframework.batch.core.JobExecutionListener#beforeJob(org.springframework.batch.core.JobExecution)
     */
    /**
     * {@inheritDoc}
     */
    public void beforeJob(JobExecution execution) {
        // The "instance" job parameter only changes the log line, not the protocol file.
        if (null != execution.getJobParameters().getString("instance")) {
            LOG.info(String.format("Start job %s with id [%s] for instance [%s]", execution.getJobInstance().getJobName(), execution.getJobId(), execution
                    .getJobParameters().getString("instance")));
        } else {
            LOG.info(String.format("Start job %s with id [%s].", execution.getJobInstance().getJobName(), execution.getJobId()));
        }
        // Job counters start at zero before any message of this job is written.
        itemsReadInJob = 0;
        itemsProcessedInJob = 0;
        itemsWrittenInJob = 0;
        // A step error of an earlier job is not this job's.
        lastStepErrorStacktrace.clear();
        // Execution context entries become placeholders; the job name is used as task name, so
        // only messages whose onTasks lists it or "*" are written.
        Map<String, Object> itemMap = createMapFromExecutionContext(execution.getExecutionContext());
        // protocol the entries of the job's execution context
        this.protocol("beforeJob", execution.getJobInstance().getJobName(), itemMap.entrySet());
    }

    /**
     * {@inheritDoc}
     */
    public void afterJob(JobExecution execution) {
        Map<String, Object> itemMap = createMapFromExecutionContext(execution.getExecutionContext());
        // A failure is detected from either the batch status or the exit code.
        boolean jobFailed = execution.getStatus() == BatchStatus.FAILED || ExitStatus.FAILED.getExitCode().equals(execution.getExitStatus().getExitCode());
        if (jobFailed) {
            // Sources for {error} in order: the last job failure exception, then the last failed
            // step's errors, then the configured default text or "?".
            List<Throwable> failureExceptions = execution.getAllFailureExceptions();
            boolean areExceptionsStoredInJobExecution = null != failureExceptions && !failureExceptions.isEmpty();
            if (areExceptionsStoredInJobExecution) {
                // use cause from JobExecution as details
                putLocalizedMessageFromStacktraceIntoModel(failureExceptions, itemMap);
            } else if (null != lastStepErrorStacktrace && !lastStepErrorStacktrace.isEmpty()) {
                // there may be a cause that was stored by afterStep
                putLocalizedMessageFromStacktraceIntoModel(lastStepErrorStacktrace, itemMap);
            } else {
                // there is no exception anywhere so we return unknown exception
                putDescriptionForUnknownErrorIntoModel(itemMap);
            }
            // Null when no message of type JOB_FAILED_ERROR is configured; protocol then writes
            // nothing.
            Message actualErrorMessage = convertErrorMessage(JOB_FAILED_ERROR_TYPE);
            this.protocol(actualErrorMessage, itemMap.entrySet());
        } else {
            // JOB SUCCEEDED
            itemMap.put(ITEMS_READ_PROPERTY_NAME, new Integer(itemsReadInJob));
            itemMap.put(ITEMS_PROCESSED_PROPERTY_NAME, new Integer(itemsProcessedInJob));
            itemMap.put(ITEMS_WRITTEN_PROPERTY_NAME, new Integer(itemsWrittenInJob));
            // The counts are put after the context copy, so they replace context entries of the
            // same name.
            this.protocol("afterJob", execution.getJobInstance().getJobName(), itemMap.entrySet());
        }
        if (null != execution.getJobParameters().getString("instance")) {
            LOG.info(String.format("Finish job %s with id [%s] for instance [%s]", execution.getJobInstance().getJobName(), execution.getJobId(), execution
                    .getJobParameters().getString("instance")));
        } else {
            LOG.info(String.format("Finish job %s with id [%s]", execution.getJobInstance().getJobName(), execution.getJobId()));
        }
    }

    /*
     * @see
     * org.springframework.batch.core.StepExecutionListener#beforeStep(org.springframework.batch.core.StepExecution)
     */
    /**
     * {@inheritDoc}
     */
    public void beforeStep(StepExecution execution) {
        // Only step counters are reset; job counters keep adding up over all steps.
        itemsReadInStep = 0;
        itemsProcessedInStep = 0;
        itemsWrittenInStep = 0;
        Map<String, Object> itemMap = createMapFromExecutionContext(execution.getExecutionContext());
        this.protocol("beforeStep", execution.getStepName(), itemMap.entrySet());
    }

    /*
     * @see
     * org.springframework.batch.core.StepExecutionListener#afterStep(org.springframework.batch.core.StepExecution)
     */
    /**
     * {@inheritDoc}
     */
    public ExitStatus afterStep(StepExecution execution) {
        Map<String, Object> itemMap = createMapFromExecutionContext(execution.getExecutionContext());
        boolean stepFailed = execution.getStatus() == BatchStatus.FAILED || ExitStatus.FAILED.getExitCode().equals(execution.getExitStatus().getExitCode());
        if (stepFailed) {
            // The context value under "validation.errors" must be a List of ObjectError; an empty
            // list is allowed.
            if (hasValidationErrors(itemMap)) {
                // store last error so we can use it when the JobExecution fails
                List errorList = (List) itemMap.get(VALIDATION_ERRORS_PROPERTIES_NAME);
                // Only the last validation error is kept, wrapped as an Exception carrying its
                // default message, so afterJob can show it.
                lastStepErrorStacktrace.clear();
                if (!errorList.isEmpty()) {
                    ObjectError lastValidationError = (ObjectError) errorList.get(errorList.size() - 1);
                    lastStepErrorStacktrace.add(new Exception(lastValidationError.getDefaultMessage()));
                }

                // there are validation errors
                this.protocolValidationErrors(errorList);
            }
            // try to get exceptions from execution
            List<Throwable> failureExceptions = execution.getFailureExceptions();
            // Failure exceptions of the step replace the stored validation error for afterJob;
            // without them the validation error stays stored.
            boolean hasExceptions = null != failureExceptions && !failureExceptions.isEmpty();
            if (hasExceptions) {
                // save a copy of the exceptions for later usage when the job fails; clearing it
                // leaves the step's own list alone
                lastStepErrorStacktrace = new ArrayList<Throwable>(failureExceptions);
                putLocalizedMessageFromStacktraceIntoModel(failureExceptions, itemMap);
            } else {
                // no more exceptions available
                putDescriptionForUnknownErrorIntoModel(itemMap);
            }
            // Written even when validation errors were written just before, so a failed step with
            // three validation errors yields four lines.
            Message actualErrorMessage = convertErrorMessage(STEP_FAILED_ERROR_TYPE);
            this.protocol(actualErrorMessage, itemMap.entrySet());
        } else {
            // STEP SUCCEEDED
            itemMap.put(ITEMS_READ_PROPERTY_NAME, new Integer(itemsReadInStep));
            itemMap.put(ITEMS_PROCESSED_PROPERTY_NAME, new Integer(itemsProcessedInStep));
            itemMap.put(ITEMS_WRITTEN_PROPERTY_NAME, new Integer(itemsWrittenInStep));
            // protocol now with parameters
            this.protocol("afterStep", execution.getStepName(), itemMap.entrySet());
        }
        // The exit status is passed back unchanged; this listener never alters the step outcome.
        return execution.getExitStatus();
    }

    /*
     * @see
     * org.springframework.batch.core.ItemReadListener#beforeRead()
     */
    /**
     * {@inheritDoc}
     */
    public void beforeRead() {
        // nothing to do here
    }

    /*
     * @see
     * org.springframework.batch.core.ItemReadListener#afterRead(java.lang.Object)
     */
    /**
     * {@inheritDoc}
     */
    public void afterRead(Object item) {
        // only update the read item counts, no message is protocolled per item
        itemsReadInStep++;
        // Reads are counted but write no line.
        itemsReadInJob++;
    }

    /*
     * @see
     * org.springframework.batch.core.ItemReadListener#onReadError(java.lang.Exception)
     */
    /**
     * {@inheritDoc}
     */
    public void onReadError(Exception exception) {
        Map<String, Object> itemMap = new HashMap<String, Object>();
        // toString includes the exception class name, e.g. "java.io.IOException: broken".
        itemMap.put(ERROR_PROPERTY_NAME, exception.toString());
        // No task name is given, so only messages with no onTasks or "*" are written.
        this.protocol("onReadError", itemMap.entrySet());
    }

    /*
     * @see
     * org.springframework.batch.core.ItemProcessListener#beforeProcess(java.lang.Object)
     */
    /**
     * {@inheritDoc}
     */
    public void beforeProcess(Object item) {
        Map<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put(ITEM_PROPERTY_NAME, item.toString());
        this.protocol("beforeProcess", itemMap.entrySet());
    }

    /*
     * @see
     * org.springframework.batch.core.ItemProcessListener#afterProcess(java.lang.Object, java.lang.Object)
     */
    /**
     * {@inheritDoc}
     */
    public void afterProcess(Object item, Object result) {
        Map<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put(ITEM_PROPERTY_NAME, item.toString());
        // null as result means that processing failed and the item was filtered
        // out
        if (null != result) {
            // Only items with a result count as processed; a null result means the item was
            // filtered out.
            itemsProcessedInStep++;
            itemsProcessedInJob++;
            itemMap.put(RESULT_PROPERTY_NAME, result.toString());
            this.protocol("afterProcess", itemMap.entrySet());
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Processing of item failed: " + item);
            }
            // "failed" acts as task name here: a message with onMethod afterProcess and onTasks
            // "failed" is written only for filtered items, one with "*" for both outcomes.
            this.protocol("afterProcess", "failed", itemMap.entrySet());
        }
    }

    /*
     * @see
     * org.springframework.batch.core.ItemProcessListener#onProcessError(java.lang.Object, java.lang.Exception)
     */
    /**
     * {@inheritDoc}
     */
    public void onProcessError(Object item, Exception exception) {
        Map<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put(ITEM_PROPERTY_NAME, item.toString());
        itemMap.put(ERROR_PROPERTY_NAME, exception.toString());
        this.protocol("onProcessError", itemMap.entrySet());
    }

    /*
     * @see
     * org.springframework.batch.core.ItemWriteListener#beforeWrite(java.util.List)
     */
    /**
     * {@inheritDoc}
     */
    public void beforeWrite(List<? extends Object> items) {
        // nothing to do here
    }

    /*
     * @see
     * org.springframework.batch.core.ItemWriteListener#afterWrite(java.util.List)
     */
    /**
     * {@inheritDoc}
     */
    public void afterWrite(List<? extends Object> writtenItems) {
        // even if a item write will be ommitted we know here that it was
        // written successfully, so count it
        itemsWrittenInStep += writtenItems.size();
        // Counts grow by the chunk size, e.g. a chunk of 10 adds 10 to both counters.
        itemsWrittenInJob += writtenItems.size();

        // The model is empty, so afterWrite texts keep their placeholders; only {no}, {id}, {type}
        // and {text} in the format are filled.
        Map<String, Object> itemMap = new HashMap<String, Object>();
        this.protocol("afterWrite", itemMap.entrySet());
    }

    /*
     * @see
     * org.springframework.batch.core.ItemWriteListener#onWriteError(java.lang.Exception, java.util.List)
     */
    /**
     * {@inheritDoc}
     */
    public void onWriteError(Exception exception, List<? extends Object> writtenItems) {
        Map<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put(ERROR_PROPERTY_NAME, exception.toString());
        // Items of a failed write are not counted as written.
        this.protocol("onWriteError", itemMap.entrySet());
    }

    protected void protocol(String methodName, Set<Entry<String, Object>> model) {
        // get the messages details for the current protocol instance
        List<Message> messages = Message.getMessagesByMethod(this.parsedMessages, methodName);
        for (Message message : messages) {
            this.protocol(message, model);
        }
    }

    protected void protocol(String methodName, String taskName, Set<Entry<String, Object>> model) {
        List<Message> messages = Message.getMessagesByMethodAndTaskName(this.parsedMessages, methodName, taskName);
        for (Message message : messages) {
            this.protocol(message, model);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void protocol(int messageId, Set<Entry<String, Object>> model) {
        // The first message with this id wins; ids from the parser run from 1 without duplicates.
        // An unknown id writes nothing and only logs a warning.
        for (Message currentMessage : parsedMessages) {
            if (currentMessage.getId() == messageId) {
                this.protocol(currentMessage, model);
                return;
            }
        }
        LOG.warn("Message with Id '" + messageId + "' cannot be written for protocol because it does not exist.");

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void protocol(Message message, Set<Entry<String, Object>> model) {
        // null messages are skipped
        if (null == message) {
            // convertErrorMessage returns null for unconfigured error types; this makes such
            // failures silent in the file.
            LOG.trace("Omitting null message for protocol.");
            return;
        }

        // The number is consumed only after the line was written, so a failure to open the file
        // leaves it unchanged.
        String formattedMessage = formatProtocolOutput(currentMessageNo, message, model);
        if (LOG.isTraceEnabled()) {
            LOG.trace("Adding to protocol: \"" + formattedMessage + "\".");
        }

        // Opening, flushing and closing per line means each line is written out before protocol
        // returns.
        PrintWriter protocolWriter = createProtocolWriter();
        protocolWriter.println(formattedMessage);
        protocolWriter.flush();
        protocolWriter.close();

        // after first usage, set append mode on so writer will add lines to
        // existing file in latter calls
        this.appendFile = true;
        // Counted only after a successful write.
        currentMessageNo++;
    }

    void putLocalizedMessageFromStacktraceIntoModel(List<Throwable> throwables, Map<String, Object> itemMap) {
        // Callers pass a non-empty list. A null localized message ends up as the text "null" after
        // merging.
        Throwable lastThrowableFromList = throwables.get(throwables.size() - 1);
        String localizedExceptionMessage = lastThrowableFromList.getLocalizedMessage();
        itemMap.put(ERROR_PROPERTY_NAME, localizedExceptionMessage);
    }

    void putDescriptionForUnknownErrorIntoModel(Map<String, Object> itemMap) {
        // The default message's text is used as the {error} value; without such a message it is
        // "?".
        Message unknownErrorDescriptionMessage = convertErrorMessage(DEFAULT_ERROR_MESSAGE_TYPE);
        if (null != unknownErrorDescriptionMessage) {
            itemMap.put(ERROR_PROPERTY_NAME, unknownErrorDescriptionMessage.getText());
        } else {
            itemMap.put(ERROR_PROPERTY_NAME, DEFAULT_ERROR_MESSAGE);
        }
    }

    /**
     * A copy, so adding counts or errors to the map leaves the execution context untouched.
     */
    Map<String, Object> createMapFromExecutionContext(ExecutionContext context) {
        Map<String, Object> itemMap = new HashMap<String, Object>();
        Entry<String, Object> executionEntry;
        // get entries from the execution context and put them into a map that
        // can be used by protocol method
        for (Iterator<Entry<String, Object>> iterator = context.entrySet().iterator(); iterator.hasNext();) {
            executionEntry = iterator.next();
            itemMap.put(executionEntry.getKey(), executionEntry.getValue());
        }
        return itemMap;
    }

    /**
     * Only the key's presence is checked; the list may still be empty.
     */
    boolean hasValidationErrors(Map<String, Object> itemMap) {
        return itemMap.containsKey(VALIDATION_ERRORS_PROPERTIES_NAME);
    }

    void protocolValidationErrors(List errorList) {
        // run through errors and add to protocol
        boolean listContainsErrors = errorList.size() > 0;
        if (listContainsErrors) {
            // get the validation error message
            Message validationErrorMessage = convertErrorMessage(VALIDATION_ERROR_TYPE);
            // Without a configured VALIDATION_ERROR message, validation errors are not written at
            // all.
            if (null != validationErrorMessage) {
                for (Object error : errorList) {
                    Map<String, Object> errorModel = new HashMap<String, Object>();
                    errorModel.put(VALIDATION_SINGLE_ERROR_PROPERTIES_NAME, ((ObjectError) error).getDefaultMessage());
                    // One line per error, each with its own number; the model holds only
                    // "validation.error", no context entries.
                    this.protocol(validationErrorMessage, errorModel.entrySet());
                }
            }
        }
    }

    Message convertErrorMessage(String errorType) {
        Message errorMessage = null;
        // search parsed messages for configured message of type given to this
        // method
        for (Message message : parsedMessages) {
            // The loop does not stop at a match, so the last message of that type wins: with types
            // matching on messages 3 and 7, message 7 is used.
            if (message.getType().equals(errorType)) {
                errorMessage = message;
            }
        }
        if (null == errorMessage) {
            LOG.debug("An error occured, yet it cannot be printed for protocol since there is no message with configured type '" + errorType + "'.");
            return null;
        }

        // create an instance with the type "ERROR"
        // Keeps id, text and onMethod but has type "ERROR" and no tasks, so {type} prints ERROR
        // instead of the configured type.
        return new Message(errorMessage.getId(), "ERROR", errorMessage.getText(), errorMessage.getOnMethod());
    }

    protected String formatProtocolOutput(final int messageNo, final Message message, final Set<Entry<String, Object>> model) {
        // retrieve text and insert all given values into it
        String formattedMessageText = this.merge(message.getText(), model);

        // create a map of the message fields usable in the message format
        Map<String, Object> messageMap = new HashMap<String, Object>();
        // Two passes: the text is merged with the model first, then the format is merged with
        // these four fields. Example: format "{no} {type}: {text}", text "Step {error}", error
        // "boom", number 5 gives "5 ERROR: Step boom".
        messageMap.put("no", messageNo);
        messageMap.put("id", message.getId());
        messageMap.put("type", message.getType());
        messageMap.put("text", formattedMessageText);

        // insert the message fields into the configured message format
        String messageFormat = this.getMessageFormat();
        // The format must be set; merge builds a StringBuilder from it, which throws
        // NullPointerException for null.
        return this.merge(messageFormat, messageMap.entrySet());
    }

    /**
     * Inserts the entries of the given map into the message text.
     * The format is "{key}", so every placeholder which is "{" + {@code key} + "}" will be replace with the value (can
     * be null).
     * 
     * @param text
     *        message containing the key placeholders to be replaced (not null)
     * @param model
     *        models containing entries to be replaced (not null)
     * @return the text with replaced entries
     */
    String merge(final String text, final Set<Entry<String, Object>> model) {
        // Every occurrence of each placeholder is replaced; placeholders without a model entry
        // stay as they are. Example: "read {items.read}" with items.read 12 gives "read 12".
        StringBuilder builder = new StringBuilder(text);
        String pattern, value;
        int start;
        for (Entry<String, Object> entry : model) {
            pattern = "{" + entry.getKey() + "}";
            // A null value becomes the text "null".
            value = String.valueOf(entry.getValue());
            // The search goes on after the inserted value, so a value holding its own
            // placeholder is not replaced again.
            start = 0;
            while ((start = builder.indexOf(pattern, start)) != -1) {
                builder.replace(start, start + pattern.length(), value);
                start += value.length();
            }
        }
        return builder.toString();
    }

    /*
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    public void afterPropertiesSet() throws Exception {
        // Without a parser there is no way to get messages, so startup fails here.
        if (null == messageParser) {
            throw new IllegalStateException("MessageParser must be set.");
        }
        // A list already assigned is kept; messages are read once, not per job.
        if (null == parsedMessages) {
            // only read messages on startup
            parsedMessages = messageParser.parseMessages();
        }
    }

    /*
     * @see
     * de.ixridex.tool.batch.protocol.Protocol#getMessageParser()
     */
    @Override
    public MessageParser getMessageParser() {
        return messageParser;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMessageParser(MessageParser messageParser) {
        // Setting a parser after afterPropertiesSet has no effect on the messages already read.
        this.messageParser = messageParser;
    }

    /*
     * @see de.ixridex.tool.batch.protocol.Protocol#getProtocolResource()
     */
    @Override
    public Resource getProtocolResource() {
        return protocolResource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setProtocolResource(Resource protocolResource) {
        // Read on every written line, so a new resource takes effect at once; since append mode
        // stays on, lines are appended to the new file instead of truncating it.
        this.protocolResource = protocolResource;
    }

    /*
     * @see de.ixridex.tool.batch.protocol.Protocol#getMessageFormat()
     */
    @Override
    public String getMessageFormat() {
        return messageFormat;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMessageFormat(String messageFormat) {
        // Read on every written line, so a change applies to the next line.
        this.messageFormat = messageFormat;
    }
}
