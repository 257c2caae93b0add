/*
 * Runs the project import tasklet as a one-step job on XML files written per test, against a
 * database reloaded from /p6/projectxml.sql. It then checks the created or updated project through
 * the project service and its activities through a direct JDBC query. run wires the tasklet, the
 * schema validator, the update strategy and a connection-handling step listener to a new "admin"
 * session factory. Every factory a test creates is kept in factories and disconnected after the
 * test. Failed runs are inspected through the first failure exception of the job execution.
 */
package de.ixridex.tool.batch.tasklet;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.item.validator.ValidationException;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

import com.primavera.PhoenixException;
import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.Session;
import com.primavera.integration.client.bo.object.Project;

import de.ixridex.tool.batch.BatchTestJobs;
import de.ixridex.tool.batch.item.validator.XmlFileValidator;
import de.ixridex.tool.batch.step.ConnectionHandlingStepListener;
import de.ixridex.tool.batch.tasklet.update.LogExceptionUpdateStrategy;
import de.ixridex.tool.batch.tasklet.update.P6CannotLockProjectForUpdateStrategy;
import de.ixridex.tool.p6util.P6TestDatabase;
import de.ixridex.tool.p6util.connection.P6SessionFactoryImpl;
import de.ixridex.tool.p6util.services.ProjectServiceImpl;

/** Imports into EPS1 (ObjectId 50) and project P1 (ObjectId 100, activities P1-A1, P1-A2), each run a job of its own. */
public class ProjectImportTaskletTest {

    /**
     * Holds the input files written by xml; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects every factory made through factory(), including those created inside run and
     * projectService, so tearDown can log all of their sessions out.
     */
    private final List<P6SessionFactoryImpl> factories = new ArrayList<P6SessionFactoryImpl>();

    /**
     * The default session of the factory from the latest run, opened before the job so a test can
     * check afterwards that the step listener ended it.
     */
    private Session session;

    @Before
    public void setUp() throws Exception {
        // The reset is called statically rather than through the rule, so no "planner" factory is
        // opened; each test opens the factories it needs for the users it needs.
        P6TestDatabase.reset("/p6/projectxml.sql");
    }

    @After
    public void tearDown() {
        for (P6SessionFactoryImpl factory : factories) {
            factory.disconnectAll();
        }
    }

    @Test
    public void createsTheProjectBelowTheEps() throws Exception {
        Resource file = xml("NEW", "");
        // The operation is given in upper case here and as "Update", "update" and "create"
        // elsewhere, and each of those runs succeeds. For CREATE the id parameter names the parent
        // EPS, not the new project.
        assertEquals(BatchStatus.COMPLETED, run(file, new LogExceptionUpdateStrategy(), "operation", "CREATE", "id", "EPS1").getStatus());

        assertFalse("the step listener logged the session out", session.isValid());
        Project project = projectService("admin").findProjectById("NEW");
        assertEquals("Crane hall", project.getName());
        // ObjectId 50 is EPS1, so the new project lies below the EPS named by the id parameter.
        assertEquals(new ObjectId(50), project.getParentEPSObjectId());
        assertEquals(Arrays.asList("NEW-X1", "NEW-X2"), activities("NEW"));
        // The tasklet writes its log next to the input file, at the file's path with ".log"
        // appended.
        assertTrue(new String(Files.readAllBytes(new File(file.getFile() + ".log").toPath()), StandardCharsets.UTF_8).contains("Finished"));
    }

    @Test
    public void updatesTheProjectAndTellsTheStrategy() throws Exception {
        // A null lock holder works here only because no update fails; a call to
        // reactToFailedUpdate would throw a NullPointerException at disconnectAll.
        RetryingStrategy strategy = new RetryingStrategy(null);
        assertEquals(BatchStatus.COMPLETED, run(xml("P1", ""), strategy, "operation", "Update", "id", "P1").getStatus());

        Project project = projectService("admin").findProjectById("P1");
        // The update keeps the project's ObjectId 100 rather than the file's ObjectId 1. The
        // activities P1-A1 and P1-A2 are replaced by the file's P1-X1 and P1-X2.
        assertEquals(new ObjectId(100), project.getObjectId());
        assertEquals("Crane hall", project.getName());
        assertEquals(Arrays.asList("P1-X1", "P1-X2"), activities("P1"));
        // After an update that succeeds at once, afterUpdate is the only call.
        assertEquals(Arrays.asList("afterUpdate"), strategy.calls);
    }

