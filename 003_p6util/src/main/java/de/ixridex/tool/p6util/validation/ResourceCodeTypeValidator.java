package de.ixridex.tool.p6util.validation;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.ResourceCodeType;

import de.ixridex.tool.p6util.services.ResourceCodeTypeDictionaryService;

import java.util.List;

/**
 * Checks whether the configured resource code types exist in the P6 system.
 */
public class ResourceCodeTypeValidator extends AbstractDictionaryObjectValidator {
	/**
	 * The section root key for the configuration file to use for the resource code types. 
	 */
	public static final String CONFIGURATION_KEY_RESOURCECODETYPE_PREFIX = "resource_code_type";

	@Override
	protected <T extends BusinessObject> String getIndexStringOfObject(T dictionaryObject) throws BusinessObjectException {
		// The cast relies on the service delivering ResourceCodeType objects. Any other type fails
		// with a ClassCastException.
		ResourceCodeType rct = (ResourceCodeType) dictionaryObject;
		return rct.getName();
	}

	/**
	 * Returns the prefix for the object-keys to read from the Apache Commons Configuration file.
	 * 
	 * @return The string of the prefix of the keys for the object definitions.
	 */
	protected String getConfigurationKeyDictionaryObjectPrefix() {
		return CONFIGURATION_KEY_RESOURCECODETYPE_PREFIX;
	}

	@Override
	protected <T extends BusinessObject> List<T> loadDictionaryObjects(List<String> configuredDictionaryObjectNameLabels) {
		// The unchecked cast is sound only because the default service loads resource code types.
		@SuppressWarnings("unchecked")
		List<T> loadedResourceCodeTypes = 
				(List<T>)getDictionaryService().loadByName(configuredDictionaryObjectNameLabels);
		return loadedResourceCodeTypes;
	}

	@Override
	protected void setDefaultDictionaryService() throws Exception {
		// The default service is created only when none was injected. Session factory and session
		// name have to be set first, because the service is initialised before being stored.
		if (null == getDictionaryService()) {
			ResourceCodeTypeDictionaryService service = new ResourceCodeTypeDictionaryService();
			service.setSessionFactory(getSessionFactory());
			service.setSessionName(getSessionName());
			service.afterPropertiesSet();
			setDictionaryService(service);
		}
	}
}
