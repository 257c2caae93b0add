/*
 * Checks that the parameter printing tasklet logs the job parameters at INFO through its class
 * logger, by capturing that logger's output in a string.
 */
package de.ixridex.tool.batch.tasklet;

import static org.junit.Assert.*;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobParametersBuilder;

import de.ixridex.tool.batch.BatchTestJobs;

public class ParameterPrintTaskletTest {

    @Test
    public void logsTheJobParameters() throws Exception {
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        // The appender is removed in the finally block, so a failing job cannot leave it attached
        // and later logging cannot write into this writer.
        Logger.getLogger(ParameterPrintTasklet.class).addAppender(appender);
        try {
            ParameterPrintTasklet tasklet = new ParameterPrintTasklet();
            BatchTestJobs batch = new BatchTestJobs();
            assertEquals(BatchStatus.COMPLETED, batch.launcher(null).run(batch.taskletJob("print", tasklet, tasklet),
                    new JobParametersBuilder().addString("instance", "prod").toJobParameters()).getStatus());
        } finally {
            Logger.getLogger(ParameterPrintTasklet.class).removeAppender(appender);
        }
        // SimpleLayout writes "LEVEL - message" and a line separator, which trim drops, so exactly
        // one log line is expected.
        assertEquals("INFO - ParameterPrintTasklet JobParameter:{instance=prod}", log.toString().trim());
    }
}
