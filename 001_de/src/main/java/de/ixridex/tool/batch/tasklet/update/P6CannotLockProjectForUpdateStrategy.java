package de.ixridex.tool.batch.tasklet.update;

import com.primavera.integration.client.bo.object.Project;

/**
 * Decides how a batch update reacts when a P6 project cannot be locked. Throwing from
 * reactToFailedUpdate aborts; returning lets canUpdateAfterHandling decide on a retry. afterUpdate
 * follows a successful update.
 */
public interface P6CannotLockProjectForUpdateStrategy {

    /**
     * This method is called when a project cannot be updated, for example because of an (external) checkout.<br>
     * This method may throw an exception to indicate that the failed update should not be handled further.
     * 
     * @param projectUnableToImport the project cannot be updated
     * @param thrownException the exception that was thrown during the failed update
     * @throws Exception
     */
    public void reactToFailedUpdate(Project projectUnableToImport, Exception thrownException) throws Exception;

    /**
     * This method returns whether the update attempt shall be repeated.
     * 
     * @return true if an update should be performed, false otherwise
     */
    public boolean canUpdateAfterHandling();

    /**
     * The update of P6 project was successful.<br>
     * Strategy may reset a special state.
     * 
     * @param updatedProject the updated project
     */
    public void afterUpdate(Project updatedProject);

}
