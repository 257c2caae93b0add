/*
 * Turns a parameter value into the text that replaces a named parameter in a where clause. format
 * picks a per-type method with instanceof checks in a fixed order: String, ObjectId, Date, List,
 * then anything else. Subclasses change the output by overriding one of these methods. Lists are
 * formatted element by element through format again, so each element gets the formatting of its
 * own type.
 */
package de.ixridex.tool.p6util.dao.namedparam;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.util.WhereClauseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * Abstract implementation of a {@link ParameterFormatter} for the most commonly used types.
 * 
 */
public abstract class AbstractParameterFormatter implements ParameterFormatter {

	@Override
	public String format(Object value) {
		// Null is rejected here. A null element inside a list fails the same way, since
		// transformList passes every element back into format.
		if (null == value) {
			throw new IllegalArgumentException("The parameter value must not be null.");
		}
		String formattedString = "";
		if (value instanceof String) {
			formattedString = formatString((String) value);
		} else if (value instanceof ObjectId) {
			formattedString = formatObjectId((ObjectId) value);
		} else if (value instanceof Date) {
			formattedString = formatDate((Date) value);
		} else if (value instanceof List<?>) {
			formattedString = formatList((List<?>) value);
		} else if (value instanceof Object) {
			formattedString = formatObject(value);
		} 

		return formattedString;
	}

	
	public String formatString(String value) {
		// Escapes the text with WhereClauseHelper.escapeSqlString, then wraps the result in single
		// quotes.
		return String.format("'%s'", WhereClauseHelper.escapeSqlString(value));
	}

	
	public String formatDate(Date value) {
		// The base class has no date format, so any Date throws unless a subclass overrides this
		// method, as P6ParameterFormatter does.
		throw new UnsupportedOperationException("Formatting of Date values is not supported by default.");
	}

	
	public String formatObject(Object value) {
		return String.valueOf(value);
	}

	
	public String formatObjectId(ObjectId value) {
		// Only single-part ids are written, through toString; multi-part ids are rejected.
		if(value.isMultiPartKey()) {
			throw new IllegalArgumentException("Multipart objectId is not supported for where clause.");
		}
		return value.toString();
	}

	/**
	 * This only supports a plain list. If any member object is supported is up to the implementation of this class.
	 * 
	 */
	
	public String formatList(List<?> value) {
		// Example: the list ["a", "b"] becomes 'a','b', comma-joined with no brackets, so the
		// clause must supply any surrounding parentheses. An empty list yields an empty string,
		// and a nested list is flattened into the same comma string.
		return StringUtils.collectionToCommaDelimitedString(transformList(value));
	}

	private List<String> transformList(List<?> list) {
		List<String> transformedList = new ArrayList<String>();
		Iterator<?> it = list.iterator();
		while(it.hasNext()){
			transformedList.add(format(it.next()));
		}
		return transformedList;
	}
}
