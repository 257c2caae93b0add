/*
 * Checks ProtocolImpl, which writes numbered message lines to a file in the format "{no} {id}
 * {type} {text}", using messages parsed from protocol/messages.properties. The same instance is
 * registered as job, step, read, process and write listener, so a run produces lines for the job
 * and step events. Direct protocol calls add lines for a message id filled with named values. The
 * last test checks that an id the parser does not return writes nothing.
 */
package de.ixridex.tool.batch.protocol;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.batch.core.*;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.support.ListItemReader;
import org.springframework.batch.item.support.ListItemWriter;
import org.springframework.batch.item.support.PassThroughItemProcessor;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;

import de.ixridex.tool.batch.BatchTestJobs;

public class ProtocolImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File protocolFile;
    private ProtocolImpl protocol = new ProtocolImpl();
    private BatchTestJobs batch;

    @Before
    public void setUp() throws Exception {
        MessageParserImpl parser = new MessageParserImpl();
        parser.setMessagePropertiesResource(new ClassPathResource("protocol/messages.properties"));
        protocolFile = new File(folder.getRoot(), "protocol.txt");
        protocol.setMessageParser(parser);
        protocol.setProtocolResource(new FileSystemResource(protocolFile));
        // In the expected lines, no is the running line count and id is the message id; e.g. "3 5
        // INFO Hello world" is the third line, from message 5.
        protocol.setMessageFormat("{no} {id} {type} {text}");
        protocol.afterPropertiesSet();
        batch = new BatchTestJobs();
    }

    /**
     * The timeout bounds the test in case the job does not end.
     */
    @Test(timeout = 10000)
    public void protocolsJobAndStepOfARun() throws Exception {
        // The casts pick the listener overload for each interface the protocol implements.
        Job job = batch.jobs.get("protocolJob").listener((JobExecutionListener) protocol)
                .start(batch.steps.get("protocolStep").<String, String> chunk(10)
                        .reader(new ListItemReader<String>(Arrays.asList("a", "b", "c")))
                        .processor(new PassThroughItemProcessor<String>()).writer(new ListItemWriter<String>())
                        .listener((StepExecutionListener) protocol).listener((ItemReadListener<Object>) protocol)
                        .listener((ItemProcessListener<Object, Object>) protocol).listener((ItemWriteListener<Object>) protocol)
                        .build())
                .build();

        assertEquals(BatchStatus.COMPLETED, batch.launcher(null).run(job, new JobParameters()).getStatus());
        // Message 5 takes its text from the entry named name, giving "Hello world".
        protocol.protocol(5, Collections.<String, Object> singletonMap("name", "world").entrySet());
        // A value holding its own placeholder is inserted once.
        protocol.protocol(5, Collections.<String, Object> singletonMap("name", "{name}").entrySet());

        assertEquals(Arrays.asList("1 1 INFO Job started", "2 2 INFO Step read 3, processed 3, written 3", "3 5 INFO Hello world",
                "4 5 INFO Hello {name}"),
                Files.readAllLines(protocolFile.toPath()));
    }

    @Test
    public void failingStepWritesStepAndJobFailure() throws Exception {
        Job job = batch.jobs.get("failingJob").listener((JobExecutionListener) protocol)
                .start(batch.steps.get("failingStep").tasklet(new Tasklet() {
                    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) {
                        // The failing tasklet leads to message 3 for the step and message 4 for
                        // the job, both carrying the exception text.
                        throw new IllegalStateException("boom");
                    }
                }).listener((StepExecutionListener) protocol).build())
                .build();

        assertEquals(BatchStatus.FAILED, batch.launcher(null).run(job, new JobParameters()).getStatus());

        assertEquals(Arrays.asList("1 1 INFO Job started", "2 3 ERROR Step failed: boom", "3 4 ERROR Job failed: boom"),
                Files.readAllLines(protocolFile.toPath()));
    }

    @Test
    public void messagesAfterAGapInTheNumberingAreNotRead() throws Exception {
        // Five messages are parsed from the properties, and protocolling id 7 afterwards leaves
        // the file uncreated.
        assertEquals(5, protocol.getMessageParser().parseMessages().size());

        protocol.protocol(7, Collections.<String, Object> emptyMap().entrySet());

        assertFalse(protocolFile.exists());
    }
}
