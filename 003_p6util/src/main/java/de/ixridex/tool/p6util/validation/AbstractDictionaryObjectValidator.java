/*
 * Base for validators that check one kind of configured P6 dictionary object against the server
 * and collect its object ids. validate runs doValidate, which first gathers a unique label for
 * each configured name. It then loads all matching objects in one call and indexes them by
 * getIndexStringOfObject. For each name it rejects missing objects, runs an optional subclass
 * check, and finally writes the label and object id into the dictionary map. The dictionary
 * service comes from setDefaultDictionaryService during afterPropertiesSet, and
 * setDictionaryObjectNames must be called before validate; validate never clears entries from
 * earlier runs.
 */
package de.ixridex.tool.p6util.validation;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

import de.ixridex.tool.p6util.connection.P6SessionFactory;
import de.ixridex.tool.p6util.services.DictionaryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.validation.Errors;

public abstract class AbstractDictionaryObjectValidator implements DictionaryObjectValidator, InitializingBean {

	private static final Logger LOG = Logger.getLogger(AbstractDictionaryObjectValidator.class);

	/**
	 * Read back by subclasses when they create their default dictionary service.
	 */
	private P6SessionFactory sessionFactory;

	private String sessionName;

	/**
	 * Sub-keys of the configuration passed to validate, one per item to check; extractLabels and
	 * doValidate walk them in this same order.
	 */
	private List<String> dictionaryObjectNames = new ArrayList<>();

	private DictionaryService<? extends BusinessObject> dictionaryService;

	/**
	 * Collects the results under keys such as "p6.dictionary.activity_code_type.phase.label" and
	 * "p6.dictionary.activity_code_type.phase.object_id", for prefix activity_code_type and name
	 * phase.
	 */
	private Map<String, Object> dictionary = new HashMap<>();

	@Override
	public boolean supports(Class supportedClass) {
		return Configuration.class.isAssignableFrom(supportedClass);
	}

	@Override
	public void validate(Object configuration, Errors errors) {
		Configuration dictionaryObjectsConfiguration = (Configuration) configuration;
		doValidate(dictionaryObjectsConfiguration, errors);
	}

	protected <T extends BusinessObject> void doValidate(Configuration dictionaryObjectsConfiguration,
			Errors errors) {
		// Labels are gathered for all names first so that the server is queried once rather than
		// once per name.
		List<String> preparedDictionaryObjectNameLabels = extractLabels(dictionaryObjectsConfiguration);
		List<T> dictionaryObjects = loadDictionaryObjects(preparedDictionaryObjectNameLabels);
		Map<String, T> dictionaryObjectMap = indexDictionaryObjects(dictionaryObjects);

		for (String dictionaryObjectName : getDictionaryObjectNames()) {
			Configuration dictionaryObjectConfiguration = dictionaryObjectsConfiguration.subset(dictionaryObjectName);
			String dictionaryObjectUniqueLabel = extractUniqueLabelFromConfiguration(dictionaryObjectConfiguration);
			// This snapshot of the error count lets the checks below see only errors added for
			// this name, so rejections of earlier names do not skip it.
			int errorCount = errors.getErrorCount();
			rejectIfNotExists(dictionaryObjectMap, dictionaryObjectUniqueLabel, errors,
					getConfigurationKeyDictionaryObjectPrefix(), dictionaryObjectName);

			// Skips the remaining steps once this name is rejected, since the object-id lookup
			// further down needs the object to be present in the map.
			if (errors.getErrorCount() > errorCount) {
				continue;
			}
			doAdditionalValidationForObject(dictionaryObjectName, dictionaryObjectConfiguration, errors,
					dictionaryObjectMap);
			// The subclass hook rejected this object, so nothing is recorded for it.
			if (errors.getErrorCount() > errorCount) {
				continue;
			}
			// The plain label becomes the stored value, while the unique label is the lookup key;
			// typed subclasses make these two differ.
			String dictionaryObjectLabel = extractLabelFromConfguration(dictionaryObjectConfiguration);

			rejectIfNoObjectIdAndAddToDictionary(dictionaryObjectMap, dictionaryObjectLabel,
					dictionaryObjectUniqueLabel, errors, getConfigurationKeyDictionaryObjectPrefix(),
					dictionaryObjectName);
		}

	}

