package de.ixridex.tool.p6util.validation;

import org.springframework.validation.Validator;

/**
 * Validates the structure of a configuration file against an instance
 * of an P6 database.
 */
public interface DictionaryValidator extends Validator {

	/**
	 * Root key. Its value lists the dictionary types, and each type key lists item names.
	 */
	String DICTIONARY_KEY_PREFIX = "p6.dictionary";
	String CONFIGURATION_KEY_ITEM_LABEL = "label";
	String CONFIG_KEY_SEPARATOR = ".";
}
