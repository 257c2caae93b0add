/*
 * Empty marker type that lets AbstractBoGraph hold every kind of bucket in one map.
 */
package de.ixridex.tool.p6util.dao.bograph;

public interface BoBucket {

}
