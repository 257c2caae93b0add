/*
 * Reacts to a project that could not be locked for update by logging and then throwing an
 * IllegalStateException that names the project ID. It never asks for a retry, and it does nothing
 * after a successful update.
 */
package de.ixridex.tool.batch.tasklet.update;

import com.primavera.integration.client.bo.object.Project;

import org.apache.log4j.Logger;

/**
 *
 * Strategy that logs the exception.
 * 
 */
public class LogExceptionUpdateStrategy implements P6CannotLockProjectForUpdateStrategy {

    private static Logger log = Logger.getLogger(LogExceptionUpdateStrategy.class);

    @Override
    public void reactToFailedUpdate(Project projectUnableToImport, Exception thrownException) throws Exception {
        String exceptionMessage =
            String.format("Could not update project with ID '%s' because another user has opened it.", projectUnableToImport.getId());
        // The original exception is kept as the cause, so its stack trace is both logged and
        // passed up with the new message.
        Exception encapsulatingException = new IllegalStateException(exceptionMessage, thrownException);
        log.error(exceptionMessage, encapsulatingException);
        throw encapsulatingException;
    }

    /**
     * No, this strategy simply logs errors.
     */
    @Override
    public boolean canUpdateAfterHandling() {
        return false;
    }

    /**
     * This strategy does not change a project.
     */
    @Override
    public void afterUpdate(Project updatedProject) {}

}
