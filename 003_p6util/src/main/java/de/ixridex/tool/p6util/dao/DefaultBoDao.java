/*
 * Concrete DAO; its class constructor fetches the matching BOHelper directly, while the
 * no-argument form needs setBoHelper before loading.
 */
package de.ixridex.tool.p6util.dao;

import com.primavera.integration.client.bo.BusinessObject;

public class DefaultBoDao<T extends BusinessObject> extends AbstractBoDao<T> {

	public DefaultBoDao() {

	}

	public DefaultBoDao(Class<T> boObjectType) {
		BoHelperFactoryBean boHelperFactory = new BoHelperFactoryBean();
		this.setBoHelper(boHelperFactory.getObject(boObjectType));
	}	
}
