package de.ixridex.tool.p6util.dao.namedparam;

/**
 * This interface is used to inject parameters to a predefined where clause. The parameter names are to be replaced in the where clause with
 * the parameter value, presented here by an object containing the data.
 * 
 */
public interface ConditionParameters {

	/**
	 * This checks if the given paramName has a value associated.
	 * 
	 */
	boolean hasValue(String paramName);

	/**
	 * This retrieves the value of the paramter associated with the given name.
	 * 
	 */
	Object getValue(String paramName);

	/**
	 * Called by the impelmenting class. An object is allowed to be not of the generic type. So the object may
	 * be checked before actually wrapped.
	 * 
	 */
	void setWrappedContainer(Object container);

	/**
	 * Returns the object that holds the datra of the implementing class.
	 * 
	 */
	Object getWrappedContainer();

}
