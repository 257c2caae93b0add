/*
 * Loads one kind of related business object through an injected BoDao and hands the result set to
 * an injected BoBucketFiller, which places the objects into a BoGraph. Callers must call load
 * before fillGraph. BoGraphFactory.doLoad calls load for each service whose isLoaded is still
 * false, so a service that is already loaded is not loaded again there.
 */
package de.ixridex.tool.batch.item.p6api.reader;

import com.primavera.integration.client.bo.BusinessObject;

import de.ixridex.tool.p6util.dao.BoDao;
import de.ixridex.tool.p6util.dao.BoResultSet;
import de.ixridex.tool.p6util.dao.P6QueryProvider;
import de.ixridex.tool.p6util.dao.bograph.BoGraph;
import de.ixridex.tool.p6util.dao.namedparam.ConditionParameters;

import org.apache.log4j.Logger;

public class AbstractRelatedBoService<T extends BusinessObject> {
	
	private static final Logger LOG = Logger.getLogger(AbstractRelatedBoService.class);
	private BoDao<T> boDao;
	/**
	 * Null until load or setBoResultSet supplies one; isLoaded relies on that.
	 */
	private BoResultSet<T> boResultSet;
	private ConditionParameters conditionParameters;
	private P6QueryProvider p6QueryProvider;
	private BoBucketFiller<T> bucketFiller;

	//Type of the related Bos
	private Class<T> relatedType;

	public void load() {
		LOG.info("Load BusinessObjects for type " + getType());
		// Uses the injected query provider and condition parameters.
		boResultSet = boDao.load(p6QueryProvider, conditionParameters);
	}
	
	/**
	 * Any non-null result set counts, including one set directly through setBoResultSet, which
	 * makes doLoad skip load.
	 */
	public boolean isLoaded(){
		return null != boResultSet;
	}

	/**
	 * Passes the current result set as it is, so before load the filler receives null.
	 */
	public void fillGraph(BoGraph<T> boGraph){
		bucketFiller.fillBucket(boGraph, boResultSet);
	}

	public Class<?> getType() {
		// The injected type of the related objects.
		return relatedType;
	}

	public BoDao<T> getBoDao() {
		return boDao;
	}

	public void setBoDao(BoDao<T> boDao) {
		this.boDao = boDao;
	}

	public BoResultSet<T> getBoResultSet() {
		return boResultSet;
	}

	public void setBoResultSet(BoResultSet<T> boResultSet) {
		this.boResultSet = boResultSet;
	}

	public ConditionParameters getConditionParameters() {
		return conditionParameters;
	}

	public void setConditionParameters(ConditionParameters conditionParameters) {
		this.conditionParameters = conditionParameters;
	}

	public P6QueryProvider getP6QueryProvider() {
		return p6QueryProvider;
	}

	public void setP6QueryProvider(P6QueryProvider p6QueryProvider) {
		this.p6QueryProvider = p6QueryProvider;
	}

	public BoBucketFiller<T> getBucketFiller() {
		return bucketFiller;
	}

	public void setBucketFiller(BoBucketFiller<T> bucketFiller) {
		this.bucketFiller = bucketFiller;
	}

	public Class<T> getRelatedType() {
		return relatedType;
	}

	public void setRelatedType(Class<T> relatedType) {
		this.relatedType = relatedType;
	}

}