    @Test
    public void updateOfAProjectLockedByAnotherSession() throws Exception {
        // This "planner" factory is the first factory created in this test, so it is
        // factories.get(0) below.
        ProjectServiceImpl other = projectService("planner");
        // lockProject returns true once the "planner" session holds the lock on P1.
        assertTrue(other.findProjectById("P1").lockProject());

        Throwable failure = failure(run(xml("P1", ""), new LogExceptionUpdateStrategy(), "operation", "update", "id", "P1"));
        // Without a retrying strategy, the lock conflict reaches the job as an
        // IllegalStateException that names the project Id and wraps the PhoenixException from the
        // P6 API.
        assertEquals(IllegalStateException.class, failure.getClass());
        assertEquals("Could not update project with ID 'P1' because another user has opened it.", failure.getMessage());
        assertEquals(PhoenixException.class, failure.getCause().getClass());
        // The failed update leaves the old activities in place.
        assertEquals(Arrays.asList("P1-A1", "P1-A2"), activities("P1"));

        // a strategy that ends the other session and retries
        RetryingStrategy strategy = new RetryingStrategy(factories.get(0));
        // factories.get(0) is the lock-holding "planner" factory. Disconnecting it in
        // reactToFailedUpdate ends that session, and the retry then succeeds.
        assertEquals(BatchStatus.COMPLETED, run(xml("P1", ""), strategy, "operation", "update", "id", "P1").getStatus());
        // The strategy sees the PhoenixException first, and afterUpdate follows once the retried
        // update has gone through.
        assertEquals(Arrays.asList("reactToFailedUpdate PhoenixException", "afterUpdate"), strategy.calls);
        assertEquals(Arrays.asList("P1-X1", "P1-X2"), activities("P1"));
    }

    @Test
    public void refusesMissingParametersAnInvalidFileAndAnUnknownOperation() throws Exception {
        LogExceptionUpdateStrategy strategy = new LogExceptionUpdateStrategy();
        // The operation parameter is checked before the id, and the check fails with an
        // IllegalArgumentException.
        Throwable failure = failure(run(xml("NEW", ""), strategy, "id", "EPS1"));
        assertEquals("JobParameter 'operation' should not be null.", failure.getMessage());
        assertEquals(IllegalArgumentException.class, failure.getClass());
        assertEquals("JobParameter 'id' should not be null.", failure(run(xml("NEW", ""), strategy, "operation", "create")).getMessage());

        // An extra Name element inside the first Activity makes the file fail the schema, and the
        // message names the offending element.
        failure = failure(run(xml("NEW", "<Name>Crane</Name>"), strategy, "operation", "create", "id", "EPS1"));
        assertEquals(ValidationException.class, failure.getClass());
        assertTrue(failure.getMessage(), failure.getMessage().contains("Name"));

        // With valid parameters and a valid file, an operation other than create or update is
        // refused.
        failure = failure(run(xml("NEW", ""), strategy, "operation", "delete", "id", "EPS1"));
        assertEquals(UnsupportedOperationException.class, failure.getClass());
        assertEquals("Operation delete is not allowed.", failure.getMessage());
        // None of the refused runs created NEW. The JOIN also yields an empty list when the
        // project does not exist.
        assertTrue(activities("NEW").isEmpty());
    }

    /** Records its calls; on a failed update it logs out the sessions of the given factory and asks for a retry. */
    static class RetryingStrategy implements P6CannotLockProjectForUpdateStrategy {

        /**
         * Records the calls in the order they arrive; the tests compare it with an expected list.
         */
        final List<String> calls = new ArrayList<String>();

        private final P6SessionFactoryImpl lockHolder;

        RetryingStrategy(P6SessionFactoryImpl lockHolder) {
            this.lockHolder = lockHolder;
        }

        @Override
        public void reactToFailedUpdate(Project project, Exception exception) {
            calls.add("reactToFailedUpdate " + exception.getClass().getSimpleName());
            // Logging out every session of the lock holder releases its lock, so the retry that
            // canUpdateAfterHandling allows can succeed.
            lockHolder.disconnectAll();
        }

        @Override
        public boolean canUpdateAfterHandling() {
            // Always true, so the tasklet tries the update once more after reactToFailedUpdate, as
            // the lock test shows.
            return true;
        }

        @Override
        public void afterUpdate(Project project) {
            calls.add("afterUpdate");
        }
    }

