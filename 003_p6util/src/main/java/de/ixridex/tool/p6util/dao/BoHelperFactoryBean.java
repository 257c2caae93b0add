/*
 * Spring factory bean that yields a BOHelper from the Primavera BOHelperMap for a business object
 * type given either as a class or as a class name. getObject prefers the class when both are set
 * and throws IllegalStateException when neither is. isSingleton returns false, so the container
 * calls getObject for each lookup instead of caching one helper. The typed getObject overloads can
 * also be called directly without a container, as DefaultBoDao does.
 */
package de.ixridex.tool.p6util.dao;

import com.primavera.integration.client.bo.BOHelper;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.helper.BOHelperMap;

import org.springframework.beans.factory.FactoryBean;

public class BoHelperFactoryBean implements FactoryBean {

	private Class<? extends BusinessObject> boClassType;
	private String boClassName;

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.beans.factory.FactoryBean#getObject()
     */
	@Override
	@SuppressWarnings("unchecked")
	public BOHelper<? extends BusinessObject> getObject() {
		if (null != this.boClassType) {
			return this.getObject(this.boClassType);
		} else if (null != this.boClassName) {
			return this.getObject(this.boClassName);
		}

		throw new IllegalStateException(
				"The type of the BusinessObject has to be set by class type or class name.");
	}

    public <T extends BusinessObject> BOHelper<T> getObject(Class<T> objectType) {
		return BOHelperMap.getBOHelper(objectType);
	}

	public BOHelper<? extends BusinessObject> getObject(String className) {
		return BOHelperMap.getBOHelper(className);
	}

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.beans.factory.FactoryBean#getObjectType()
     */
	@SuppressWarnings("unchecked")
	public Class<BOHelper> getObjectType() {
		// Reports the raw BOHelper class, since the element type depends on the configured
		// business object.
		return BOHelper.class;
	}

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.beans.factory.FactoryBean#isSingleton()
     */
    public boolean isSingleton() {
        return false;
    }


	public <T extends BusinessObject> void setBoType(Class<T> boType) {
		this.boClassType = boType;
    }

	public Class<? extends BusinessObject> getBoType() {
		return this.boClassType;
	}

    public void setBoClassName(String boClassName) {
		this.boClassName = boClassName;
	}

	public String getBoClassName() {
		return this.boClassName;
	}
}
