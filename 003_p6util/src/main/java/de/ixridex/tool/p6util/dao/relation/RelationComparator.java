/*
 * Contract for relating a main object to a related object by comparing a key taken from each.
 */
package de.ixridex.tool.p6util.dao.relation;

public interface RelationComparator {

	int compareRelation(Object mainObject, Object related);

	Object mainCompareKey(Object mainObject);

	Object relatedCompareKey(Object related);

}
