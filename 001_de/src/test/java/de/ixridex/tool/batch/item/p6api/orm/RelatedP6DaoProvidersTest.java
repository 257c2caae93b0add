/*
 * Checks the related-object providers on the rows of p6/readers.sql. Each case loads main objects,
 * configures a provider with query parts for the related type, loads the related results, and
 * pulls them for each main object with readFor until it returns null. relatedOf renders the
 * outcome as a map from main ObjectId to related ObjectIds, so each case compares one string. The
 * cases cover four provider types, reverse main order, grouping by project through a custom
 * comparator, a failing query, and key matching in a cached result object.
 */
package de.ixridex.tool.batch.item.p6api.orm;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;

import com.primavera.ServerException;
import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BOIterator;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.helper.BOHelperMap;
import com.primavera.integration.client.bo.object.Activity;
import com.primavera.integration.client.bo.object.ActivityCodeAssignment;
import com.primavera.integration.client.bo.object.Project;
import com.primavera.integration.client.bo.object.Relationship;
import com.primavera.integration.client.bo.object.ResourceAssignment;
import com.primavera.integration.client.bo.object.UDFValue;

import de.ixridex.tool.batch.item.p6api.orm.daoprovider.ActivityCodeAssignmentRelatedP6DaoProvider;
import de.ixridex.tool.batch.item.p6api.orm.daoprovider.ActivityRelatedP6DaoProvider;
import de.ixridex.tool.batch.item.p6api.orm.daoprovider.RelationshipRelatedP6DaoProvider;
import de.ixridex.tool.batch.item.p6api.orm.daoprovider.ResourceAssignmentP6DaoProvider;
import de.ixridex.tool.batch.item.p6api.orm.daoprovider.UdfValueRelatedP6DaoProvider;
import de.ixridex.tool.p6util.P6TestDatabase;
import de.ixridex.tool.p6util.dao.relation.ActivityCodeAssignmentActivityObjectIdGetter;
import de.ixridex.tool.p6util.dao.relation.BoObjectIdGetter;

/** Related objects of main objects read through the providers, on the rows of p6/readers.sql. */
public class RelatedP6DaoProvidersTest {

    /**
     * Appended to a field name, this limits related rows to activities of the project given as
     * {0}; with 20, only activities of project 20 count.
     */
    private static final String OF_PROJECT = " IN (SELECT ObjectId FROM Activity WHERE ProjectObjectId = {0})";

    @Rule
    public final P6TestDatabase database = new P6TestDatabase("/p6/readers.sql");

    private <T extends BusinessObject> List<T> load(Class<T> type, String where, String orderBy) throws Exception {
        List<T> objects = new ArrayList<T>();
        // The list is filled eagerly, so the same main objects can be walked in order after the
        // related load.
        BOIterator<T> iterator = BOHelperMap.getBOHelper(type).load(database.getSessionFactory().getSession(""), null, null, where, orderBy);
        while (iterator.hasNext()) {
            objects.add(iterator.next());
        }
        return objects;
    }

    /** Loads the related objects, then reads them for each main object in turn until readFor gives null. */
    private <T extends BusinessObject, R extends BusinessObject> String relatedOf(List<T> mainObjects, AbstractRelatedP6DaoProvider<T, R> provider,
            Class<R> type, String where, Object parameter, String orderBy) throws Exception {
        // The query parts are configured and initialised before the provider receives them; the
        // single parameter becomes the {0} value of the where pattern.
        SimpleP6QuerypartsProvider<R> parts = new SimpleP6QuerypartsProvider<R>();
        parts.setBoHelper(BOHelperMap.getBOHelper(type));
        parts.setWhereClausePattern(where);
        parts.setParameterValues(new Object[] { parameter });
        parts.setOrderByClause(orderBy);
        parts.afterPropertiesSet();
        provider.setBoHelper(BOHelperMap.getBOHelper(type));
        provider.setP6SessionFactory(database.getSessionFactory());
        provider.setQuerypartsProvider(parts);
        // The provider is initialised only after all its collaborators are set, and
        // loadRelatedResults runs before the first readFor.
        provider.afterPropertiesSet();
        provider.loadRelatedResults();
        // LinkedHashMap keeps main objects in the given order, so the string shows the reading
        // order, e.g. {32=[70], 31=[], 30=[71, 72]} for descending activities.
        Map<ObjectId, List<ObjectId>> related = new LinkedHashMap<ObjectId, List<ObjectId>>();
        for (T mainObject : mainObjects) {
            List<ObjectId> objectIds = new ArrayList<ObjectId>();
            // The first null ends one main object's list, so an object without related rows gets
            // [], as activity 31 does.
            for (R object = provider.readFor(mainObject); object != null; object = provider.readFor(mainObject)) {
                objectIds.add(object.getObjectId());
            }
            related.put(mainObject.getObjectId(), objectIds);
        }
        return related.toString();
    }

