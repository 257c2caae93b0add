package de.ixridex.tool.p6util.validation;

import com.primavera.integration.client.bo.BusinessObject;

import de.ixridex.tool.p6util.connection.P6SessionConsumer;
import de.ixridex.tool.p6util.services.DictionaryService;

import java.util.List;
import java.util.Map;

/**
 * Checks one dictionary object type against P6 and collects label and object id entries for each
 * configured name.
 */
public interface DictionaryObjectValidator extends DictionaryValidator, P6SessionConsumer {

	/**
	 * Set the names of items of the dictionary object types to be loaded.
	 * For example for user defined fields this should be used to set a list
	 * of values of the "title" field.
	 *
	 * @param dictionaryObjectNames names of the configured dictionary objects
	 */
	void setDictionaryObjectNames(List<String> dictionaryObjectNames);

	/**
	 * Sets an instance of a {@link DictionaryService} to be used for
	 * requesting configured dictionary objects from P6 server
	 */
	<T extends BusinessObject> void setDictionaryService(DictionaryService<T> dictionaryService);

	/**
	 * Returns the read and validated data
	 */
	Map<String, Object> getDictionary();
}
