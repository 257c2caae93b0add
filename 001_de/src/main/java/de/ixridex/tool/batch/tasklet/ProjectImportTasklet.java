/*
 * Imports an XML project file into P6, either creating a new project under an EPS or updating an
 * existing project, chosen by the job parameters operation and id. afterPropertiesSet prepares the
 * XMLImporter and the import log path. execute then checks the parameters and the input file,
 * picks the import mode and calls the importer. Updates go through tryUpdateProject, which lets
 * the injected update strategy react to a PhoenixException and decide whether one more update
 * attempt is made.
 */
package de.ixridex.tool.batch.tasklet;

import com.primavera.PhoenixException;
import com.primavera.integration.client.Session;
import com.primavera.integration.client.bo.object.EPS;
import com.primavera.integration.client.bo.object.Project;
import com.primavera.integration.client.xml.xmlimporter.ImportOption;
import com.primavera.integration.client.xml.xmlimporter.XMLImporter;

import de.ixridex.tool.batch.item.validator.XmlFileValidator;
import de.ixridex.tool.batch.tasklet.update.P6CannotLockProjectForUpdateStrategy;
import de.ixridex.tool.p6util.connection.P6SessionFactory;
import de.ixridex.tool.p6util.services.ProjectService;

import org.apache.log4j.Logger;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;

public class ProjectImportTasklet implements Tasklet, InitializingBean {

  private static Logger log = Logger.getLogger(ProjectImportTasklet.class);

  /**
   * The session factory.
   */
  private P6SessionFactory p6SessionFactory;

  private String sessionName = "";

  private XMLImporter xmlImporter;

  private Resource resource;

  private ProjectService projectService;

  /**
   * Derived in afterPropertiesSet from the resource path, e.g. /data/plan.xml gives
   * /data/plan.xml.log, and handed to the importer on every execute.
   */
  private String importLogFilePath;

  private P6CannotLockProjectForUpdateStrategy updateStrategy;

  private XmlFileValidator inputFileValidator;

  public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {

    // Parameters are checked first, so a run without operation or id fails before the input file
    // is validated.
    validateParameters(chunkContext);

    validateInputFile(resource);

    // Both values are cast to String, so operation and id must be passed as string job parameters;
    // another type fails here with ClassCastException.
    String operationType = (String) chunkContext.getStepContext().getJobParameters().get("operation");
    String importBoId = (String) chunkContext.getStepContext().getJobParameters().get("id");

    log.info("Execute import with operation " + operationType + " and id " + importBoId);

    xmlImporter.setLogFile(importLogFilePath);

    // The comparison ignores case, so CREATE or Update is accepted too; any other value, including
    // null, ends in UnsupportedOperationException.
    if ("create".equalsIgnoreCase(operationType)) {
      xmlImporter.setDefaultProjectImportOption(ImportOption.CREATE_NEW);
      // For create, id names the EPS that will hold the new project; the importer is given the EPS
      // ObjectId, not this id.
      EPS eps = projectService.findEpsById(importBoId);
      log.info("Import file " + resource.getFile().getAbsolutePath() + " and create project in eps with id "
          + eps.getId());
      xmlImporter.createNewProject(eps.getObjectId(), resource.getFile().getAbsolutePath());
    } else if ("update".equalsIgnoreCase(operationType)) {
      xmlImporter.setDefaultProjectImportOption(ImportOption.UPDATE_EXISTING);
      // For update, id names the existing project that the file is imported into.
      Project project = projectService.findProjectById(importBoId);
      tryUpdateProject(project);
    } else {
      throw new UnsupportedOperationException("Operation " + operationType + " is not allowed.");
    }

    log.info("Project successfully imported.");
    return RepeatStatus.FINISHED;
  }

  /**
   * A PhoenixException from locking or from the first update goes to the strategy. If
   * canUpdateAfterHandling is false, the method returns without updating and without an error.
   * Exceptions thrown during that second attempt are not caught by the sibling catch and propagate
   * unchanged. Any other exception is wrapped in IllegalStateException, logged and rethrown.
   */
  protected void tryUpdateProject(Project project) throws Exception {

    try {
      // When lockProject returns true the lock is released at once, before doUpdateProject runs;
      // when it returns false the update still proceeds.
      if (project.lockProject()) {
        project.unlockProject();
      }
      doUpdateProject(project);
      // afterUpdate runs only after an update that completed without an exception.
      updateStrategy.afterUpdate(project);
    } catch (PhoenixException pe) {
      updateStrategy.reactToFailedUpdate(project, pe);
      if (updateStrategy.canUpdateAfterHandling()) {
        doUpdateProject(project);
        updateStrategy.afterUpdate(project);
      }
    } catch (Exception e) {
      String errorMessage = "Could not lock project to update for unexpected reasons.";
      Exception encapsulatingException = new IllegalStateException(errorMessage, e);
      log.error(errorMessage, encapsulatingException);
      throw encapsulatingException;
    }
  }

