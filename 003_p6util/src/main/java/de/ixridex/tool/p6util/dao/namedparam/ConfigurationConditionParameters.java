package de.ixridex.tool.p6util.dao.namedparam;

import org.apache.commons.configuration.Configuration;

/**
 * Not serializable: The {@link Configuration} is not serializable. The values of a configuration can be
 * put into a serializable object, like a {@link java.util.HashMap}, that is then wrapped into {@link ConditionParameters}.
 * 
 */
public class ConfigurationConditionParameters implements ConditionParameters {

	private Configuration configuration;

	public ConfigurationConditionParameters(Configuration configuration) {
		this.configuration = configuration;
	}

	@Override
	public boolean hasValue(String paramName) {
		return this.configuration.containsKey(paramName);
	}

	@Override
	public Object getValue(String paramName) {
		// Checked first so a missing key raises IllegalArgumentException, as in the other
		// implementations, instead of returning null.
		if (!this.hasValue(paramName)) {
			throw new IllegalArgumentException("No value registered for key " + paramName);
		}
		return this.configuration.getProperty(paramName);
	}

	@Override
	public Configuration getWrappedContainer() {
		return this.configuration;
	}

	@Override
	public void setWrappedContainer(Object configuration) {
		// An argument that is not a Configuration fails with ClassCastException.
		this.configuration = (Configuration) configuration;
	}

}
