/*
 * Relates a Project to Activity records, keying each activity by the ObjectId of its project. The
 * project side, including mainCompareKey and the main-type check, comes from
 * ProjectRelationComparator.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.Activity;
import com.primavera.integration.client.bo.object.Project;

import org.apache.log4j.Logger;

public class ProjectActivityRelationComparator extends ProjectRelationComparator<Activity> {

	
	private static final Logger LOG = Logger.getLogger(ProjectActivityRelationComparator.class); 
	
	@Override
	protected int doCompareRelation(Project project, Activity relatedObject) {
		// Calls compareTo on the inherited project key with the activity's ProjectObjectId, so a
		// zero result needs that key to compare equal to the same ObjectId.
		return mainCompareKey(project).compareTo(relatedCompareKey(relatedObject));
	}

	@Override
	protected Activity castRelatedObject(Object relatedObject) {
		return (Activity) relatedObject;
	}

	@Override
	protected boolean hasCorrectRelatedType(Object relatedObject) {
		return relatedObject instanceof Activity;
	}

	@Override
	public ObjectId relatedCompareKey(Object relatedObject) {
		Activity a = transformRelatedObject(relatedObject);
		try {
			return a.getProjectObjectId();
		} catch (BusinessObjectException e) {
			LOG.error(e.getMessage());
			throw new IllegalStateException("ObjectId could not be loaded from related object Activity.", e);
		}
	}

	
}
