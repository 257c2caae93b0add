/*
 * Makes the lookup key the type label and the label joined by "#". For example, type_label Phase
 * and label Design give "Phase#Design". Objects are loaded by passing these compound keys to the
 * dictionary service, and subclasses must index loaded objects in the same form.
 */
package de.ixridex.tool.p6util.validation;

import com.primavera.integration.client.bo.BusinessObject;

import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;

public abstract class AbstractTypedDictionaryObjectValidator extends AbstractDictionaryObjectValidator {

	public static final String CONFIGURATION_KEY_ITEM_TYPELABEL = "type_label";
	public static final String TYPE_VALUE_SEPARATOR = "#";

	public static final Logger LOG = Logger.getLogger(AbstractTypedDictionaryObjectValidator.class);

	@Override
	protected String extractUniqueLabelFromConfiguration(Configuration dictionaryObjectConfiguration) {
		String typeLabelValue = dictionaryObjectConfiguration.getString(CONFIGURATION_KEY_ITEM_TYPELABEL);
		String labelValue = dictionaryObjectConfiguration.getString(CONFIGURATION_KEY_ITEM_LABEL);
		// A missing key is concatenated as the text "null", for example "null#Design", which then
		// matches no loaded object.
		String compoundLabel = typeLabelValue + AbstractTypedDictionaryObjectValidator.TYPE_VALUE_SEPARATOR
				+ labelValue;
		LOG.trace("Extracted compound label = " + compoundLabel);
		return compoundLabel;
	}

	@Override
	protected <T extends BusinessObject> List<T> loadDictionaryObjects(List<String> configuredDictionaryObjectNameLabels) {
		LOG.trace("Getting DictionaryService class = " + getDictionaryService().getClass());
		// Compound labels are passed to loadByName unchanged.
		return (List<T>) getDictionaryService().loadByName(configuredDictionaryObjectNameLabels);
	}
}
