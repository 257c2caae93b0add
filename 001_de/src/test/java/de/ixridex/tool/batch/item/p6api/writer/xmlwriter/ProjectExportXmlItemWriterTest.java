/*
 * Runs ProjectExportXmlItemWriter in a one-step chunk job over project ObjectIds 100 and 200, read
 * from a list, with a step listener that handles the P6 connection. With a chunk of one and a
 * MultiResourceItemWriter limited to one item per file, each project goes to its own XML file,
 * with resources skipped by the exporter listener. With a chunk of two, the writer gets both
 * projects in one call and the job fails without writing.
 */
package de.ixridex.tool.batch.item.p6api.writer.xmlwriter;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.Step;
import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.item.file.MultiResourceItemWriter;
import org.springframework.batch.item.support.ListItemReader;
import org.springframework.core.io.FileSystemResource;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.Session;

import de.ixridex.tool.batch.BatchTestJobs;
import de.ixridex.tool.batch.item.file.XmlResourceSuffixCreator;
import de.ixridex.tool.batch.item.p6api.listener.XmlResourceSkipper;
import de.ixridex.tool.batch.step.ConnectionHandlingStepListener;
import de.ixridex.tool.p6util.P6TestDatabase;

/** Exports of projects 100 (P1, with a resource assignment) and 200 (P2) in a chunk step. */
public class ProjectExportXmlItemWriterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final P6TestDatabase database = new P6TestDatabase("/p6/projectxml.sql");

    @Test
    public void exportsEachProjectToItsOwnFileWithoutResources() throws Exception {
        ProjectExportXmlItemWriter writer = new ProjectExportXmlItemWriter();
        writer.setP6SessionFactory(database.getSessionFactory());
        // The skipper keeps Resource and ResourceAssignment elements out of the export, as checked
        // below.
        writer.setXmlExporterListener(new XmlResourceSkipper());
        MultiResourceItemWriter<ObjectId> files = new MultiResourceItemWriter<ObjectId>();
        files.setDelegate(writer);
        files.setResource(new FileSystemResource(new File(folder.getRoot(), "export")));
        files.setResourceSuffixCreator(new XmlResourceSuffixCreator());
        // One item per resource turns a chunk of one into one file per project, named export.1.xml
        // and export.2.xml by the suffix creator.
        files.setItemCountLimitPerResource(1);
        // Taken before the run, so the test can check afterwards that the step listener
        // invalidated it.
        Session session = database.getSessionFactory().getSession("");

        assertEquals(BatchStatus.COMPLETED, run(files, 1).getStatus());

        assertFalse("the step listener logged the session out", session.isValid());
        String first = read("export.1.xml");
        assertTrue(first.contains("<Id>P1</Id>") && first.contains("<Id>P1-A1</Id>") && first.contains("<Id>P1-A2</Id>"));
        // P1 has a resource assignment in the data, so the absence of these elements shows the
        // skipper worked.
        assertFalse(first.contains("<Resource>") || first.contains("<ResourceAssignment>") || first.contains("P2"));
        assertTrue(read("export.2.xml").contains("<Id>P2-A1</Id>"));
    }

    @Test
    public void failsOnAChunkOfTwoProjects() throws Exception {
        ProjectExportXmlItemWriter writer = new ProjectExportXmlItemWriter();
        writer.setP6SessionFactory(database.getSessionFactory());
        writer.setResource(new FileSystemResource(new File(folder.getRoot(), "both.xml")));

        // Chunk size 2 hands both ObjectIds to the writer in a single write.
        JobExecution execution = run(writer, 2);

        assertEquals(BatchStatus.FAILED, execution.getStatus());
        Throwable failure = execution.getAllFailureExceptions().get(0);
        assertEquals(IndexOutOfBoundsException.class, failure.getClass());
        assertEquals("There should be only one project to export. Check configuration.", failure.getMessage());
        // A length of zero, which File.length also reports for a missing file, shows that nothing
        // reached both.xml.
        assertEquals(0, new File(folder.getRoot(), "both.xml").length());
    }

    private JobExecution run(ItemWriter<ObjectId> writer, int chunkSize) throws Exception {
        BatchTestJobs batch = new BatchTestJobs();
        ConnectionHandlingStepListener listener = new ConnectionHandlingStepListener();
        listener.setP6SessionFactory(database.getSessionFactory());
        // The chunk size decides how many ObjectIds reach one write call; the connection listener
        // is attached to this step.
        Step step = batch.steps.get("export").<ObjectId, ObjectId>chunk(chunkSize)
                .reader(new ListItemReader<ObjectId>(Arrays.asList(new ObjectId(100), new ObjectId(200))))
                .writer(writer).listener(listener).build();
        return batch.launcher(null).run(batch.jobs.get("export").start(step).build(), new JobParameters());
    }

    private String read(String name) throws Exception {
        // Reads a whole exported file as UTF-8.
        return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.UTF_8);
    }
}
