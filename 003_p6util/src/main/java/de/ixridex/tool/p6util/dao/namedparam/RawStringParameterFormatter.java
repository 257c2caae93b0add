/*
 * Inserts String values as given, without escaping or quotes; other types are formatted as in the
 * base class.
 */
package de.ixridex.tool.p6util.dao.namedparam;

public class RawStringParameterFormatter extends AbstractParameterFormatter {

	@Override
	public String formatString(String value) {
		return value;
	}

}
