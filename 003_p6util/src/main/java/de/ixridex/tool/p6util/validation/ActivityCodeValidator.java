/*
 * Checks configured activity codes by type and value. Each loaded code is indexed as code type
 * name plus "#" plus code value, matching the compound label. Results are stored under the
 * activity_code prefix. An ActivityCodeDictionaryService is created and initialised only when none
 * was injected.
 */
package de.ixridex.tool.p6util.validation;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.ActivityCode;

import de.ixridex.tool.p6util.services.ActivityCodeDictionaryService;

public class ActivityCodeValidator extends AbstractTypedDictionaryObjectValidator {

	public static final String CONFIGURATION_KEY_ACTIVITYCODETYPE_PREFIX = "activity_code";

	@Override
	protected void setDefaultDictionaryService() throws Exception {
		if (null == getDictionaryService()) {
			ActivityCodeDictionaryService service = new ActivityCodeDictionaryService();
			service.setSessionFactory(getSessionFactory());
			service.setSessionName(getSessionName());
			service.afterPropertiesSet();
			setDictionaryService(service);
		}
	}

	@Override
	protected <T extends BusinessObject> String getIndexStringOfObject(T dictionaryObject) throws
			BusinessObjectException {
		ActivityCode ac = (ActivityCode) dictionaryObject;
		// Example: type Phase with code value Design gives "Phase#Design", the key built from
		// type_label Phase and label Design.
		return ac.getCodeTypeName() + TYPE_VALUE_SEPARATOR + ac.getCodeValue();
	}

	@Override
	protected String getConfigurationKeyDictionaryObjectPrefix() {
		return CONFIGURATION_KEY_ACTIVITYCODETYPE_PREFIX;
	}


}
