/*
 * Declares access to parameters that are split into numbered pages.
 */
package de.ixridex.tool.p6util.dao.namedparam;

public interface PageableParameters {

	ConditionParameters retrieveSubset(int page);

	int getMaxPageSize();
	
	boolean isPaginated();
	
	int getPageCount();

}
