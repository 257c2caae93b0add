/*
 * Builds an XML file suffix from the index: index 3 yields ".3.xml".
 */
package de.ixridex.tool.batch.item.file;

import org.springframework.batch.item.file.ResourceSuffixCreator;

public class XmlResourceSuffixCreator implements ResourceSuffixCreator {

	@Override
	public String getSuffix(int index) {
		return "." + index + ".xml";
	}

}