    /** Wires the tasklet and the step listener as a job configuration would and runs them with the given parameter names and values. */
    private JobExecution run(Resource file, P6CannotLockProjectForUpdateStrategy strategy, String... parameters) throws Exception {
        // The tasklet, the project service and the step listener share this one factory, so the
        // listener acts on the same sessions the tasklet uses.
        P6SessionFactoryImpl factory = factory("admin");
        XmlFileValidator validator = new XmlFileValidator();
        // The path is relative to the working directory, so it resolves only when the tests run
        // from the module's own directory.
        validator.setSchemaFile(new FileSystemResource("../stubs/p6api/src/main/resources/APIBusinessObjects.xsd"));
        ProjectServiceImpl projectService = new ProjectServiceImpl();
        projectService.setSessionFactory(factory);
        ProjectImportTasklet tasklet = new ProjectImportTasklet();
        tasklet.setP6SessionFactory(factory);
        tasklet.setResource(file);
        tasklet.setProjectService(projectService);
        tasklet.setInputFileValidator(validator);
        tasklet.setUpdateStrategy(strategy);
        // Called by hand, as a Spring container would call it after setting the properties.
        tasklet.afterPropertiesSet();
        ConnectionHandlingStepListener listener = new ConnectionHandlingStepListener();
        listener.setP6SessionFactory(factory);
        // Opens the default session, named "", before the job, so the field refers to the session
        // the listener is expected to end.
        session = factory.getSession("");
        JobParametersBuilder jobParameters = new JobParametersBuilder();
        // Parameters alternate name and value, e.g. ("operation", "update", "id", "P1") gives
        // operation=update and id=P1. An odd count throws an ArrayIndexOutOfBoundsException at
        // parameters[i + 1].
        for (int i = 0; i < parameters.length; i += 2) {
            jobParameters.addString(parameters[i], parameters[i + 1]);
        }
        BatchTestJobs batch = new BatchTestJobs();
        return batch.launcher(null).run(batch.taskletJob("import", tasklet, listener), jobParameters.toJobParameters());
    }

    private static Throwable failure(JobExecution execution) {
        assertEquals(BatchStatus.FAILED, execution.getStatus());
        // The execution must be FAILED; the first failure exception is returned so its class,
        // message and cause can be compared.
        return execution.getAllFailureExceptions().get(0);
    }

    private P6SessionFactoryImpl factory(String user) {
        // Registered so that tearDown disconnects it.
        P6SessionFactoryImpl factory = P6TestDatabase.sessionFactory(user);
        factories.add(factory);
        return factory;
    }

    private ProjectServiceImpl projectService(String user) {
        ProjectServiceImpl projectService = new ProjectServiceImpl();
        projectService.setSessionFactory(factory(user));
        return projectService;
    }

    /** A project file with the project and two activities, the first with the given extra elements. */
    private Resource xml(String projectId, String activityExtra) throws Exception {
        File file = folder.newFile();
        Writer writer = new FileWriter(file);
        // The file gives project ObjectId 1 and activity ObjectIds 2 and 3, with activity Ids
        // built as projectId plus "-X1" and "-X2". activityExtra goes inside the first activity,
        // after its ProjectObjectId.
        writer.write("<APIBusinessObjects><Project><ObjectId>1</ObjectId><Id>" + projectId + "</Id><Name>Crane hall</Name>"
                + "<Activity><ObjectId>2</ObjectId><Id>" + projectId + "-X1</Id><ProjectObjectId>1</ProjectObjectId>" + activityExtra
                + "</Activity><Activity><ObjectId>3</ObjectId><Id>" + projectId + "-X2</Id><ProjectObjectId>1</ProjectObjectId>"
                + "</Activity></Project></APIBusinessObjects>");
        // Closed before the tasklet reads the file, so the whole content has been written by then.
        writer.close();
        return new FileSystemResource(file);
    }

    private static List<String> activities(String projectId) throws Exception {
        // Queries H2 directly over JDBC, independent of any P6 session.
        Connection connection = DriverManager.getConnection(P6TestDatabase.URL);
        try {
            // Ordered by activity Id, so lists can be compared with equals. A project that has no
            // activities and a project that does not exist both give an empty list.
            PreparedStatement statement = connection.prepareStatement(
                    "SELECT a.Id FROM Activity a JOIN Project p ON a.ProjectObjectId = p.ObjectId WHERE p.Id = ? ORDER BY a.Id");
            statement.setString(1, projectId);
            ResultSet rows = statement.executeQuery();
            List<String> ids = new ArrayList<String>();
            while (rows.next()) {
                ids.add(rows.getString(1));
            }
            return ids;
        } finally {
            connection.close();
        }
    }
}
