package de.ixridex.tool.batch.step;

import com.primavera.integration.client.Session;

import de.ixridex.tool.p6util.connection.P6SessionFactory;

import org.apache.log4j.Logger;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;

/**
 * A step-listener that assures the availability of the database connection.
 * 
 */
public class ConnectionHandlingStepListener implements StepExecutionListener {

  private static Logger log = Logger.getLogger(ConnectionHandlingStepListener.class);

  /**
   * The session factory.
   */
  P6SessionFactory p6SessionFactory;

  /**
   * The session name.
   */
  private String sessionName = "";

  /*
  * (non-Javadoc)
  * @see org.springframework.batch.core.StepExecutionListener#afterStep(org.springframework.batch.core.StepExecution)
  */
  @Override
  public ExitStatus afterStep(StepExecution stepExecution) {

    log.info("Close connection to P6.");
    // Uses the same session name as beforeStep. It returns the step's own exit status, so the
    // listener does not change the outcome.
    p6SessionFactory.disconnect(getSessionName());
    log.info("Connection closed.");
    return stepExecution.getExitStatus();
  }

  /*
  * (non-Javadoc)
  * @see org.springframework.batch.core.StepExecutionListener#beforeStep(org.springframework.batch.core.StepExecution)
  */
  @Override
  public void beforeStep(StepExecution stepExecution) {

    log.info("Establish connection to P6.");
    // The returned session is discarded. The call only opens the session before the step runs, so
    // this name must match the one the step's own components use.
    p6SessionFactory.getSession(getSessionName());
    log.info("Connection established.");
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
    return getP6SessionFactory().getSession(getSessionName());
  }
}
