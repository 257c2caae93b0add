package de.ixridex.common.mapper;

import java.util.Map;

/**
 * Identifies one object by a map of identifying attributes.
 *
 * @param <T> the type of the identified object
 */
public interface Identifying<T>
{
    /**
     * @param identifyingAttributes the attributes that identify the object
     * @return the identified object or null if none matches
     */
    T identify(Map<String, Object> identifyingAttributes);
}
