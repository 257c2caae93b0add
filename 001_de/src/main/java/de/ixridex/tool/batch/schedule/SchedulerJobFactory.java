/*
 * Turns a properties configuration into Quartz cron schedules, each of which launches a JobStarter
 * for one batch job of one instance. init first asserts that a configuration was injected. It then
 * has readConfig collect one string map per instance/job pair into jobDataMaps, and has
 * buildSchedulers turn each map into a JobDetail and a CronTrigger registered with the injected
 * Scheduler. Both setters must therefore be called before init. unscheduleAll and closeSchedulers
 * later act on that same scheduler.
 */
package de.ixridex.tool.batch.schedule;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.springframework.util.Assert;

/**
 * Schedules a {@link JobStarter} that executes a batch Job.
 * 
 */
public class SchedulerJobFactory {

	private static Logger LOG = Logger.getLogger(SchedulerJobFactory.class);

	/**
	 * Root key of the schedule configuration. With batch.schedule = instA and batch.schedule.instA
	 * = job1, job2, the cron text for job1 is read from batch.schedule.instA.job1.cronexpression.
	 */
	private static final String CONFIGURATION_PREFIX = "batch.schedule";

	// will be injected by spring application context
	private PropertiesConfiguration scheduleConfiguration;

	// will be injected by spring application context
	private Scheduler scheduler;

	/**
	 * Filled by readConfig and consumed by buildSchedulers. It is created lazily and never
	 * cleared, so a second readConfig call appends every instance/job pair again.
	 */
	private List<Map<String, String>> jobDataMaps;

	// Build the Map<String, String>' out of the PROPERTIES-File
	/**
	 * Initializes the scheduler.
	 */
	public void init() {

		// Assert.notNull throws IllegalArgumentException when no configuration was injected,
		// before anything is read or scheduled.
		Assert.notNull(scheduleConfiguration, "A PropertiesConfiguration with batch.schedule has to be injected");

		LOG.info("Init JobScheduler");
		readConfig(scheduleConfiguration);
		buildSchedulers();
	}

	/**
	 * Reads the configuration.
	 * 
	 * @param config
	 *            the schedule configuration
	 */
	@SuppressWarnings("unchecked")
	protected void readConfig(PropertiesConfiguration config) {

		if (null == jobDataMaps) {
			jobDataMaps = new ArrayList<Map<String, String>>();
		}

		// Each value listed under the root key names an instance; if the key is absent, getList
		// yields an empty list and nothing is scheduled.
		List<Object> instances = config.getList(CONFIGURATION_PREFIX);
		for (Object instanceName : instances) {

			if (LOG.isTraceEnabled()) {
				LOG.trace("SchedulerJobFactory - Instance found in configuration: " + instanceName);
			}

			// The subset strips the root prefix, so looking up the instance name returns the job
			// names configured for that instance.
			List<Object> jobsPerInstance = config.subset(CONFIGURATION_PREFIX).getList((String) instanceName);
			for (Object jobName : jobsPerInstance) {
				if (LOG.isTraceEnabled()) {
					LOG.trace("SchedulerJobFactory - Job found in configuration: " + instanceName + "." + jobName);
				}

				Map<String, String> map = createAndFillJobDataMap(config, (String) instanceName, (String) jobName);

				jobDataMaps.add(map);
			}
		}
	}

