package de.ixridex.tool.p6util.dao.namedparam;

/**
 * To be used in combination with a {@link WhereClauseParser}. Implementations of this interface formats the object that has to be set in a
 * where clause.
 * 
 */
public interface ParameterFormatter {

	/**
	 * AbstractParameterFormatter rejects null with IllegalArgumentException.
	 */
	String format(Object object);

}
