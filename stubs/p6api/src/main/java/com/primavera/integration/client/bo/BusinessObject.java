// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo;

import com.primavera.ServerException;
import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.Session;
import com.primavera.integration.client.Storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A loaded business object: a row of the table named like its class, holding exactly the fields it
 * was loaded with (always ObjectId). Reading a field that was not loaded throws
 * BusinessObjectException.
 */
public abstract class BusinessObject {

    private Session session;

    private Map<String, Object> values = Collections.emptyMap();

    protected BusinessObject() {
    }

    public ObjectId getObjectId() throws BusinessObjectException {
        return (ObjectId) value("ObjectId");
    }

    /** Value of a loaded field (name as in the schema); throws if the field was not loaded. */
    protected Object value(String field) throws BusinessObjectException {
        if (!values.containsKey(field)) {
            throw new BusinessObjectException("Field " + field + " of " + getClass().getSimpleName() + " was not loaded");
        }
        return values.get(field);
    }

    /** The session this object was loaded with. */
    protected Session session() throws BusinessObjectException {
        if (session == null) {
            throw new BusinessObjectException(getClass().getSimpleName() + " was not loaded with a session");
        }
        return session;
    }

    /** Loads objects of a class with a where clause whose values are bound to its {@code ?}. */
    protected static <T extends BusinessObject> List<T> load(Class<T> boClass, Session session, String[] fields,
            String where, Object... params) throws BusinessObjectException, ServerException {
        return create(boClass, session, Storage.select(session, boClass.getSimpleName(), Arrays.asList(fields), where, null,
                params));
    }

    static <T extends BusinessObject> List<T> create(Class<T> boClass, Session session, List<Map<String, Object>> rows)
            throws BusinessObjectException {
        List<T> objects = new ArrayList<T>(rows.size());
        for (Map<String, Object> row : rows) {
            T bo;
            try {
                bo = boClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new BusinessObjectException("Cannot create " + boClass.getName(), e);
            }
            BusinessObject object = bo;
            object.session = session;
            object.values = Collections.unmodifiableMap(row);
            objects.add(bo);
        }
        return objects;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + values;
    }
}
