package de.ixridex.tool.p6util.dao;

/**
 * The three parts of a P6 load: field names, a where clause pattern that may hold named
 * parameters, and an order-by clause.
 */
public interface P6QueryProvider {
	/**
	 * @return the fields
	 */
	public String[] getFields();

	/**
	 * @return the whereClause pattern
	 */
	public String getWhereClausePattern();

	/**
	 * @return the orderByClause
	 */
	public String getOrderByClause();
}
