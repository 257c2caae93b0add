/*
 * Loads coded objects from labels of the form type#value, running one single-object query per
 * label. loadByName(labels) splits each label on the separator and rejects any label that does not
 * give exactly two parts. It then binds the parts as the type and name parameters and collects
 * what loadOne returns, dropping labels with no match. The inherited loadByName(names, type) still
 * runs one list query through the typed provider.
 */
package de.ixridex.tool.p6util.services;

import com.primavera.integration.client.bo.BusinessObject;

import de.ixridex.tool.p6util.dao.BoDao;
import de.ixridex.tool.p6util.dao.P6QueryProvider;
import de.ixridex.tool.p6util.dao.namedparam.ConditionParameters;
import de.ixridex.tool.p6util.dao.namedparam.MapConditionParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

/**
 * Provides base logic for loading of {@link BusinessObject}-Instances based on a
 * compound identifying name between a <code>type</code> and a <code>value</code>.
 *
 * @see BoDao
 * @see ConditionParameters
 * @see P6QueryProvider
 *
 * @param <T>
 *            Implementation of {@link BusinessObject}
 */
public abstract class AbstractTypedDictionaryService<T extends BusinessObject> extends AbstractDictionaryService<T> {

    /**
     * String.split treats this as a regular expression; '#' has no special meaning there, so
     * labels split on the literal character.
     */
    public static final String TYPE_VALUE_SEPARATOR = "#";
    public static final Logger LOG = Logger.getLogger(AbstractTypedDictionaryService.class);

    @Override
    protected abstract void setDefaultBoDao();

    @Override
    protected abstract void setDefaultP6QueryProviderWithType();

    @Override
    protected abstract void setDefaultP6QueryProvider();

    @Override
    public List<T> loadByName(final List<String> compoundLabels) {

        final int expectedLabelComponentsCount = 2;

        final BoDao<T> boDao = getBoDao();
        final P6QueryProvider queryProvider = getP6QueryProvider();

        final List<T> loadedObjects = new ArrayList<T>();

        // A null list or null label throws NullPointerException. A label that fails validation
        // throws after earlier labels were already queried, so nothing is returned.
        for (final String compoundLabel : compoundLabels) {
            // Example: 'Phase#Design' gives [Phase, Design]. 'Phase#' gives [Phase] because split
            // drops trailing empty strings, and 'A#B#C' gives three parts; both are rejected
            // below.
            final String[] labelComponents = splitCompoundLabel(compoundLabel);

            validateCompoundLabelComponents(compoundLabel, labelComponents, expectedLabelComponentsCount);

            // typename/type/codetypename as first component
            // code/value/codevalue as second component
            final T loadedObject = loadTypedBoDao(boDao, queryProvider, labelComponents[0], labelComponents[1]);

            // Skip null values
            if (null != loadedObject) {
                // Results follow the order of the labels; a duplicate label adds its match once
                // per occurrence.
                loadedObjects.add(loadedObject);
            }
        }

        return loadedObjects;
    }

    private String[] splitCompoundLabel(final String compoundLabel) {
        return compoundLabel.split(TYPE_VALUE_SEPARATOR);
    }

    private void validateCompoundLabelComponents(final String originalCompoundLabel,
            final String[] compoundLabelComponents,
            final int expectedCount) {

        if (compoundLabelComponents.length != expectedCount) {
            throw new IllegalArgumentException("CompoundLabel expected " + expectedCount + " components, " +
                    "but actually was value: " + originalCompoundLabel);
        }
    }

    private T loadTypedBoDao(final BoDao<T> boDao,
            final P6QueryProvider queryProvider,
            final String codeType,
            final String codeValue) {

        // Arguments go value first, then type, matching the private overload below rather than the
        // inherited createConditionParameters(names, type).
        final ConditionParameters parameters = createConditionParameters(codeValue, codeType);

        T object = null;
        try {
            object = boDao.loadOne(queryProvider, parameters);
        } catch (final NoSuchElementException nsee) {
            // Missing element yields null and is skipped by the caller
        }

        return object;
    }

    /**
     * Overloads the inherited method rather than overriding it, and binds the singular name that
     * the plain provider's clause in the code subclasses uses.
     */
    private ConditionParameters createConditionParameters(final String codeValue, final String codeType) {
        final MapConditionParameters parameters = new MapConditionParameters();

        // Always required
        parameters.addValue("name", codeValue);
        parameters.addValue("type", codeType);

        return parameters;
    }
}
