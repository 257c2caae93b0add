/*
 * Runs the project's P6 item readers as steps of Spring Batch jobs against a P6 test database
 * filled from p6/readers.sql. Every step writes the ObjectIds of its items into one shared list,
 * so one assertion checks which objects each step read and in what order. Log output of chosen
 * classes is captured so logged messages can be compared.
 */
package de.ixridex.tool.batch.item.p6api;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.core.job.builder.SimpleJobBuilder;
import org.springframework.batch.core.listener.StepExecutionListenerSupport;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.builder.SimpleStepBuilder;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.repeat.RepeatStatus;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.helper.BOHelperMap;
import com.primavera.integration.client.bo.object.Activity;
import com.primavera.integration.client.bo.object.Project;

import de.ixridex.tool.batch.BatchTestJobs;
import de.ixridex.tool.batch.dao.namedparam.ExecutionContextConditionParameters;
import de.ixridex.tool.batch.dao.namedparam.JobParametersConditionParameters;
import de.ixridex.tool.batch.item.p6api.listener.ProjectReadListener;
import de.ixridex.tool.batch.item.p6api.orm.SimpleP6QuerypartsProvider;
import de.ixridex.tool.batch.item.p6api.reader.BoDaoItemReader;
import de.ixridex.tool.batch.item.p6api.reader.BoFilter;
import de.ixridex.tool.batch.item.p6api.reader.OneProjectItemReader;
import de.ixridex.tool.batch.item.p6api.reader.ProjectItemReader;
import de.ixridex.tool.p6util.P6TestDatabase;
import de.ixridex.tool.p6util.dao.DefaultBoDao;
import de.ixridex.tool.p6util.dao.DefaultP6QueryProvider;
import de.ixridex.tool.p6util.dao.namedparam.MapConditionParameters;
import de.ixridex.tool.p6util.services.ProjectServiceImpl;

/** The P6 item readers in steps of a job, on the rows of p6/readers.sql. */
public class P6ItemReadersTest {

    /**
     * The rule supplies the session factory that every reader and service below uses.
     */
    @Rule
    public final P6TestDatabase database = new P6TestDatabase("/p6/readers.sql");
    private BatchTestJobs batch;
    /** ObjectIds of the items written by all steps, in order. */
    private final List<String> written = new ArrayList<String>();
    /**
     * Numbers the steps step1, step2 and so on, so the steps of one job never share a name.
     */
    private int stepCount;

    @Before
    public void setUp() throws Exception {
        batch = new BatchTestJobs();
    }

    private static StringWriter capture(Class<?> loggingClass) {
        StringWriter log = new StringWriter();
        // The pattern "%m%n" writes just the message and a line break, the form the log assertions
        // expect.
        Logger.getLogger(loggingClass).addAppender(new WriterAppender(new PatternLayout("%m%n"), log));
        return log;
    }

    private JobExecution run(JobParameters parameters, Step... steps) throws Exception {
        // Steps run in the order given: the first starts the job and each further one follows the
        // previous.
        SimpleJobBuilder job = batch.jobs.get("read").start(steps[0]);
        for (int i = 1; i < steps.length; i++) {
            job.next(steps[i]);
        }
        // The returned execution already holds the final status, and the written list is complete
        // when this returns.
        return batch.launcher(null).run(job.build(), parameters);
    }

    private <T extends BusinessObject> Step step(ItemReader<T> reader, StepExecutionListener stepListener, ItemReadListener<? super T> readListener) {
        // Chunks of two: the reader is called until two items are gathered or it returns null,
        // then the writer records their ObjectIds in read order.
        SimpleStepBuilder<T, T> step = batch.steps.get("step" + ++stepCount).<T, T> chunk(2).reader(reader).writer(new ItemWriter<T>() {
            public void write(List<? extends T> items) throws Exception {
                for (T item : items) {
                    written.add(item.getObjectId().toString());
                }
            }
        });
        if (stepListener != null) {
            step.listener(stepListener);
        }
        if (readListener != null) {
            step.listener(readListener);
        }
        return step.build();
    }

    /** Projects with fields Id and Name, ordered by Id. */
    private BoDaoItemReader<Project> projectReader(String where) {
        DefaultBoDao<Project> dao = new DefaultBoDao<Project>(Project.class);
        dao.setSessionFactory(database.getSessionFactory());
        BoDaoItemReader<Project> reader = new BoDaoItemReader<Project>();
        reader.setBoDao(dao);
        reader.setQueryProvider(new DefaultP6QueryProvider("Id", where, "Id", "Name"));
        return reader;
    }

    /**
     * The condition parameters are set in beforeStep, at the start of the step. They therefore see
     * the job parameters or the job execution context as they are then, including values put there
     * by earlier steps.
     */
    private static StepExecutionListener conditionsOf(final BoDaoItemReader<Project> reader, final boolean jobParameters) {
        return new StepExecutionListenerSupport() {
            public void beforeStep(StepExecution stepExecution) {
                reader.setConditionParameter(jobParameters ? new JobParametersConditionParameters(stepExecution.getJobParameters())
                        : new ExecutionContextConditionParameters(stepExecution.getJobExecution().getExecutionContext()));
            }
        };
    }

