/*
 * Spring factory bean that hands out the BOHelper that BOHelperMap returns for the configured
 * business-object class. Because isSingleton is false, the container calls getObject on every
 * request, and objectType must be set beforehand.
 */
package de.ixridex.tool.batch.beans.p6api;

import com.primavera.integration.client.bo.BOHelper;
import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.helper.BOHelperMap;

import org.springframework.beans.factory.FactoryBean;

@Deprecated
public class BoHelperFactoryBean<T extends BusinessObject> implements FactoryBean {

    protected Class<T> objectType;

    @Override
    public BOHelper<T> getObject() throws Exception {
        return BOHelperMap.getBOHelper(objectType);
    }

    public Class<T> getObjectType() {
        return objectType;
    }

    public boolean isSingleton() {
        return false;
    }

    public void setObjectType(Class<T> objectType) {
        this.objectType = objectType;
    }
}
