package de.ixridex.tool.p6util.validation;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.ResourceCode;

import de.ixridex.tool.p6util.services.ResourceCodeDictionaryService;

/**
 * Checks whether the configured resource codes exist in the P6 system.
 */
public class ResourceCodeValidator extends AbstractTypedDictionaryObjectValidator {
	/**
	 * The section root key for the configuration file to use for the resource codes. 
	 */
	public static final String CONFIGURATION_KEY_PROJECTCODE_PREFIX = "resource_code";

	/**
	 * Concatenates the names of the code values and the respective code types to construct an unique key for the 
	 *   represented codes. 
	 * 
	 * @param <T> The generic data type implementing the {@link BusinessObject} interface.
	 * @param dictionaryObject The dictionary-object of type T to index.
	 * @return The string representation of the indexed object.
	 * @throws BusinessObjectException On P6 problems.
	 */	
	protected <T extends BusinessObject> String getIndexStringOfObject(T dictionaryObject) throws BusinessObjectException {
		// The cast relies on the service delivering ResourceCode objects. Any other type fails
		// with a ClassCastException.
		ResourceCode rc = (ResourceCode) dictionaryObject;
		// The key is type name, '#', then value. For example, "Skill" and "Senior" give
		// "Skill#Senior". The same value under two code types stays distinct.
		return rc.getCodeTypeName() + '#' + rc.getCodeValue();
	}

	/**
	 * Returns the prefix for the object-keys to read from the Apache Commons Configuration file.
	 * 
	 * @return The string of the prefix of the keys for the object definitions.
	 */
	protected String getConfigurationKeyDictionaryObjectPrefix() {
		// This constant holds "resource_code", so entries are read from the resource code section.
		return CONFIGURATION_KEY_PROJECTCODE_PREFIX;
	}

	@Override
	protected void setDefaultDictionaryService() throws Exception {
		// The default service is only built if none was injected. Session factory and name must be
		// set before, as the service is initialised before being stored.
		if (null == getDictionaryService()) {
			ResourceCodeDictionaryService service = new ResourceCodeDictionaryService();
			service.setSessionFactory(getSessionFactory());
			service.setSessionName(getSessionName());
			service.afterPropertiesSet();
			setDictionaryService(service);
		}
	}
}
