/*
 * A Spring binding result that targets a Commons Configuration. A rejected field's value is read
 * as the configuration property with that key, for example the value of
 * "p6.dictionary.udf.cost.label".
 */
package de.ixridex.tool.p6util.validation;

import org.apache.commons.configuration.Configuration;
import org.springframework.validation.AbstractBindingResult;

public class ConfigurationBindingResult extends AbstractBindingResult {

	private static final long serialVersionUID = -3789001206137076798L;

	private Configuration configuration;

	public ConfigurationBindingResult(Configuration configuration) {
		// "Configuration" is the object name used in the generated error codes.
		super("Configuration");
		this.configuration = configuration;
	}

	public final Configuration getTargetConfiguration() {
		return this.configuration;
	}

	@Override
	public final Object getTarget() {
		return this.configuration;
	}

	@Override
	protected Object getActualFieldValue(String field) {
		return this.configuration.getProperty(field);
	}
}