	/**
	 * Extracts the labels to load dictionary objects from
	 * configuration.
	 */
	protected List<String> extractLabels(Configuration dictionaryObjectsConfiguration) {
		// One entry per configured name, in the same order; a name without a label key contributes
		// null.
		List<String> configuredDictionaryObjectPreparedLabelValues = new ArrayList<>();
		for (String dictionaryObjectName : getDictionaryObjectNames()) {
			Configuration dictionaryObjectConfiguration = dictionaryObjectsConfiguration.subset(dictionaryObjectName);
			String dictionaryObjectPreparedLabelValue = extractUniqueLabelFromConfiguration(
					dictionaryObjectConfiguration);
			configuredDictionaryObjectPreparedLabelValues.add(dictionaryObjectPreparedLabelValue);
			LOG.trace(String.format("Add label [%s] for type [%s] to list for loading Dictionary Objects,",
					extractUniqueLabelFromConfiguration(dictionaryObjectConfiguration), dictionaryObjectName));
		}
		return configuredDictionaryObjectPreparedLabelValues;
	}

	/**
	 * Extract a unique label of an item in the configuration, e.g. for UDF
	 * the label, for activity code with type e.g. type separated by
	 * separator and label
	 * 
	 * @param dictionaryObjectConfiguration configuration entry of the object to
	 * extract the unique label from
	 * @return a string containing the label
	 */
	protected String extractUniqueLabelFromConfiguration(Configuration dictionaryObjectConfiguration) {
		// By default the unique label is the plain label, so untyped validators match objects on
		// their label alone.
		return dictionaryObjectConfiguration.getString(CONFIGURATION_KEY_ITEM_LABEL);
	}

	/**
	 * Extract a label for logging and dictionary used for lookup etc.
	 * 
	 * @param dictionaryObjectConfiguration configuration entry of the object to
	 * extract the label from
	 * @return a string containing the label
	 */
	protected String extractLabelFromConfguration(Configuration dictionaryObjectConfiguration) {
		return dictionaryObjectConfiguration.getString(CONFIGURATION_KEY_ITEM_LABEL);
	}

	/**
	 * Indexes the list of dictionary objects for later lookup during validation.
	 * 
	 * @param dictionaryObjects list of dictionary objects to map
	 * @param <T>               one of the P6 dictionary objects, e.g. an
	 *                          ActivityCodeType or an ActivityCode
	 * @return a map with the index string of each object as key and the corresponding object as value
	 */
	protected <T extends BusinessObject> Map<String, T> indexDictionaryObjects(List<T> dictionaryObjects) {
		// Objects with equal index strings overwrite each other, so only the last one loaded stays
		// in the map.
		Map<String, T> dictionaryObjectMap = new HashMap<>();
		for (T dictionaryObject : dictionaryObjects) {
			try {
				String index = getIndexStringOfObject(dictionaryObject);
				LOG.trace(String.format("Add dictionary object with index [%s] to dictionary map", index));
				dictionaryObjectMap.put(index, dictionaryObject);
			}
			catch (BusinessObjectException e) {
				// A skipped object is missing from the map, so a configured label that refers to
				// it is later rejected as not available.
				LOG.error("Title for dictionary object could not be loaded. Object will be skipped:"
						+ dictionaryObject.toString());
			}
		}
		return dictionaryObjectMap;
	}

	protected void rejectIfNotExists(Map<String, ? extends BusinessObject> dictionaryObjectMap,
			String dictionaryObjectLabel, Errors errors, String configurationKeyDictionaryObjectPrefix,
			String dictionaryObjectName) {
		// Example: for prefix udf and name cost, a missing label is reported on field
		// "p6.dictionary.udf.cost.object_id" with code object_id.missing.
		if (!dictionaryObjectMap.containsKey(dictionaryObjectLabel)) {
			String message = String.format(
					"The dictionary object [%s] with label [%s] is not available " + "in P6 instance.",
					dictionaryObjectName, dictionaryObjectLabel);
			errors.rejectValue(StringUtils.join(
					new String[] { DICTIONARY_KEY_PREFIX, configurationKeyDictionaryObjectPrefix, dictionaryObjectName,
							"object_id" },
					DictionaryValidator.CONFIG_KEY_SEPARATOR),
					"object_id.missing",
					message);
			LOG.error(message);
		}
	}

