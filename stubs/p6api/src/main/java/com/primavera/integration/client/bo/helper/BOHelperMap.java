// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.helper;

import com.primavera.integration.client.bo.BOHelper;
import com.primavera.integration.client.bo.BusinessObject;

/** Looks up the query helper of a business object class. */
public final class BOHelperMap {

    private static final String OBJECT_PACKAGE = "com.primavera.integration.client.bo.object.";

    private BOHelperMap() {
    }

    public static <T extends BusinessObject> BOHelper<T> getBOHelper(Class<T> boClass) {
        return new BOHelper<T>(boClass) {
        };
    }

    /** By simple class name (e.g. "Activity") or fully qualified class name. */
    public static BOHelper<? extends BusinessObject> getBOHelper(String boClassName) {
        String name = boClassName.trim();
        try {
            Class<?> boClass = Class.forName(name.indexOf('.') < 0 ? OBJECT_PACKAGE + name : name);
            return getBOHelper(boClass.asSubclass(BusinessObject.class));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unknown business object class " + boClassName, e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Not a business object class: " + boClassName, e);
        }
    }
}
