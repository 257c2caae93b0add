/*
 * Checks ParallelRestrictionJobLauncher with an asynchronous task executor and a one-step job
 * whose tasklet signals that it started and then waits to be released. While a first run is held,
 * a second run with other parameters is refused unless it sets the parallel-jobs parameter to
 * true. The test then releases the tasklet and polls the job explorer until each execution ends.
 */
package de.ixridex.tool.batch.launch;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.springframework.batch.core.*;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.core.task.SimpleAsyncTaskExecutor;

import de.ixridex.tool.batch.BatchTestJobs;

public class ParallelRestrictionJobLauncherTest {

    /**
     * started tells the test that the job is running; release lets the tasklet finish, and the
     * tasklet finishes anyway after 10 seconds.
     */
    private final CountDownLatch started = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);
    private ParallelRestrictionJobLauncher launcher;
    private Job job;

    @Before
    public void setUp() throws Exception {
        BatchTestJobs batch = new BatchTestJobs();
        // The asynchronous executor makes run return while the job is still running.
        launcher = batch.launcher(new SimpleAsyncTaskExecutor());
        // runs until released
        job = batch.taskletJob("blockingJob", new Tasklet() {
            public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
                started.countDown();
                release.await(10, TimeUnit.SECONDS);
                return RepeatStatus.FINISHED;
            }
        });
    }

    @Test
    public void runsJobAndRefusesSecondRunWhileRunning() throws Exception {
        // The first run leaves out the parallel parameter altogether.
        JobExecution first = launcher.run(job, parameters("1", null));
        assertTrue(started.await(10, TimeUnit.SECONDS));
        try {
            launcher.run(job, parameters("2", "false"));
            fail("second run must be refused");
        } catch (JobExecutionAlreadyRunningException expected) {
            assertTrue(expected.getMessage().contains("parallel execution is forbidden"));
        }
        release.countDown();
        assertEquals(BatchStatus.COMPLETED, awaitEnd(first));
    }

    @Test
    public void allowParallelLetsSecondRunThrough() throws Exception {
        JobExecution first = launcher.run(job, parameters("1", null));
        assertTrue(started.await(10, TimeUnit.SECONDS));
        JobExecution second = launcher.run(job, parameters("2", "true"));
        release.countDown();
        assertEquals(BatchStatus.COMPLETED, awaitEnd(first));
        assertEquals(BatchStatus.COMPLETED, awaitEnd(second));
    }

    private static JobParameters parameters(String run, String allowParallel) {
        // A distinct run value gives each launch its own job parameters; a null allowParallel
        // leaves the parallel parameter out.
        JobParametersBuilder builder = new JobParametersBuilder().addString("run", run);
        if (allowParallel != null) {
            builder.addString(ParallelRestrictionJobLauncher.PARALLEL_JOBS_PARAMETER_NAME, allowParallel);
        }
        return builder.toJobParameters();
    }

    private BatchStatus awaitEnd(JobExecution execution) throws InterruptedException {
        // Re-reads the execution through the explorer up to 100 times, 100 ms apart, about 10
        // seconds in all; a job still running after that yields its current status and fails the
        // assertion.
        for (int i = 0; i < 100 && launcher.getJobExplorer().getJobExecution(execution.getId()).isRunning(); i++) {
            Thread.sleep(100);
        }
        return launcher.getJobExplorer().getJobExecution(execution.getId()).getStatus();
    }
}
