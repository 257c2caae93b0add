/*
 * Builds the DAOs, query providers and plain loads that the relation, hierarchy and service tests
 * share.
 */
package de.ixridex.tool.p6util.dao.relation;

import com.primavera.integration.client.bo.BusinessObject;

import de.ixridex.tool.p6util.connection.P6SessionFactory;
import de.ixridex.tool.p6util.dao.BoDao;
import de.ixridex.tool.p6util.dao.BoResultSet;
import de.ixridex.tool.p6util.dao.DefaultBoDao;
import de.ixridex.tool.p6util.dao.DefaultP6QueryProvider;
import de.ixridex.tool.p6util.dao.P6QueryProvider;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

/**
 * Wires DAOs as a caller's Spring configuration does: a DefaultBoDao bean naming a prototype
 * result set bean that holds the relation comparator.
 */
public final class RelatedDaos {

    private RelatedDaos() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends BusinessObject> BoDao<T> dao(P6SessionFactory sessionFactory, Class<T> type,
	    Class<?> resultSetType, RelationComparator comparator) {
	// Each call gets its own bean factory, so DAOs from different calls share no beans.
	DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
	// In Spring, prototype scope creates a new result set instance each time the bean is fetched
	// by name, so loads do not share one position. The comparator is set as a property of that
	// instance.
	beans.registerBeanDefinition("resultSet", BeanDefinitionBuilder.genericBeanDefinition(resultSetType)
		.setScope(BeanDefinition.SCOPE_PROTOTYPE).addPropertyValue("comparator", comparator).getBeanDefinition());
	// The bean gets the type as its constructor argument, and prototypeResultSetBeanName names the
	// result set bean registered above.
	beans.registerBeanDefinition("dao", BeanDefinitionBuilder.genericBeanDefinition(DefaultBoDao.class)
		.addConstructorArgValue(type).addPropertyValue("sessionFactory", sessionFactory)
		.addPropertyValue("prototypeResultSetBeanName", "resultSet").getBeanDefinition());
	return beans.getBean("dao", BoDao.class);
    }

    /** A query of all main fields. */
    public static P6QueryProvider query(String where, String orderBy) {
	// Only the where pattern and the order clause are set, and the select fields are left at their
	// default.
	DefaultP6QueryProvider query = new DefaultP6QueryProvider();
	query.setWhereClausePattern(where);
	query.setOrderByClause(orderBy);
	return query;
    }

    /** Loads into a plain result set. */
    public static <T extends BusinessObject> BoResultSet<T> load(P6SessionFactory sessionFactory, Class<T> type,
	    String where, String orderBy) {
	// No result set bean name is set, so load returns the DAO's own result set.
	DefaultBoDao<T> dao = new DefaultBoDao<T>(type);
	dao.setSessionFactory(sessionFactory);
	return dao.load(query(where, orderBy));
    }
}
