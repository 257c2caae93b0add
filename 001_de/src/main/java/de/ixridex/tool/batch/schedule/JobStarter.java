package de.ixridex.tool.batch.schedule;

import java.util.Date;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.configuration.JobRegistry;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.context.ApplicationContext;

/**
 * QuartzJob, that starts the given batch {@link org.springframework.batch.core.Job}.
 * 
 */
public class JobStarter implements Job {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {

		try {
			// need to get the context from the scheduler
			Scheduler jobScheduler = context.getScheduler();
			// Nothing is injected into this class, so the Spring context is read from the
			// scheduler context under the key "applicationContext". That entry must be placed
			// there when the scheduler is set up.
			ApplicationContext appContext = (ApplicationContext) jobScheduler.getContext().get("applicationContext");

			JobLauncher jobLauncher = (JobLauncher) appContext.getBean("jobLauncher");
			JobRegistry jobRegistry = appContext.getBean(JobRegistry.class);

			// unpack my JobDataMap for the relevant parameters
			JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
			// "jobName" must name a job held in the registry. An unknown name throws and ends up
			// in the catch below.
			org.springframework.batch.core.Job job = jobRegistry.getJob(jobDataMap.getString("jobName"));
			jobLauncher.run(job, getJobParameters(jobDataMap));
		} catch (Exception exception) {

			// Failures are printed and handed to Quartz as a JobExecutionException for this
			// firing.
			exception.printStackTrace();
			throw new JobExecutionException(exception);
		}
	}

	/**
	 * Creates the job parameters
	 * 
	 * @param jobDataMap
	 *            the data map holding instance and username
	 * @return the job parameters for the batch job
	 */
	private static JobParameters getJobParameters(JobDataMap jobDataMap) {

		JobParametersBuilder builder = new JobParametersBuilder();
		builder.addString("instance", jobDataMap.getString("instance"));
		builder.addString("username", jobDataMap.getString("username"), true);
		// The current time makes every firing a new job instance. Without it, a second run with
		// the same instance and username would match an existing instance.
		builder.addDate("time", new Date(), true);
		return builder.toJobParameters();
	}

}
