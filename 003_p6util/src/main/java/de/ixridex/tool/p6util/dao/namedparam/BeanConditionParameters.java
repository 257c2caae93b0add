/*
 * Exposes a JavaBean's readable properties as where-clause parameters through a Spring
 * BeanWrapper, so a dotted name such as owner.name resolves as a nested property path. Without a
 * wrapped bean, hasValue reports false and getValue throws.
 */
package de.ixridex.tool.p6util.dao.namedparam;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.NotReadablePropertyException;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * Not serializable: The {@link BeanWrapper} is not serializable. If the input objects to this ConditionParameter
 * implemenation is a Bean it is not serializable.
 * 
 */
public class BeanConditionParameters implements ConditionParameters {

	private static final Logger LOG = Logger.getLogger(BeanConditionParameters.class);

	private BeanWrapper beanWrapper;

	/**
	 * Leaves the wrapper null until setWrappedContainer is called, so getWrappedContainer must not
	 * be used before that.
	 */
	public BeanConditionParameters() {
		;
	}

	public BeanConditionParameters(Object object) {
		this.setWrappedContainer(object);
	}

	@Override
	public boolean hasValue(String paramName) {
		if (null == this.beanWrapper) {
			LOG.warn("There is no bean wrapped for this BeanConditionParameters, so there is no value");
			return false;
		}
		// True only when the property path can be read on the wrapped bean.
		return beanWrapper.isReadableProperty(paramName);
	}

	@Override
	public Object getValue(String paramName) {
		if (null == this.beanWrapper) {
			throw new IllegalArgumentException(String.format("No value registered for key %s. No Bean is wrapped.", paramName));
		}
		try {
			return this.beanWrapper.getPropertyValue(paramName);
		} catch (NotReadablePropertyException e) {
			// Turns Spring's exception into the IllegalArgumentException used for unknown names,
			// keeping only its message and dropping the cause.
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	@Override
	public Object getWrappedContainer() {
		return this.beanWrapper.getWrappedInstance();
	}

	@Override
	public void setWrappedContainer(Object bean) {
		// Builds a new wrapper on each call, so setting a bean replaces the previous one entirely.
		this.beanWrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
	}

}