	/**
	 * Build the schedulers.
	 */
	@SuppressWarnings("unchecked")
	protected void buildSchedulers() {

		for (Map<String, String> map : jobDataMaps) {

			String cronExpression = map.get("cronexpression");
			// The same name is used for the JobDetail and its trigger, e.g. instA/job1, and both
			// are placed in defaultGroup, which unscheduleAll later relies on.
			String jobInstanceNames = map.get("instance") + "/" + map.get("jobName");

			JobDetail jobDetail = new JobDetail(jobInstanceNames, "defaultGroup", JobStarter.class);
			// These three entries are what JobStarter reads when the trigger fires, to look up the
			// batch job and build its parameters.
			jobDetail.getJobDataMap().put("jobName", map.get("jobName"));
			jobDetail.getJobDataMap().put("instance", map.get("instance"));
			jobDetail.getJobDataMap().put("username", map.get("username"));

			// An unparsable cron expression stops the loop with IllegalArgumentException, and a
			// scheduler failure stops it with IllegalStateException; jobs scheduled in earlier
			// iterations stay registered.
			try {
				// Define Trigger
				CronTrigger jobTrigger = new CronTrigger(jobInstanceNames, "defaultGroup", cronExpression);

				// Schedule Job
				LOG.info(String.format("Scheduling Job: %s on Instance: %s as User: %s", map.get("jobName"),
						map.get("instance"), map.get("username")));

				scheduler.scheduleJob(jobDetail, jobTrigger);
			} catch (ParseException e) {
				String errorString = "The Cron-Expression is not parsable ! (" + jobInstanceNames + " cronexpression: "
						+ cronExpression + "), you can use cronmaker.com to create Cron-Expressions.";
				LOG.error(errorString);
				throw new IllegalArgumentException(errorString);
			} catch (SchedulerException e) {
				String errorString = "Scheduler Exception ! (" + jobInstanceNames + " cronexpression: "
						+ cronExpression + "), " + e.getMessage();
				LOG.error(errorString);
				throw new IllegalStateException(errorString);
			}
		}
	}

	/**
	 * Closes the schedulers.
	 */
	public void closeSchedulers() {

		try {
			// Shuts down the injected scheduler itself, not only the triggers of defaultGroup.
			scheduler.shutdown();
		} catch (SchedulerException e) {
			String errorString = "Scheduler Exception ! , " + e.getMessage();
			LOG.error(errorString);
			throw new IllegalStateException(errorString);
		}
	}

	/**
	 * Unschedules all jobs.
	 */
	public void unscheduleAll() {

		try {
			// Only triggers in defaultGroup, the group buildSchedulers uses, are removed.
			String[] triggerNames = scheduler.getTriggerNames("defaultGroup");

			for (String triggerName : triggerNames) {
				scheduler.unscheduleJob(triggerName, "defaultGroup");
			}
		} catch (SchedulerException e) {
			String errorString = "Scheduler Exception ! , " + e.getMessage();
			LOG.error(errorString);
			throw new IllegalStateException(errorString);
		}
	}

	private Map<String, String> createAndFillJobDataMap(PropertiesConfiguration config, String instanceName,
			String jobName) {

		Configuration jobDetailsConfig = config.subset(CONFIGURATION_PREFIX + "." + instanceName + "." + jobName);

		Map<String, String> map = new HashMap<String, String>();
		map.put("jobName", jobName);
		map.put("instance", instanceName);
		// Every scheduled run carries the fixed user name scheduled, which JobStarter passes on as
		// the username job parameter.
		map.put("username", "scheduled");
		// getString returns null when the pair has no cronexpression entry.
		map.put("cronexpression", jobDetailsConfig.getString("cronexpression"));

		return map;
	}

	/**
	 * @return the scheduleConfiguration
	 */
	public PropertiesConfiguration getScheduleConfiguration() {
		return this.scheduleConfiguration;
	}

	/**
	 * @param theScheduleConfiguration
	 *            the scheduleConfiguration to set
	 */
	public void setScheduleConfiguration(PropertiesConfiguration theScheduleConfiguration) {
		this.scheduleConfiguration = theScheduleConfiguration;
	}

	/**
	 * @return the scheduler
	 */
	public Scheduler getScheduler() {
		return this.scheduler;
	}

	/**
	 * @param theScheduler
	 *            the scheduler to set
	 */
	public void setScheduler(Scheduler theScheduler) {
		this.scheduler = theScheduler;
	}
}
