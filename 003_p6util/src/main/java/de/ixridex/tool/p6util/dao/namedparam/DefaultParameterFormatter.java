/*
 * Uses the base formatting unchanged, so Date values throw.
 */
package de.ixridex.tool.p6util.dao.namedparam;

public class DefaultParameterFormatter extends AbstractParameterFormatter {

}
