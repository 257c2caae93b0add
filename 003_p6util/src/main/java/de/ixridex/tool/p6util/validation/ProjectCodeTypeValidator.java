package de.ixridex.tool.p6util.validation;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.ProjectCodeType;

import de.ixridex.tool.p6util.services.ProjectCodeTypeDictionaryService;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Checks whether the configured project code types exist in the P6 system.
 */
public class ProjectCodeTypeValidator extends AbstractDictionaryObjectValidator {
	/**
	 * The logger to use.
	 */
	public static final Logger LOG = Logger.getLogger(ProjectCodeTypeValidator.class);

	/**
	 * The section root key for the configuration file to use for the project code types. 
	 */
	public static final String CONFIGURATION_KEY_PROJECTCODETYPE_PREFIX = "project_code_type";

	/**
	 * Loaded project code types are indexed by their name alone. A configured entry therefore
	 * matches on the code type name only.
	 */
	@Override
	protected <T extends BusinessObject> String getIndexStringOfObject(T dictionaryObject) throws BusinessObjectException {
		// This cast holds only while the dictionary service returns ProjectCodeType objects. Any
		// other service type fails here with a ClassCastException.
		ProjectCodeType pct = (ProjectCodeType) dictionaryObject;
		return pct.getName();
	}

	/**
	 * Returns the prefix for the object-keys to read from the Apache Commons Configuration file.
	 * 
	 * @return The string of the prefix of the keys for the object definitions.
	 */
	protected String getConfigurationKeyDictionaryObjectPrefix() {
		return CONFIGURATION_KEY_PROJECTCODETYPE_PREFIX;
	}

	@Override
	protected <T extends BusinessObject> List<T> loadDictionaryObjects(List<String> configuredDictionaryObjectNameLabels) {
		// The service returns an untyped list. The unchecked cast is sound because the default
		// service loads project code types.
		@SuppressWarnings("unchecked")
		List<T> loadedDictionaryObjects = (List<T>)getDictionaryService().loadByName(configuredDictionaryObjectNameLabels);
		LOG.debug(loadedDictionaryObjects.size() + " ProjectCodeType object(s) loaded."); 
		return loadedDictionaryObjects;
	}

	@Override
	protected void setDefaultDictionaryService() throws Exception {
		// The default service is built only when none was injected, so a service set earlier is
		// kept. The session factory and name must already be set, because the service is
		// initialised before it is stored.
		if (null == getDictionaryService()) {
			ProjectCodeTypeDictionaryService service = new ProjectCodeTypeDictionaryService();
			service.setSessionFactory(getSessionFactory());
			service.setSessionName(getSessionName());
			service.afterPropertiesSet();
			setDictionaryService(service);
		}
	}
}
