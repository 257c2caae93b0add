/*
 * Starts Spring Batch jobs like SimpleJobLauncher, but first asks the JobExplorer for executions
 * of the same job name that are still running. If any exist and the job parameters do not
 * explicitly allow parallel runs, the launch is refused with JobExecutionAlreadyRunningException
 * before the superclass creates an execution. After the superclass returns, the creation time, end
 * time and status are logged.
 */
package de.ixridex.tool.batch.launch;

import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.support.SimpleJobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.util.Assert;

/**
 * Comparable to SimpleJobLauncher, but it can be configured to prohibit parallel
 * job executions through the job parameter "allowparallel".
 */
public class ParallelRestrictionJobLauncher extends SimpleJobLauncher {

	public static final String PARALLEL_JOBS_PARAMETER_NAME = "allowparallel";
	
	public static final boolean DEFAULT_ALLOW_PARALLEL_JOBS = false;
	
	private static final Logger LOGGER = Logger.getLogger(ParallelRestrictionJobLauncher.class);
	
	private JobExplorer jobExplorer;
	
	/**
	 * The passed parameter determines if a job shall be 
	 * executed even if jobs with the same name are running.
	 */
	public boolean parallelJobsAllowed(JobParameters jobParameters) {
		// A missing parameter falls back to a placeholder that matches neither branch below, so it
		// ends up at the default.
		String parallelJobsParameterValue = jobParameters.getString(PARALLEL_JOBS_PARAMETER_NAME, "no_value");
		boolean setParallelJobsValue;
		// Only "true" or "false" in any letter case count: "TRUE" allows parallel runs, while
		// "yes" or an absent parameter yields the default false.
		if (parallelJobsParameterValue.equalsIgnoreCase("true")) {
			setParallelJobsValue = true;
		} else if (parallelJobsParameterValue.equalsIgnoreCase("false")) {
			setParallelJobsValue = false;
		} else {
			LOGGER.debug("Parallel jobs behavior has been set to default behavior since no valid value was set.");
			setParallelJobsValue = DEFAULT_ALLOW_PARALLEL_JOBS;
		}
		LOGGER.debug("Allow parallel jobs: " + String.valueOf(setParallelJobsValue));
		return setParallelJobsValue;
	}
	
	protected void preventParallelJobsIfDisallowed(JobParameters jobParameters, Set<JobExecution> runningJobExecutions) throws JobExecutionAlreadyRunningException {
		// Running executions are matched by job name alone, so they block the launch whatever
		// their parameters are.
		boolean runningJobExecutionsExist = !runningJobExecutions.isEmpty();
		
		// Two running executions and no allowparallel parameter, for example, give the message "2
		// instance(s) of this job already running but parallel execution is forbidden.", which is
		// logged with the exception before it is thrown.
		if (!parallelJobsAllowed(jobParameters) && runningJobExecutionsExist) {
			String errorMessage = runningJobExecutions.size() + " instance(s) of this job already running but parallel execution is forbidden.";
			JobExecutionAlreadyRunningException exception = new JobExecutionAlreadyRunningException(errorMessage);
			LOGGER.error(errorMessage, exception);
			throw exception;
		}
	}
	
	@Override
	public JobExecution run(Job job, JobParameters jobParameters)
			throws JobExecutionAlreadyRunningException, JobRestartException,
			JobInstanceAlreadyCompleteException, JobParametersInvalidException {
		
		String jobName = job.getName();
		
		LOGGER.info(String.format("Run job with name [%s].", jobName));
		
		Set<JobExecution> runningJobExecutions = this.jobExplorer.findRunningJobExecutions(jobName);
		
		// If parameter is set to not execute parallel jobs, prevent them if running.
		preventParallelJobsIfDisallowed(jobParameters, runningJobExecutions);
		
		// Reached only when the check passed; the superclass still applies its own checks on the
		// job instance and parameters.
		JobExecution execution = super.run(job, jobParameters);

		LOGGER.info(String.format("Job [%s] started at %s and ended at %s with status [%s].", 
				jobName, execution.getCreateTime(), execution.getEndTime(), execution.getStatus()));
		
		return execution;
	}
	
	@Override
	public void afterPropertiesSet() throws Exception {
		// The explorer is checked here because run uses it with no null test; the superclass then
		// checks its own required properties.
		Assert.notNull(jobExplorer, "A job explorer has to be set.");
		super.afterPropertiesSet();
	}

	
	public JobExplorer getJobExplorer() {
		return jobExplorer;
	}

	public void setJobExplorer(JobExplorer jobExplorer) {
		this.jobExplorer = jobExplorer;
	}
	

}
