/*
 * Checks configured activity code types by their name. If no service was injected, it creates an
 * ActivityCodeTypeDictionaryService, and each loaded type is indexed by getName, so a configured
 * label must equal the type's name exactly. Results are stored under the activity_code_type
 * prefix.
 */
package de.ixridex.tool.p6util.validation;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.ActivityCodeType;

import de.ixridex.tool.p6util.services.ActivityCodeTypeDictionaryService;

import java.util.List;

public class ActivityCodeTypeValidator extends AbstractDictionaryObjectValidator {

	public static final String CONFIGURATION_KEY_ACTIVITYCODETYPE_PREFIX = "activity_code_type";

	@Override
	protected void setDefaultDictionaryService() throws Exception {
		// An injected service takes precedence and is left unconfigured here.
		if (null == getDictionaryService()) {
			ActivityCodeTypeDictionaryService service = new ActivityCodeTypeDictionaryService();
			service.setSessionFactory(getSessionFactory());
			service.setSessionName(getSessionName());
			// The service is created here with new, so its initialisation is called by hand, after
			// the session settings it needs have been copied in.
			service.afterPropertiesSet();
			setDictionaryService(service);
		}
	}

	@Override
	protected <T extends BusinessObject> List<T> loadDictionaryObjects(List<String> configuredDictionaryObjectNameLabels) {
		return (List<T>) getDictionaryService().loadByName(configuredDictionaryObjectNameLabels);
	}

	@Override
	protected <T extends BusinessObject> String getIndexStringOfObject(T dictionaryObject) throws
			BusinessObjectException {
		ActivityCodeType act = (ActivityCodeType) dictionaryObject;
		// The name alone is the index, matching the untyped unique label taken from the label key.
		return act.getName();
	}

	@Override
	protected String getConfigurationKeyDictionaryObjectPrefix() {
		return CONFIGURATION_KEY_ACTIVITYCODETYPE_PREFIX;
	}


}