	protected <T extends BusinessObject> void rejectIfNoObjectIdAndAddToDictionary(
			Map<String, T> dictionaryObjectMap, String dictionaryObjectLabel, String dictionaryObjectUniqueLabel,
			Errors errors, String configurationKeyDictionaryObjectPrefix, String dictionaryObjectName) {

		// The label entry is written before the id is read, so it remains even when reading the id
		// fails below.
		dictionary.put(StringUtils.join(
				new String[] { DICTIONARY_KEY_PREFIX, configurationKeyDictionaryObjectPrefix, dictionaryObjectName,
						"label" },
				DictionaryValidator.CONFIG_KEY_SEPARATOR),
				dictionaryObjectLabel);
		try {
			// Precondition: the unique label must be a key of the map, which doValidate ensures by
			// running rejectIfNotExists first; otherwise get returns null and the call fails with
			// a NullPointerException instead of a rejection.
			dictionary.put(StringUtils.join(
					new String[] { DICTIONARY_KEY_PREFIX, configurationKeyDictionaryObjectPrefix, dictionaryObjectName,
							"object_id" },
					DictionaryValidator.CONFIG_KEY_SEPARATOR),
					dictionaryObjectMap.get(dictionaryObjectUniqueLabel).getObjectId());
		}
		catch (BusinessObjectException e) {
			String message = String.format(
					"The object id of the dictionary object [%s] with label [%s] could not be read from P6.",
					dictionaryObjectName, dictionaryObjectLabel);
			errors.rejectValue(StringUtils.join(
					new String[] { DICTIONARY_KEY_PREFIX, configurationKeyDictionaryObjectPrefix, dictionaryObjectName,
							"object_id" },
					DictionaryValidator.CONFIG_KEY_SEPARATOR),
					"object_id.wrong_value",
					message);
			LOG.error(message);
		}
	}

	protected abstract void setDefaultDictionaryService() throws Exception;

	/**
	 * Must return the objects for the given unique labels; doValidate hands over the output of
	 * extractLabels.
	 */
	protected abstract <T extends BusinessObject> List<T> loadDictionaryObjects(List<String>
			dictionaryObjectNameLabels);

	/**
	 * The returned string must have the same form as extractUniqueLabelFromConfiguration, or
	 * configured items never match their loaded objects.
	 */
	protected abstract <T extends BusinessObject> String getIndexStringOfObject(T dictionaryObject)
			throws BusinessObjectException;

	/**
	 * Becomes the second key segment after "p6.dictionary" in the dictionary keys and rejected
	 * field paths.
	 */
	protected abstract String getConfigurationKeyDictionaryObjectPrefix();

	/**
	 * Empty by default. A subclass rejects through errors, and any new error stops the object id
	 * from being recorded.
	 */
	protected <T extends BusinessObject> void doAdditionalValidationForObject(String dictionaryObjectName,
			Configuration dictionaryObjectConfiguration, Errors errors,
			Map<String, T> dictionaryObjectMap) {

	}

	@Override
	public void afterPropertiesSet() throws Exception {
		setDefaults();
	}

	@Override
	public void setSessionFactory(P6SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	@Override
	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	@Override
	public void setDictionaryObjectNames(List<String> dictionaryObjectNames) {
		this.dictionaryObjectNames = dictionaryObjectNames;
	}

	public List<String> getDictionaryObjectNames() {
		return dictionaryObjectNames;
	}

	@SuppressWarnings("unchecked")
	public <T extends BusinessObject> DictionaryService<T> getDictionaryService() {
		return (DictionaryService<T>) dictionaryService;
	}

	@Override
	public <T extends BusinessObject> void setDictionaryService(DictionaryService<T> dictionaryService) {
		this.dictionaryService = dictionaryService;
	}

	public P6SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public String getSessionName() {
		return sessionName;
	}

	protected void setDefaults() throws Exception {
		setDefaultDictionaryService();
	}

	@Override
	public Map<String, Object> getDictionary() {
		return dictionary;
	}

	public void setDictionary(Map<String, Object> dictionary) {
		this.dictionary = dictionary;
	}

}
