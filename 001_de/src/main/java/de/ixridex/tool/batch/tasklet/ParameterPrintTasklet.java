/*
 * Logs the job parameters of the running step: beforeStep turns them into a string and keeps it in
 * message, and execute writes that string once and finishes. The object must also be registered as
 * a step listener; otherwise message stays null and the log shows null.
 */
package de.ixridex.tool.batch.tasklet;

import org.apache.log4j.Logger;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.listener.StepExecutionListenerSupport;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

/**
 * Das ist ein Tasklet, das die JobParameter loggt.
 * 
 */
public class ParameterPrintTasklet extends StepExecutionListenerSupport implements Tasklet {

	private static final Logger LOG = Logger.getLogger(ParameterPrintTasklet.class);
	private String message;

	@Override
	public void beforeStep(StepExecution stepExecution) {

		JobParameters jobParameters = stepExecution.getJobParameters();
		this.message = jobParameters.toString();
	}

	@Override
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		LOG.info("ParameterPrintTasklet JobParameter:" + this.message);

		return RepeatStatus.FINISHED;
	}
}
