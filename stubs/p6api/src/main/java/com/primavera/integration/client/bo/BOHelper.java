// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo;

import com.primavera.ServerException;
import com.primavera.integration.client.Session;
import com.primavera.integration.client.Storage;
import com.primavera.integration.network.NetworkException;

import java.util.Arrays;
import java.util.List;

/**
 * Queries business objects of one class (obtained from BOHelperMap). Where and order-by clauses use
 * field names, which are the column names, and are handed to H2 as they are.
 */
public abstract class BOHelper<T extends BusinessObject> {

    private final Class<T> boClass;

    private final String table;

    protected BOHelper(Class<T> boClass) {
        if (!Storage.hasTable(boClass.getSimpleName())) {
            throw new IllegalArgumentException("Not a business object class of the stand-in: " + boClass.getName());
        }
        this.boClass = boClass;
        this.table = boClass.getSimpleName();
    }

    /**
     * Runs {@code SELECT ObjectId, <fields> FROM <table> [WHERE <whereClause>] [ORDER BY <orderBy>]}.
     * Null or empty clauses mean none; null fields mean {@link #getMainFields()}. The parent must be
     * null.
     */
    public BOIterator<T> load(Session session, BusinessObject parent, String[] fields, String whereClause, String orderBy)
            throws BusinessObjectException, ServerException, NetworkException {
        if (parent != null) {
            throw new BusinessObjectException("Loading below a parent object is not supported");
        }
        List<String> names = Arrays.asList(fields == null ? getMainFields() : fields);
        List<T> objects = BusinessObject.create(boClass, session, Storage.select(session, table, names, whereClause, orderBy));
        return new BOIterator<T>(objects, Storage.pageSize(session));
    }

    /** Value of a loaded field: keys as ObjectId, dates as java.util.Date; null stays null. */
    public Object getValueAsObject(T bo, String fieldName) throws BusinessObjectException {
        String field = Storage.field(table, fieldName);
        if (field == null) {
            throw new BusinessObjectException("Unknown field " + fieldName + " of " + table);
        }
        return bo.value(field);
    }

    /** True for classes with a ParentObjectId field. */
    public boolean isHierarchical() {
        return Storage.field(table, "ParentObjectId") != null;
    }

    /** All fields of the class except Password. */
    public String[] getMainFields() {
        List<String> fields = Storage.fields(table);
        fields.remove("Password");
        return fields.toArray(new String[fields.size()]);
    }
}
