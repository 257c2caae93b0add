/*
 * Formats Date values for the Session given at construction through WhereClauseHelper.formatDate;
 * all other types use the base formatting.
 */
package de.ixridex.tool.p6util.dao.namedparam;

import com.primavera.integration.client.Session;
import com.primavera.integration.util.WhereClauseHelper;

import java.util.Date;

public class P6ParameterFormatter extends AbstractParameterFormatter {

	private Session session;

	public P6ParameterFormatter(Session session) {
		this.session = session;
	}

	@Override
	public String formatDate(Date value) {
		return WhereClauseHelper.formatDate(session, value);
	}

}