  /**
   * The importer is given the absolute file path of the resource, so the resource must resolve to
   * a file.
   */
  protected void doUpdateProject(Project project) throws Exception {
    log.info("Import file " + resource.getFile().getAbsolutePath() + " and update project with id " + project.getId());
    xmlImporter.updateExistingProject(project.getObjectId(), resource.getFile().getAbsolutePath());
  }

  protected void validateParameters(ChunkContext context) {

    // Only the presence of the keys is checked, not their values.
    if (!context.getStepContext().getJobParameters().containsKey("operation")) {
      log.error("Parameter 'operation' is not set. Please specify 'create' or 'update'.");
      throw new IllegalArgumentException("JobParameter 'operation' should not be null.");
    }

    if (!context.getStepContext().getJobParameters().containsKey("id")) {
      log.error("Parameter 'id' is not set. Please specify id of project or eps, resp.");
      throw new IllegalArgumentException("JobParameter 'id' should not be null.");
    }
  }

  private void validateInputFile(Resource inputResource) {
    inputFileValidator.validate(inputResource);
  }

  @Override
  public void afterPropertiesSet() throws Exception {

    // When no importer was injected, the session for sessionName is set to fail on the first error
    // and a new importer is created on it; an injected importer is used unchanged.
    if (null == xmlImporter) {
      p6SessionFactory.getSession(getSessionName()).setBatchFailOnFirstFlag(true);
      xmlImporter = new XMLImporter(p6SessionFactory.getSession(getSessionName()));
    }
    // resource must be set and resolvable to a file at this point, or bean initialization fails.
    this.importLogFilePath = resource.getFile().getAbsolutePath() + ".log";
  }

  /**
   * @return the xmlImporter
   */
  public XMLImporter getXmlImporter() {
    return this.xmlImporter;
  }

  /**
   * @param theXmlImporter the xmlImporter to set
   */
  public void setXmlImporter(XMLImporter theXmlImporter) {
    this.xmlImporter = theXmlImporter;
  }

  /**
   * @return the resource
   */
  public Resource getResource() {
    return this.resource;
  }

  /**
   * @param theResource the resource to set
   */
  public void setResource(Resource theResource) {
    this.resource = theResource;
  }

  /**
   * @return the projectService
   */
  public ProjectService getProjectService() {
    return this.projectService;
  }

  /**
   * @param theProjectService the projectService to set
   */
  public void setProjectService(ProjectService theProjectService) {
    this.projectService = theProjectService;
  }

  /**
   * @return the inputFileValidator
   */
  public XmlFileValidator getInputFileValidator() {
    return inputFileValidator;
  }

  /**
   * @param theInputFileValidator the inputFileValidator to set
   */
  public void setInputFileValidator(XmlFileValidator theInputFileValidator) {
    this.inputFileValidator = theInputFileValidator;
  }

  /**
   * @return the updateStrategy
   */
  public P6CannotLockProjectForUpdateStrategy getUpdateStrategy() {
    return updateStrategy;
  }

  /**
   * @param theUpdateStrategy the updateStrategy to set
   */
  public void setUpdateStrategy(P6CannotLockProjectForUpdateStrategy theUpdateStrategy) {
    this.updateStrategy = theUpdateStrategy;
  }

  /**
   * @return the p6SessionFactory
   */
  public P6SessionFactory getP6SessionFactory() {
    return this.p6SessionFactory;
  }

  /**
   * @param theP6SessionFactory the p6SessionFactory to set
   */
  public void setP6SessionFactory(P6SessionFactory theP6SessionFactory) {
    this.p6SessionFactory = theP6SessionFactory;
  }

  /**
   * @return the sessionName
   */
  public String getSessionName() {
    return sessionName;
  }

  /**
   * @param theSessionName the sessionName to set
   */
  public void setSessionName(String theSessionName) {
    this.sessionName = theSessionName;
  }
  /**
   * Retrieve the session.
   * @return The session
   */
  protected Session getSession() {
    // The session is looked up by the current name on every call rather than cached.
    return getP6SessionFactory().getSession(getSessionName());
  }
}
