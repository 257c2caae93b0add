/*
 * Holds the three parts of a query (field names, where-clause pattern, order-by clause) as plain
 * mutable properties; each stays null until its setter is called, and the getters return the
 * stored references.
 */
package de.ixridex.tool.p6util.dao;

public abstract class AbstractP6QueryProvider implements P6QueryProvider {
	private String[] fields = null;
	private String whereClausePattern;
	private String orderByClause;

	@Override
	public String[] getFields() {
		return this.fields;
	}

	public void setFields(String... fields) {
		this.fields = fields;
	}

	@Override
	public String getWhereClausePattern() {
		return this.whereClausePattern;
	}

	public void setWhereClausePattern(String whereClause) {
		this.whereClausePattern = whereClause;
	}

	@Override
	public String getOrderByClause() {
		return this.orderByClause;
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}
}
