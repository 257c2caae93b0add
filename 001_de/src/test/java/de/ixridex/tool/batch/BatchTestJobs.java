/*
 * Builds one in-memory map job repository with the job and step builders on top of it, as tests
 * need them. It also wires the project's launcher and a job explorer to that same repository. Jobs
 * built here and run by that launcher therefore share one store of executions.
 */
package de.ixridex.tool.batch;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.explore.support.MapJobExplorerFactoryBean;
import org.springframework.batch.core.repository.support.MapJobRepositoryFactoryBean;
import org.springframework.batch.core.step.builder.TaskletStepBuilder;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.core.task.TaskExecutor;

import de.ixridex.tool.batch.launch.ParallelRestrictionJobLauncher;

/**
 * A map job repository with job and step builders, wired as a Spring Batch user wires them.
 */
public class BatchTestJobs {

    public final MapJobRepositoryFactoryBean repositoryFactory = new MapJobRepositoryFactoryBean();
    public final JobBuilderFactory jobs;
    public final StepBuilderFactory steps;

    public BatchTestJobs() throws Exception {
        // The factory must be initialised before getObject and getTransactionManager are called,
        // and both builders below need those.
        repositoryFactory.afterPropertiesSet();
        jobs = new JobBuilderFactory(repositoryFactory.getObject());
        steps = new StepBuilderFactory(repositoryFactory.getObject(), repositoryFactory.getTransactionManager());
    }

    /** The project's launcher on this repository; a null executor runs jobs synchronously. */
    public ParallelRestrictionJobLauncher launcher(TaskExecutor executor) throws Exception {
        // The explorer is made from the same factory, so it reads the executions that the
        // repository writes.
        MapJobExplorerFactoryBean explorer = new MapJobExplorerFactoryBean(repositoryFactory);
        explorer.afterPropertiesSet();
        ParallelRestrictionJobLauncher launcher = new ParallelRestrictionJobLauncher();
        launcher.setJobRepository(repositoryFactory.getObject());
        launcher.setJobExplorer(explorer.getObject());
        launcher.setTaskExecutor(executor);
        launcher.afterPropertiesSet();
        return launcher;
    }

    /** A job of one tasklet step, with the given step listeners. */
    public Job taskletJob(String name, Tasklet tasklet, StepExecutionListener... listeners) {
        // The step is named after the job with "Step" appended. Each listener is registered on it
        // in the order given.
        TaskletStepBuilder step = steps.get(name + "Step").tasklet(tasklet);
        for (StepExecutionListener listener : listeners) {
            step.listener(listener);
        }
        return jobs.get(name).start(step.build()).build();
    }
}