    private ProjectServiceImpl projectService() {
        ProjectServiceImpl projectService = new ProjectServiceImpl();
        projectService.setSessionFactory(database.getSessionFactory());
        return projectService;
    }

    @Test
    public void readsP6ObjectsAsItems() throws Exception {
        StringWriter log = capture(ProjectReadListener.class);
        // Activities of project ObjectId 20, with only the field Id, sorted by Id descending. {0}
        // in the pattern takes the first parameter value, 20.
        SimpleP6QuerypartsProvider<Activity> parts = new SimpleP6QuerypartsProvider<Activity>();
        parts.setFields(new String[] { "Id" });
        parts.setWhereClausePattern("ProjectObjectId = {0}");
        parts.setParameterValues(new Object[] { 20 });
        parts.setOrderByClause("Id DESC");
        SimpleP6ItemReader<Activity> activities = new SimpleP6ItemReader<Activity>();
        activities.setP6SessionFactory(database.getSessionFactory());
        activities.setBoHelper(BOHelperMap.getBOHelper(Activity.class));
        activities.setP6QuerypartsProvider(parts);
        activities.afterPropertiesSet();
        Tasklet handOverEps = new Tasklet() {
            public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) {
                // The EPS ObjectId goes into the job execution context rather than the step's,
                // because only the job's context carries over to later steps. The projectsOfEps
                // step reads it as :eps.
                chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().put("eps", 10);
                return RepeatStatus.FINISHED;
            }
        };
        BoDaoItemReader<Project> projectsOfEps = projectReader("ParentEPSObjectId = :eps");
        ProjectItemReader projectsOfE1 = new ProjectItemReader();
        projectsOfE1.setProjectService(projectService());
        projectsOfE1.setEpsId("E1");
        OneProjectItemReader projectC = new OneProjectItemReader();
        projectC.setProjectService(projectService());
        projectC.setProjectId("P-C");

        // The handOver step must run before projectsOfEps, whose listener reads "eps" from the job
        // context when that step begins.
        JobExecution execution = run(new JobParameters(), step(activities, null, null), batch.steps.get("handOver").tasklet(handOverEps).build(),
                step(projectsOfEps, conditionsOf(projectsOfEps, false), null), step(projectsOfE1, null, new ProjectReadListener()),
                step(projectC, null, new ProjectReadListener()));

        assertEquals(BatchStatus.COMPLETED, execution.getStatus());
        // Expected, step by step: three activities of project 20 in descending Id order, the two
        // projects of EPS 10, the projects of EPS E1 (20 and 21), then project P-C. The handOver
        // step writes nothing.
        assertEquals(Arrays.asList("32", "31", "30", "20", "21", "20", "21", "22"), written);
        // Only the last two steps carry a ProjectReadListener, and the log holds one line per
        // project they read: 20 and 21 from E1, then 22.
        assertEquals("Read project 20: P-A - Alpha.\nRead project 21: P-B - Beta.\nRead project 22: P-C - Gamma.\n", log.toString());
    }

    @Test
    public void stringJobParameterGoesIntoTheWhereClauseAsString() throws Exception {
        // conditionsOf with true takes the job parameters, so the string parameter "name" fills
        // :name and matches only Beta, ObjectId 21.
        BoDaoItemReader<Project> reader = projectReader("Name = :name");

        JobExecution execution = run(new JobParametersBuilder().addString("name", "Beta").toJobParameters(),
                step(reader, conditionsOf(reader, true), null));

        assertEquals(BatchStatus.COMPLETED, execution.getStatus());
        assertEquals(Arrays.asList("21"), written);
    }

    @Test
    public void filterDropsObjects() throws Exception {
        BoDaoItemReader<Project> reader = projectReader(null);
        // No listener supplies the condition parameters here, so they are set directly.
        reader.setConditionParameter(new MapConditionParameters());
        reader.addFilter(new BoFilter<Project>() {
            public boolean filterBo(Project project) throws BusinessObjectException {
                return project.getName().startsWith("B");
            }
        });

        run(new JobParameters(), step(reader, null, null));

        // Project 21, whose name starts with B, is missing, so a filter that returns true drops
        // the object.
        assertEquals(Arrays.asList("20", "22"), written);
    }

    @Test
    public void oneProjectReaderGivesNullAndLogsAnErrorForAnUnknownId() throws Exception {
        StringWriter log = capture(OneProjectItemReader.class);
        OneProjectItemReader reader = new OneProjectItemReader();
        reader.setProjectService(projectService());
        reader.setProjectId("P-X");

        // The reader is called directly, outside any job: for an unknown id it returns null and
        // logs one message.
        assertNull(reader.read());
        assertEquals("Project mit Id [P-X] wurde nicht gefunden.\n", log.toString());
    }
}
