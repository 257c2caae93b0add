/*
 * Runs the injected dictionary validator over the dictionary configuration once per step and
 * records the outcome in that step. Rejections are collected in the injected Errors object. When
 * that object reports errors, the error list is stored in the step execution context and the
 * step's exit status is set to FAILED. The tasklet still returns FINISHED, so it is not repeated.
 */
package de.ixridex.tool.batch.tasklet;

import de.ixridex.tool.p6util.validation.DictionaryValidator;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.util.Assert;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;

public class P6DictionaryValidationTasklet implements Tasklet {

    private static final Logger LOG = Logger.getLogger(P6DictionaryValidationTasklet.class);

    private Configuration dictionaryConfiguration;

    private DictionaryValidator dictionaryValidator;

    /**
     * Errors collector supplied from the application context; execute reads hasErrors on this same
     * object after the validator has run.
     */
    private Errors validationErrors;

    @Override
    public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {

        // Assert.notNull throws IllegalArgumentException, failing the step before validation runs.
        Assert.notNull(validationErrors, "ConfigurationBindingResult has to be set in application context.");

        LOG.info("Validate dictionary configuration");
        // invokeValidator calls the validator with the configuration as target and adds any
        // rejections to validationErrors; it throws IllegalArgumentException if the validator is
        // null or does not support the configuration's class.
        ValidationUtils.invokeValidator(dictionaryValidator, dictionaryConfiguration, validationErrors);

        if (validationErrors.hasErrors()) {
            LOG.error("The validation step has encountered some validation errors. "
                    + "Those will be stored as list in step execution context.");
            // The ObjectError list is stored under the key validation.errors, where later code can
            // read it from the step's execution context.
            chunkContext.getStepContext().getStepExecution().getExecutionContext()
                    .put("validation.errors", validationErrors.getAllErrors());
            // The step is marked FAILED through the contribution instead of by throwing, so no
            // exception leaves the tasklet.
            stepContribution.setExitStatus(ExitStatus.FAILED);
            return RepeatStatus.FINISHED;
        }

        LOG.info("Validation of dictionary configuration successful.");
        return RepeatStatus.FINISHED;
    }

    /**
     * @return the dictionaryConfiguration
     */
    public Configuration getDictionaryConfiguration() {
        return this.dictionaryConfiguration;
    }

    /**
     * @param theDictionaryConfiguration
     *            the dictionaryConfiguration to set
     */
    public void setDictionaryConfiguration(Configuration theDictionaryConfiguration) {
        this.dictionaryConfiguration = theDictionaryConfiguration;
    }

    /**
     * @return the dictionaryValidator
     */
    public DictionaryValidator getDictionaryValidator() {
        return this.dictionaryValidator;
    }

    /**
     * @param theDictionaryValidator
     *            the dictionaryValidator to set
     */
    public void setDictionaryValidator(DictionaryValidator theDictionaryValidator) {
        this.dictionaryValidator = theDictionaryValidator;
    }

    /**
     * @return the validationErrors
     */
    public Errors getValidationErrors() {
        return this.validationErrors;
    }

    /**
     * @param theValidationErrors
     *            the validationErrors to set
     */
    public void setValidationErrors(Errors theValidationErrors) {
        this.validationErrors = theValidationErrors;
    }
}
