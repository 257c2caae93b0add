/*
 * Orders two ObjectId keys by ObjectId.compareTo; the main key must not be null, because compareTo
 * is called on it.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.common.value.ObjectId;

public class ObjectIdDependencyComparator implements DependencyComparator<ObjectId, ObjectId> {

    @Override
    public int compareRelation(ObjectId mainObjectKey, ObjectId relatedObjectKey) {
        return mainObjectKey.compareTo(relatedObjectKey);
    }

}
