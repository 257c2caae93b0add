/*
 * Marked deprecated and declares nothing, so it behaves exactly as its parent class.
 */
package de.ixridex.tool.p6util.dao.relation;

@Deprecated
public class CachedRelatedBoResultSet<T> extends RemovingCachedRelatedBoResultSet<T> {


}
