/*
 * Checks SchedulerJobFactory with an in-memory Quartz scheduler whose context carries an
 * application context holding a job launcher and a registry with one job, import. The
 * configuration names instances prod and test, each running import at its own cron expression.
 * init creates one trigger per instance and job, and when prod's trigger fires, the job is
 * launched with instance, username and time parameters. Cleanup removes all triggers and shuts the
 * scheduler down, and init refuses an unparseable cron expression.
 */
package de.ixridex.tool.batch.schedule;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.configuration.support.MapJobRegistry;
import org.springframework.batch.core.configuration.support.ReferenceJobFactory;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.context.support.StaticApplicationContext;

import de.ixridex.tool.batch.BatchTestJobs;

public class SchedulerJobFactoryTest {

    private final CountDownLatch launched = new CountDownLatch(1);
    private volatile JobParameters launchParameters;
    private Scheduler scheduler;
    private SchedulerJobFactory factory;

    @Before
    public void setUp() throws Exception {
        BatchTestJobs batch = new BatchTestJobs();
        MapJobRegistry registry = new MapJobRegistry();
        registry.register(new ReferenceJobFactory(batch.taskletJob("import", new Tasklet() {
            public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) {
                // Keeps the parameters of the launch so the test thread can check them after the
                // latch opens; the field is volatile because the tasklet runs on a scheduler
                // thread.
                launchParameters = chunkContext.getStepContext().getStepExecution().getJobParameters();
                launched.countDown();
                return RepeatStatus.FINISHED;
            }
        })));
        StaticApplicationContext context = new StaticApplicationContext();
        context.getBeanFactory().registerSingleton("jobLauncher", batch.launcher(null));
        context.getBeanFactory().registerSingleton("jobRegistry", registry);
        context.refresh();

        Properties quartz = new Properties();
        // A unique instance name keeps each test's scheduler apart, since StdSchedulerFactory
        // hands back an existing scheduler with the same name.
        quartz.setProperty("org.quartz.scheduler.instanceName", "test" + System.nanoTime());
        quartz.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        quartz.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        quartz.setProperty("org.quartz.threadPool.threadCount", "1");
        // One worker thread and a RAM job store keep the scheduler in memory only.
        quartz.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        scheduler = new StdSchedulerFactory(quartz).getScheduler();
        scheduler.getContext().put("applicationContext", context);
        factory = new SchedulerJobFactory();
        factory.setScheduler(scheduler);
    }

    @After
    public void tearDown() throws Exception {
        scheduler.shutdown();
    }

    @Test
    public void firedScheduleLaunchesJobOfItsInstance() throws Exception {
        // fires two seconds from now
        factory.setScheduleConfiguration(configuration(new SimpleDateFormat("s m H d M ? yyyy").format(new Date(System.currentTimeMillis() + 2000))));
        factory.init();
        String[] triggers = scheduler.getTriggerNames("defaultGroup");
        Arrays.sort(triggers);
        // Triggers are named instance/job in defaultGroup, one for each configured pair.
        assertArrayEquals(new String[] { "prod/import", "test/import" }, triggers);
        scheduler.start();

        // Only prod's trigger can fire within the wait.
        assertTrue("job launched", launched.await(15, TimeUnit.SECONDS));
        assertEquals("prod", launchParameters.getString("instance"));
        assertEquals("scheduled", launchParameters.getString("username"));
        assertNotNull(launchParameters.getDate("time"));

        factory.unscheduleAll();
        assertEquals(0, scheduler.getTriggerNames("defaultGroup").length);
        // closeSchedulers shuts down the scheduler set on the factory.
        factory.closeSchedulers();
        assertTrue(scheduler.isShutdown());
    }

    @Test(expected = IllegalArgumentException.class)
    public void badCronExpressionIsRefused() {
        factory.setScheduleConfiguration(configuration("every minute"));
        // The free-text expression is not cron syntax, so init throws.
        factory.init();
    }

    /** Instance prod runs job import at the given cron expression, instance test runs it in 2099. */
    private static PropertiesConfiguration configuration(String prodCron) {
        // batch.schedule lists the instances, batch.schedule.<instance> lists their jobs, and
        // batch.schedule.<instance>.<job>.cronexpression sets each trigger.
        PropertiesConfiguration configuration = new PropertiesConfiguration();
        configuration.addProperty("batch.schedule", "prod,test");
        configuration.addProperty("batch.schedule.prod", "import");
        configuration.addProperty("batch.schedule.prod.import.cronexpression", prodCron);
        configuration.addProperty("batch.schedule.test", "import");
        configuration.addProperty("batch.schedule.test.import.cronexpression", "0 0 0 1 1 ? 2099");
        return configuration;
    }
}
