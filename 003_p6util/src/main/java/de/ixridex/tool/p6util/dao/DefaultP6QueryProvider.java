/*
 * Concrete query provider; its constructor takes the order-by clause first, then the where-clause
 * pattern, then the fields.
 */
package de.ixridex.tool.p6util.dao;

public class DefaultP6QueryProvider extends AbstractP6QueryProvider {
	public DefaultP6QueryProvider() {
	}
	
	public DefaultP6QueryProvider(String orderbyClause, String whereClausePattern, String... fields) {
		super.setOrderByClause(orderbyClause);
		super.setWhereClausePattern(whereClausePattern);
		super.setFields(fields);
	}
}
