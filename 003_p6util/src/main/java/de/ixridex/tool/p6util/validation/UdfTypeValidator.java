/*
 * Checks that each configured user-defined field type exists in P6 for one subject area and that
 * its data type matches the configured one. loadDictionaryObjects fetches the types by name within
 * getSubjectArea(), getIndexStringOfObject keys them by title, and doAdditionalValidationForObject
 * looks up each configured label in that map to compare data types. afterPropertiesSet refuses to
 * proceed until subjectArea is set.
 */
package de.ixridex.tool.p6util.validation;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.UDFType;

import de.ixridex.tool.p6util.services.UdfTypeDictionaryService;

import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.validation.Errors;

/**
 * Checks whether the configured user-defined-fields exist in the P6 system.
 * 
 * Mandatory value to be set: 
 * subjectArea = the subject area of the user-defined field types to load.
 */
public class UdfTypeValidator extends AbstractDictionaryObjectValidator implements InitializingBean {
	/**
	 * The logger to use.
	 */
	private static final Logger LOG = Logger.getLogger(UdfTypeValidator.class);

	/**
	 * The section root key for the configuration file to use for the user-defined field types. 
	 */
	public static final String CONFIGURATION_KEY_UDFTYPE_PREFIX = "udf_type";

	/**
	 * The subject area the user-defined field types are loaded for.
	 */
	String subjectArea;
			
	/**
	 * Optional per-item key; when it is missing, DEFAULT_CONFIGURATION_DATATYPE is the expected
	 * value.
	 */
	protected static final String CONFIGURATION_KEY_ITEM_DATATYPE = "datatype";
	protected static final String DEFAULT_CONFIGURATION_DATATYPE = "Text";
	
	@Override
	protected <T extends BusinessObject> void doAdditionalValidationForObject(String dictionaryObjectName,
			Configuration dictionaryObjectConfiguration, Errors errors, final Map<String, T> dictionaryObjectMap) {
		String dictionaryObjectLabel = dictionaryObjectConfiguration.getString("label");
		// The map is keyed by getIndexStringOfObject, so the configured label has to equal the UDF
		// type's title for the lookup to find it.
		T loadedUdfType = dictionaryObjectMap.get(dictionaryObjectLabel);
		// An item configured without a datatype entry is expected to be "Text", so a UDF of any
		// other type with no explicit datatype is rejected.
		String configuredDataType = dictionaryObjectConfiguration.getString(CONFIGURATION_KEY_ITEM_DATATYPE, DEFAULT_CONFIGURATION_DATATYPE);
		rejectIfWrongDatatype((UDFType) loadedUdfType, configuredDataType, errors, getConfigurationKeyDictionaryObjectPrefix(), dictionaryObjectName);
	}
	
	protected void rejectIfWrongDatatype(UDFType loadedUdfType, String configuredDataType, Errors errors, String configurationKeyDictionaryObjectPrefix, 
			String dictionaryObjectName) {
		try {
			// Exact, case-sensitive comparison against the description of the P6 data type, so the
			// configuration must spell that description as P6 returns it.
			if (!configuredDataType.equals(loadedUdfType.getDataType().getDescription())) {
				String message = String.format("The dictionary object [%s] has the wrong data type in P6 instance. Expected [%s], but was [%s].",
						dictionaryObjectName, configuredDataType, loadedUdfType.getDataType().getDescription());
				// Builds the rejected field path by joining with dots, e.g. prefix "udf_type" and
				// name "cost" give "p6.dictionary.udf_type.cost.datatype".
				errors.rejectValue(StringUtils.join(
						new String[]{"p6.dictionary", configurationKeyDictionaryObjectPrefix, dictionaryObjectName, CONFIGURATION_KEY_ITEM_DATATYPE},
						"."), "datatype.wrong_value", message);
				LOG.error(message);
			}
		} catch (BusinessObjectException e) {
			// A data type that cannot be read is reported under the same field path and error code
			// as a mismatch, so the object counts as invalid rather than being ignored.
			errors.rejectValue(StringUtils.join(
					new String[]{"p6.dictionary", configurationKeyDictionaryObjectPrefix, dictionaryObjectName, CONFIGURATION_KEY_ITEM_DATATYPE},
					"."), "datatype.wrong_value", "Datatype of UDFType could not be loaded.");
			LOG.error("Datatype of UDFType could not be loaded. Object will be skipped: " + loadedUdfType.toString());
		}
	}

	@Override
	protected <T extends BusinessObject> String getIndexStringOfObject(T dictionaryObject) throws BusinessObjectException {
		UDFType udfType = (UDFType) dictionaryObject;
		return udfType.getTitle();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T extends BusinessObject> List<T> loadDictionaryObjects(List<String> configuredDictionaryObjectNameLabels) {
		// Passing the subject area restricts the load to UDF types of that area, so a same-named
		// type from another area is not found.
		return (List<T>) getDictionaryService().loadByName(configuredDictionaryObjectNameLabels, getSubjectArea());
	}

	@Override
	protected void setDefaultDictionaryService() throws Exception {
		// Builds a default service only when none was injected; it gets this validator's session
		// factory and name and is initialised before being stored.
		if (null == getDictionaryService()) {
			UdfTypeDictionaryService service = new UdfTypeDictionaryService();
			service.setSessionFactory(getSessionFactory());
			service.setSessionName(getSessionName());
			service.afterPropertiesSet();
			setDictionaryService(service);
		}
	}

	/**
	 * Returns the prefix for the object-keys to read from the Apache Commons Configuration file.
	 * 
	 * @return The string of the prefix of the keys for the object definitions.
	 */
	protected String getConfigurationKeyDictionaryObjectPrefix() {
		return CONFIGURATION_KEY_UDFTYPE_PREFIX;
	}
	
	public String getSubjectArea() {
		return subjectArea;
	}

	public void setSubjectArea(String subjectArea) {
		this.subjectArea = subjectArea;
	}
	
	@Override
	public void afterPropertiesSet() throws Exception {
		// Spring's Assert throws IllegalArgumentException here, before the superclass
		// initialisation runs.
		Assert.notNull(subjectArea, "This subject area for udf types validation has to be set.");
		super.afterPropertiesSet();
	}
}
