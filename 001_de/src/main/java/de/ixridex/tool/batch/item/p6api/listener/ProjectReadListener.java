package de.ixridex.tool.batch.item.p6api.listener;

import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Project;

import org.apache.log4j.Logger;
import org.springframework.batch.core.ItemReadListener;

/**
 * Log Project information for project readers to track processing progress
 *      
 */
public class ProjectReadListener implements ItemReadListener<Project> {

    private static Logger log = Logger.getLogger(ProjectReadListener.class);

    public void afterRead(Project project) {

        try {
            // Guards against a null item so that logging never throws.
            if (null != project) {
                log.info(String.format("Read project %s: %s - %s.", project.getObjectId(), project.getId(),
                        project.getName()));
            }
        } catch (BusinessObjectException e) {
            // The exception is neither logged nor rethrown, so a failing getter never fails the
            // read step itself.
            log.warn("An BusinessObjectException occured while logging project information.");
        }

    }

    public void beforeRead() {
        // nothing to do before read
    }

    public void onReadError(Exception e) {
        // nothing to do on error
    }
}
