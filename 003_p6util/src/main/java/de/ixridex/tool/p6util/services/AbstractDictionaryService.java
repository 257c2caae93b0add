/*
 * Loads P6 business objects whose names are in a given list, optionally narrowed by a type,
 * through a BoDao and one of two query providers. Spring calls afterPropertiesSet once all
 * properties are injected. setDefaults then asks the subclass hooks to build whichever of the DAO
 * and the two providers were not injected, and the assertions reject a setup still missing any of
 * them. Each loadByName overload picks a provider, builds named parameters in
 * createConditionParameters and drains the DAO's result set into a new list.
 */
package de.ixridex.tool.p6util.services;

import com.primavera.integration.client.bo.BusinessObject;

import de.ixridex.tool.p6util.connection.P6SessionFactory;
import de.ixridex.tool.p6util.dao.BoDao;
import de.ixridex.tool.p6util.dao.BoResultSet;
import de.ixridex.tool.p6util.dao.P6QueryProvider;
import de.ixridex.tool.p6util.dao.namedparam.ConditionParameters;
import de.ixridex.tool.p6util.dao.namedparam.MapConditionParameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * T is the P6 business object class being loaded; subclasses fix it through the DAO and providers
 * they create in the three setDefault hooks.
 */
public abstract class AbstractDictionaryService<T extends BusinessObject> implements DictionaryService<T>,
        InitializingBean {

    private static final Logger LOG = Logger.getLogger(AbstractDictionaryService.class);

    /**
     * Runs every query; when it is left null, setDefaultBoDao creates it during
     * afterPropertiesSet.
     */
    private BoDao<T> boDao;
    /**
     * Query for loadByName(names, type), which binds both the names and the type parameters.
     */
    private P6QueryProvider p6QueryProviderWithType;
    /**
     * Query for loadByName(names), which binds only the names parameter.
     */
    private P6QueryProvider p6QueryProvider;
    private P6SessionFactory sessionFactory;
    private String sessionName;

    @Override
    public List<T> loadByName(final List<String> names, final String type) {

        // Example: names [A, B] with type T become the parameters names=[A, B] and type=T, which
        // the typed provider evaluates in a single query.
        final P6QueryProvider queryProvider = getP6QueryProviderWithType();
        final ConditionParameters parameters = createConditionParameters(names, type);

        return resultSetToList(getBoDao().load(queryProvider, parameters));
    }

    @Override
    public List<T> loadByName(final List<String> names) {

        final P6QueryProvider queryProvider = getP6QueryProvider();
        // A null type leaves the type parameter out, so only names is bound.
        final ConditionParameters parameters = createConditionParameters(names, null);

        final BoResultSet<T> resultSet = getBoDao().load(queryProvider, parameters);

        return resultSetToList(resultSet);
    }

    protected List<T> resultSetToList(final BoResultSet<T> resultSet) {

        final List<T> resultAsList = new ArrayList<T>();

        // Drains the result set until hasNext is false; an empty result yields an empty list,
        // never null.
        while (resultSet.hasNext()) {
            resultAsList.add(resultSet.next());
        }

        return resultAsList;
    }

    @Override
    public void afterPropertiesSet() throws Exception {

        /*
         * Allow incomplete setup via implicit default-initialisation
         * via specific subclasses
         */
        setDefaults();

        // Validate manually
        Assert.notNull(getBoDao());
        // Spring's Assert.notNull throws IllegalArgumentException, which fails bean creation if a
        // subclass hook left any collaborator null.
        Assert.notNull(getP6QueryProviderWithType());
        Assert.notNull(getP6QueryProvider());
    }

    protected void setDefaults() {

        if (null == getBoDao()) {
            // The default BoDao needs the session factory, so it must be set before Spring
            // initialisation when no BoDao is injected. The factory and session name are passed in
            // once here, so later setter calls do not reach this DAO.
            Assert.notNull(getSessionFactory());
            // The hook must call setBoDao, because getBoDao is dereferenced on the very next line.
            setDefaultBoDao();
            // defaultString turns a null session name into an empty string before it reaches the
            // DAO.
            getBoDao().setSessionName(StringUtils.defaultString(getSessionName()));
            LOG.trace("Using Default-BoDao provided by specific implementation.");
        }

        // Each provider is defaulted independently, so injecting one and leaving the other null is
        // allowed.
        if (null == getP6QueryProviderWithType()) {
            setDefaultP6QueryProviderWithType();
            LOG.trace("Using Default-P6QueryProviderWithType provided by specific implementation.");
        }

        if (null == getP6QueryProvider()) {
            setDefaultP6QueryProvider();
            LOG.trace("Using Default-P6QueryProvider provided by specific implementation.");
        }
    }

    protected abstract void setDefaultBoDao();

    protected abstract void setDefaultP6QueryProviderWithType();

    protected abstract void setDefaultP6QueryProvider();

    /**
     * Parameters are keyed by name: names is always added, type only when it is non-null; for
     * example (names [A], null) binds only names=[A].
     */
    protected ConditionParameters createConditionParameters(final List<String> names, final String type) {

        final MapConditionParameters parameters = new MapConditionParameters();

        // Always required
        parameters.addValue("names", names);

        // May be null for not typed DictionaryService-implementations
        if (null != type) {
            parameters.addValue("type", type);
        }

        return parameters;
    }

    public BoDao<T> getBoDao() {
        return boDao;
    }

    public void setBoDao(final BoDao<T> boDao) {
        this.boDao = boDao;
    }

    public P6QueryProvider getP6QueryProviderWithType() {
        return p6QueryProviderWithType;
    }

    public void setP6QueryProviderWithType(final P6QueryProvider p6QueryProviderWithType) {
        this.p6QueryProviderWithType = p6QueryProviderWithType;
    }

    public P6QueryProvider getP6QueryProvider() {
        return p6QueryProvider;
    }

    public void setP6QueryProvider(final P6QueryProvider p6QueryProvider) {
        this.p6QueryProvider = p6QueryProvider;
    }

    public P6SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    @Override
    public void setSessionFactory(final P6SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public String getSessionName() {
        return sessionName;
    }

    @Override
    public void setSessionName(final String sessionName) {
        this.sessionName = sessionName;
    }
}
