/*
 * Reads a single project, looked up by its configured id, then reports end of input on every later
 * read.
 */
package de.ixridex.tool.batch.item.p6api.reader;

import com.primavera.integration.client.bo.object.Project;

import de.ixridex.tool.p6util.services.ProjectService;

import java.util.NoSuchElementException;

import org.apache.log4j.Logger;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;

/**
 * <p>Reads one project from the P6 database.</p>
 *
 */
public class OneProjectItemReader implements ItemReader<Project> {

	private static final Logger LOG = Logger.getLogger(OneProjectItemReader.class);
	private ProjectService projectService;
	private String projectId;
	/**
	 * Set before the lookup, so a failed lookup is not retried on the next read.
	 */
	private boolean alreadyRead = false;

	@Override
	public Project read() throws Exception, UnexpectedInputException, ParseException {
		if (alreadyRead) {
			return null;
		}
		alreadyRead = true;
		try {
			// Exceptions other than the two caught below propagate to the caller.
			return projectService.findProjectById(projectId);
		} catch (NoSuchElementException e) {
			LOG.error(String.format("Project mit Id [%s] wurde nicht gefunden.", projectId));
		} catch (IncorrectResultSizeDataAccessException e) {
			LOG.error(String.format("Mehr als ein Projekt mit der [%s] wurde gefunden.", projectId));
		}

		return null;
	}

	public ProjectService getProjectService() {
		return projectService;
	}

	public void setProjectService(ProjectService projectService) {
		this.projectService = projectService;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
}
