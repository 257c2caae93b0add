package de.ixridex.tool.p6util.dao.namedparam;

/**
 * 
 * This class substitutes named parameters in a where cluase with a placeholder name ':' with the actual value. Named parameters follow the
 * format ':myNamed'. The parameters are substituted with a value that is retrieved from an injected {@link ConditionParameters} object.
 * 
 */
public interface WhereClauseParser {

	/**
	 * Substitutes named parameters in a where cluase with a placeholder name ':' with the actual value.
	 * 
	 * @param whereClausePattern
	 *           The where clause that has the ':named' parameters in it. The {@link ConditionParameters} is searched for these names and the
	 *           parameters are replaced with their corresponding values.
	 * @param parameters
	 *           The where clause objects which hold the parameter data.
	 * @param formatter
	 * 			 Formatting the parameter value in the where clause is project specific.
	 * @return The where clause with the substituted values, or null if the whereClausePattern is null.
	 */
	String substituteNamedParamters(String whereClausePattern, ConditionParameters parameters, ParameterFormatter formatter);

}