    @Test
    public void readsTheRelatedObjectsOfEachMainObjectInOrder() throws Exception {
        List<Activity> activities = load(Activity.class, "ProjectObjectId = 20", "ObjectId");

        assertEquals("{30=[41, 42], 31=[], 32=[40]}", relatedOf(activities, new ActivityCodeAssignmentRelatedP6DaoProvider(),
                ActivityCodeAssignment.class, "ActivityObjectId" + OF_PROJECT, 20, "ActivityObjectId, ObjectId"));
        assertEquals("{30=[51, 52], 31=[], 32=[50]}", relatedOf(activities, new ResourceAssignmentP6DaoProvider<Activity>(),
                ResourceAssignment.class, "ProjectObjectId = {0}", 20, "ActivityObjectId, ObjectId"));
        assertEquals("{30=[61, 62], 31=[], 32=[60]}", relatedOf(activities, new UdfValueRelatedP6DaoProvider<Activity>(),
                UDFValue.class, "ForeignObjectId" + OF_PROJECT, 20, "ForeignObjectId, ObjectId"));

        // In reverse order both relationships of activity 30 are read ahead while looking for those of 32.
        assertEquals("{32=[70], 31=[], 30=[71, 72]}", relatedOf(load(Activity.class, "ProjectObjectId = 20", "ObjectId DESC"),
                new RelationshipRelatedP6DaoProvider<Activity>(), Relationship.class, "PredecessorActivityObjectId" + OF_PROJECT, 20,
                "ObjectId"));

        // Projects are matched to activities by comparing the project ObjectId with the activity's
        // ProjectObjectId, which is the key the related query sorts by first.
        ActivityRelatedP6DaoProvider<Project> activitiesOfProjects = new ActivityRelatedP6DaoProvider<Project>();
        SimpleRelatedResultObject<Project, Activity> byProject = new SimpleRelatedResultObject<Project, Activity>();
        byProject.setRelationComparator(new RelationComparator<Project, Activity>() {
            public int compareRelation(Project project, Activity activity) {
                try {
                    return project.getObjectId().compareTo(activity.getProjectObjectId());
                } catch (BusinessObjectException e) {
                    // compareRelation declares no checked exception, so the getter's exception is
                    // wrapped.
                    throw new IllegalStateException(e);
                }
            }
        });
        activitiesOfProjects.setResultObject(byProject);
        // With a null where clause every project is loaded; project 22 has no activity and gets
        // [].
        assertEquals("{20=[30, 31, 32], 21=[33], 22=[]}", relatedOf(load(Project.class, null, "ObjectId"), activitiesOfProjects,
                Activity.class, "ProjectObjectId >= {0}", 20, "ProjectObjectId, ObjectId"));
    }

    @Test
    public void failedLoadIsRaised() throws Exception {
        try {
            // The unknown field makes the related load fail, and the failure must surface as an
            // IllegalStateException caused by a ServerException.
            relatedOf(load(Activity.class, "ProjectObjectId = 20", "ObjectId"), new ActivityCodeAssignmentRelatedP6DaoProvider(),
                    ActivityCodeAssignment.class, "NoSuchField = {0}", 20, "ObjectId");
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getCause() instanceof ServerException);
        }
    }

    @Test
    public void cachedResultObjectMatchesByKeyInAnyOrderWithTheExistingGetters() throws Exception {
        // This result object matches by key, the activity's ObjectId against the assignment's
        // ActivityObjectId, so descending main order still pairs the rows correctly.
        CachedRelatedResultObject<Activity, ActivityCodeAssignment> byActivity = new CachedRelatedResultObject<Activity, ActivityCodeAssignment>();
        byActivity.setMainObjectKeyGetter(new BoObjectIdGetter());
        byActivity.setRelatedObjectKeyGetter(new ActivityCodeAssignmentActivityObjectIdGetter());
        ActivityCodeAssignmentRelatedP6DaoProvider phases = new ActivityCodeAssignmentRelatedP6DaoProvider();
        phases.setResultObject(byActivity);

        // Only Phase assignments are read, so activity 30 gets 41 but not 42.
        assertEquals("{32=[40], 31=[], 30=[41]}", relatedOf(load(Activity.class, "ProjectObjectId = 20", "ObjectId DESC"), phases,
                ActivityCodeAssignment.class, "ActivityCodeTypeName = ''{0}''", "Phase", "ObjectId"));
    }
}
