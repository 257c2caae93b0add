/*
 * Typed contract for ordering a main object against a related object.
 */
package de.ixridex.tool.p6util.dao.relation;

public interface DependencyComparator<T, R> {
    int compareRelation(T mainObject, R relatedObject);
}
