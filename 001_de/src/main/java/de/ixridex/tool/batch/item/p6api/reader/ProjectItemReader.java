/*
 * Reads the projects found under the configured EPS id, one per read. It queries the
 * ProjectService on the first read and returns null once the result set is exhausted.
 */
package de.ixridex.tool.batch.item.p6api.reader;

import com.primavera.integration.client.bo.object.Project;

import de.ixridex.tool.p6util.dao.BoResultSet;
import de.ixridex.tool.p6util.services.ProjectService;

import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;

public class ProjectItemReader implements ItemReader<Project>{

	private ProjectService projectService;
	private String epsId;
	private BoResultSet<Project> projects;

	@Override
	public Project read() throws Exception, UnexpectedInputException, ParseException {
		// A loaded result set is kept, so later reads continue it without running a new query.
		if(null ==  projects){
			doLoadResults();
		}
        if(projects.hasNext()){
			return projects.next();
		}
		return null;
	}

	private void doLoadResults() {
		projects = projectService.findProjectsByEpsId(epsId);
	}

	public ProjectService getProjectService() {
		return projectService;
	}

	public void setProjectService(ProjectService projectService) {
		this.projectService = projectService;
	}

	public String getEpsId() {
		return epsId;
	}

	public void setEpsId(String epsId) {
		this.epsId = epsId;
	}
}
