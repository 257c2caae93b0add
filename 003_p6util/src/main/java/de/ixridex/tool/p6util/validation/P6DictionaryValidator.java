/*
 * Top-level validator for a configuration whose p6.dictionary key lists item types, each of which
 * lists item names. A first pass checks every item label against a regular expression. Only if no
 * error exists does a second pass hand each type to the DictionaryObjectValidator registered under
 * the same type key, after giving it that type's item names. Both passes throw
 * IllegalStateException when p6.dictionary is missing or empty.
 */
package de.ixridex.tool.p6util.validation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.validation.Errors;

public class P6DictionaryValidator implements DictionaryValidator {

	private static final Logger LOG = Logger.getLogger(P6DictionaryValidator.class);

	public static final String CONFIGURATION_KEY_ITEM_PATTERN = "pattern";
	/**
	 * Word characters and spaces only, at least one character.
	 */
	public static final String DEFAULT_CONFIGURATION_PATTERN = "[\\w ]+";
	/**
	 * An empty default fails the default pattern, so a missing label is reported rather than
	 * ignored.
	 */
	public static final String DEFAULT_CONFIGURATION_LABEL = "";

	private Map<String, DictionaryObjectValidator> dictionaryObjectValidators = new HashMap<>();

	@Override
	public boolean supports(Class<?> supportedClass) {
		return Configuration.class.isAssignableFrom(supportedClass);
	}

	@Override
	public void validate(Object object, Errors errors) {
		Configuration configuration = (Configuration) object;
		validateConfigurationData(configuration, errors);
		// The P6 checks are skipped if errors already holds any error, including errors added
		// before validate was called.
		if (!errors.hasErrors()) {
			validateP6DictionaryData(configuration, errors);
		}
	}

	protected void validateConfigurationData(Configuration configuration, Errors errors) {
		// Example: p6.dictionary = udf and p6.dictionary.udf = cost lead to the item configuration
		// under p6.dictionary.udf.cost.
		String[] dictionaryTypeItems = configuration.getStringArray(DICTIONARY_KEY_PREFIX);
		Configuration dictionaryConfiguration = configuration.subset(DICTIONARY_KEY_PREFIX);
		if (null == dictionaryTypeItems || dictionaryTypeItems.length == 0) {
			throw new IllegalStateException("No P6 dictionary configuration is set to validate.");
		}

		for (String dictionaryItem : dictionaryTypeItems) {
			String[] itemNames = dictionaryConfiguration.getStringArray(dictionaryItem);
			Configuration itemTypeConfiguration = dictionaryConfiguration.subset(dictionaryItem);

			for (String itemName : itemNames) {
				Configuration itemConfiguration = itemTypeConfiguration.subset(itemName);
				String itemPattern = itemConfiguration.getString(CONFIGURATION_KEY_ITEM_PATTERN, DEFAULT_CONFIGURATION_PATTERN);
				// The pattern is wrapped in ^ and $, so "Cost \\d+" accepts "Cost 12" but not
				// "Cost 12 x".
				Pattern regexPattern = Pattern.compile(String.format("^%s$", itemPattern));

				String itemLabel = itemConfiguration.getString(CONFIGURATION_KEY_ITEM_LABEL, DEFAULT_CONFIGURATION_LABEL);
				if (!regexPattern.matcher(itemLabel).find()) {
					String message = String.format("The configuration with key [%s] should match pattern \"%s\", but was [%s].",
							StringUtils.join(
									new String[] { DICTIONARY_KEY_PREFIX, dictionaryItem, itemName, CONFIGURATION_KEY_ITEM_LABEL },
									DictionaryValidator.CONFIG_KEY_SEPARATOR), itemPattern, itemLabel);
					errors.rejectValue(
							StringUtils.join(new String[] { DICTIONARY_KEY_PREFIX, dictionaryItem, itemName,
									CONFIGURATION_KEY_ITEM_LABEL }, DictionaryValidator.CONFIG_KEY_SEPARATOR),
							"label.wrong_value", message);
					LOG.error(message);
				}
			}
		}

	}

	protected void validateP6DictionaryData(Configuration configuration, Errors errors) {
		String[] dictionaryTypeItems = configuration.getStringArray(DICTIONARY_KEY_PREFIX);
		Configuration dictionaryConfiguration = configuration.subset(DICTIONARY_KEY_PREFIX);
		if (null == dictionaryTypeItems || dictionaryTypeItems.length == 0) {
			throw new IllegalStateException("No P6 dictionary configuration is set to validate.");
		}

		for (String dictionaryItem : dictionaryTypeItems) {
			String[] itemNames = dictionaryConfiguration.getStringArray(dictionaryItem);
			Configuration itemTypeConfiguration = dictionaryConfiguration.subset(dictionaryItem);

			// A type without a validator aborts the whole run by exception, after the types before
			// it have already been validated.
			if (!dictionaryObjectValidators.containsKey(dictionaryItem)) {
				throw new IllegalStateException(
						String.format(
								"The validator for dictionary item [%s] has to be set.",
								dictionaryItem));
			}

			DictionaryObjectValidator objectValidator = dictionaryObjectValidators.get(dictionaryItem);
			// Each type's names are set immediately before validate, because the object validator
			// reads them during validate and replaces them on each run.
			objectValidator.setDictionaryObjectNames(Arrays.asList(itemNames));

			// The subset is relative to the type, so the object validator reads keys such as
			// "cost.label".
			objectValidator.validate(itemTypeConfiguration, errors);
		}
	}

	public Map<String, DictionaryObjectValidator> getDictionaryObjectValidators() {
		return dictionaryObjectValidators;
	}

	public void setDictionaryObjectValidators(Map<String, DictionaryObjectValidator> dictionaryObjectValidators) {
		this.dictionaryObjectValidators = dictionaryObjectValidators;
	}

}
