/*
 * Replaces each :name in a where clause with the formatted value from the given parameters. A
 * regex scans the clause left to right while the result is rebuilt in a buffer.
 */
package de.ixridex.tool.p6util.dao.namedparam;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class WhereClauseParserImpl implements WhereClauseParser {

	private static final Logger LOG = Logger.getLogger(WhereClauseParserImpl.class);

	/**
	 * A name is a run of word characters with optional dot-separated parts, so :owner.name is a
	 * single key. Group 1 leaves out the colon.
	 */
	private static final Pattern PATTERN = Pattern.compile(":(\\w+(\\.\\w+)*)");

	@Override
	public String substituteNamedParamters(String whereClausePattern, ConditionParameters parameters, ParameterFormatter formatter) {
		return doSubstitute(whereClausePattern, parameters, formatter);
	}

	protected String doSubstitute(String whereClausePattern, ConditionParameters parameters, ParameterFormatter formatter) {
		if (null == whereClausePattern) {
			return null;
		}
		if (LOG.isTraceEnabled()) {
			LOG.trace("Where clause is set to: '" + whereClausePattern + "'");
		}
		Matcher matcher = PATTERN.matcher(whereClausePattern);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String key = matcher.group(1);

			if (LOG.isDebugEnabled()) {
				LOG.debug("Found group: " + key);
			}

			// A name with no value makes getValue throw, so the whole substitution aborts instead
			// of keeping the :name.
			Object value = parameters.getValue(key);
			String replacement = "";
			replacement = formatter.format(value);
			// values may contain '$' or '\', which must be taken literally
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		// Appends the text after the last match, or the whole clause when no name matched.
		matcher.appendTail(sb);
		String whereClause = sb.toString();
		LOG.debug("Substituted clause: " + whereClause);
		return whereClause;
	}

}
