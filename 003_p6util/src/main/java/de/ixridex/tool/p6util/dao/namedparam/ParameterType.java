/*
 * Pairs each parameter kind with a format pattern, quoting the string kinds, and marks whether it
 * is a collection; of all five constants, only LIST_STRING is one.
 */
package de.ixridex.tool.p6util.dao.namedparam;

public enum ParameterType {
	
	STRING("'%s'", false),
	
	NUMBER("%s", false),

	DATE("%s", false),
	
	OBJECT("%s", false),
	
	LIST_STRING("'%s'", true);
	
	private final String format;
	
	private final boolean isCollection;
	
	private ParameterType(String format, boolean isList) {
		this.format = format;
		this.isCollection = isList;
	}
	
	public String format(){
		return this.format;
	}
	
	public boolean isCollection(){
		return this.isCollection;
	}
}
