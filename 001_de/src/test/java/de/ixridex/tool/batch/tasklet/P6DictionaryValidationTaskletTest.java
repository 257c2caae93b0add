/*
 * Checks that the dictionary validation tasklet ends its step COMPLETED when the configured
 * activity code type entry has the label "Phase", and FAILED with its errors in the step's
 * execution context when the label is "Stage". Each test builds a one-entry configuration, wires
 * the tasklet with a validator on the rule's "planner" session factory and a binding result over
 * that same configuration, and runs it as the only step of a job.
 */
package de.ixridex.tool.batch.tasklet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepExecution;
import org.springframework.validation.FieldError;

import de.ixridex.tool.batch.BatchTestJobs;
import de.ixridex.tool.p6util.P6TestDatabase;
import de.ixridex.tool.p6util.validation.ConfigurationBindingResult;
import de.ixridex.tool.p6util.validation.P6DictionaryValidatorTest;

public class P6DictionaryValidationTaskletTest {

    /**
     * Before each test the rule reloads the database from the dictionary script and opens the
     * "planner" factory that the validator uses, and it disconnects that factory afterwards.
     */
    @Rule
    public final P6TestDatabase database = new P6TestDatabase("/p6/dictionary.sql");

    /** Runs the tasklet in a job step on a configuration of one activity code type with the given label. */
    private StepExecution validateStep(String label) throws Exception {
        BaseConfiguration configuration = new BaseConfiguration();
        // The keys nest: the type name sits under p6.dictionary, the entry name under the type,
        // and the label under the entry.
        configuration.addProperty("p6.dictionary", "activity_code_type");
        configuration.addProperty("p6.dictionary.activity_code_type", "phase");
        configuration.addProperty("p6.dictionary.activity_code_type.phase.label", label);
        P6DictionaryValidationTasklet tasklet = new P6DictionaryValidationTasklet();
        tasklet.setDictionaryConfiguration(configuration);
        tasklet.setDictionaryValidator(P6DictionaryValidatorTest.validator(database.getSessionFactory()));
        // Because the binding result wraps the same configuration, error field names are
        // configuration keys, as the failing test checks.
        tasklet.setValidationErrors(new ConfigurationBindingResult(configuration));
        BatchTestJobs batch = new BatchTestJobs();
        // The job has a single step, so the first step execution is the tasklet's.
        return batch.launcher(null).run(batch.taskletJob("dictionary", tasklet), new JobParameters())
                .getStepExecutions().iterator().next();
    }

    @Test
    public void completesWhenAllEntriesArePresent() throws Exception {
        StepExecution step = validateStep("Phase");

        assertEquals(ExitStatus.COMPLETED.getExitCode(), step.getExitStatus().getExitCode());
        // On success the key is absent, not an empty list.
        assertFalse(step.getExecutionContext().containsKey("validation.errors"));
    }

    @Test
    public void failsWithTheErrorsInTheStepContext() throws Exception {
        StepExecution step = validateStep("Stage");

        assertEquals(ExitStatus.FAILED.getExitCode(), step.getExitStatus().getExitCode());
        List<?> errors = (List<?>) step.getExecutionContext().get("validation.errors");
        // One mismatched entry gives exactly one error, and it is reported on the entry's
        // object_id key, not on its label key.
        assertEquals(1, errors.size());
        assertEquals("p6.dictionary.activity_code_type.phase.object_id", ((FieldError) errors.get(0)).getField());
    }
}
