/*
 * Template for RelationComparator implementations. compareRelation type-checks and casts both
 * arguments through the subclass hooks, then passes the typed pair to doCompareRelation.
 * Subclasses use the same transform methods to turn a raw argument into its type before they read
 * a key from it.
 */
package de.ixridex.tool.p6util.dao.relation;

public abstract class AbstractRelationComparator<M, R> implements RelationComparator {

    @Override
    public int compareRelation(Object mainObject, Object relatedObject) {
        M main = transformMainObject(mainObject);
        R related = transformRelatedObject(relatedObject);
        return doCompareRelation(main, related);
    }

    protected R transformRelatedObject(Object relatedObject) {
        // The check throws IllegalArgumentException whenever hasCorrectRelatedType returns false,
        // so the cast after it only runs on accepted objects.
        checkRelatedTypeOf(relatedObject);
        return castRelatedObject(relatedObject);
    }

    protected M transformMainObject(Object mainObject) {
        checkMainTypeOf(mainObject);
        return castMainObject(mainObject);
    }

    protected void checkMainTypeOf(Object mainObject) {
        if (!hasCorrectMainType(mainObject)) {
            throw new IllegalArgumentException("The type of the main object has to be Project, but is "
                    + (mainObject == null ? "null" : mainObject.getClass()));
        }
    }

    protected void checkRelatedTypeOf(Object relatedObject) {
        if (!hasCorrectRelatedType(relatedObject)) {
            throw new IllegalArgumentException("The typ of the related object has to be BusinessObject, but is "
                    + (relatedObject == null ? "null" : relatedObject.getClass()));
        }
    }

    protected abstract M castMainObject(Object mainObject);

    protected abstract R castRelatedObject(Object relatedObject);

    protected abstract boolean hasCorrectMainType(Object mainObject);

    protected abstract boolean hasCorrectRelatedType(Object relatedObject);

    protected abstract int doCompareRelation(M mainObject, R relatedObject);
}
