package de.ixridex.tool.p6util.validation;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.ProjectCode;

import de.ixridex.tool.p6util.services.ProjectCodeDictionaryService;

import org.apache.log4j.Logger;

/**
 * Checks whether the configured project codes exist in the P6 system.
 */
public class ProjectCodeValidator extends AbstractTypedDictionaryObjectValidator {
	/**
	 * The logger to use.
	 */
	public static final Logger LOG = Logger.getLogger(ProjectCodeValidator.class);

	/**
	 * The section root key for the configuration file to use for the project codes. 
	 */
	public static final String CONFIGURATION_KEY_PROJECTCODE_PREFIX = "project_code";
			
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
		// The cast relies on the dictionary service delivering ProjectCode objects. Any other type
		// fails with a ClassCastException.
		ProjectCode pc = (ProjectCode) dictionaryObject;
		// The key is type name, '#', then value. For example, type "Phase" and value "01" give
		// "Phase#01". Equal values under different code types therefore stay distinct.
		return pc.getCodeTypeName() + '#' + pc.getCodeValue();
	}

	/**
	 * Returns the prefix for the object-keys to read from the Apache Commons Configuration file.
	 * 
	 * @return The string of the prefix of the keys for the object definitions.
	 */
	protected String getConfigurationKeyDictionaryObjectPrefix() {
		return CONFIGURATION_KEY_PROJECTCODE_PREFIX;
	}

	@Override
	protected void setDefaultDictionaryService() throws Exception {
		// The default service is created only if none was injected. Session factory and session
		// name must be set beforehand, since the service is initialised before it is stored.
		if (null == getDictionaryService()) {
			ProjectCodeDictionaryService service = new ProjectCodeDictionaryService();
			service.setSessionFactory(getSessionFactory());
			service.setSessionName(getSessionName());
			service.afterPropertiesSet();
			setDictionaryService(service);
		}
	}
}
