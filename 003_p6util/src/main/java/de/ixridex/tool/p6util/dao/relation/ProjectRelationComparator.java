/*
 * Base for comparators whose main object is a Project. It gives AbstractRelationComparator the
 * Project type check and cast, and uses the project's own ObjectId as the main key. Subclasses
 * choose the related type and its key.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Project;

import org.apache.log4j.Logger;

public abstract class ProjectRelationComparator<R extends BusinessObject> extends
		AbstractRelationComparator<Project, R> implements RelationComparator {

	private static final Logger LOG = Logger.getLogger(ProjectRelationComparator.class);

	@Override
	protected Project castMainObject(Object o) {
		return (Project) o;
	}

	@Override
	protected boolean hasCorrectMainType(Object o) {
		return o instanceof Project;
	}

	@Override
	public ObjectId mainCompareKey(Object mainObject) {
		final Project p = transformMainObject(mainObject);
		// A BusinessObjectException from the lookup is logged and rethrown unchecked, so callers
		// of mainCompareKey need not handle a checked exception.
		try {
			return p.getObjectId();
		} catch (final BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalStateException("ObjectId could not be loaded from main object Project.", e);
		}
	}
}
