/*
 * Combines several ConditionParameters into one by searching the delegates in list order. The
 * first delegate that has a name supplies its value, so earlier delegates shadow later ones that
 * hold the same name.
 */
package de.ixridex.tool.p6util.dao.namedparam;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Not serializable: The delegated {@link ConditionParameters} might not be serializable.
 * 
 */
public class CompositeConditionParameters implements ConditionParameters {

	private static final Logger LOG = Logger.getLogger(CompositeConditionParameters.class);

	/**
	 * Package-visible and mutable; setDelegates swaps in the caller's list object itself rather
	 * than a copy.
	 */
	List<ConditionParameters> delegates = new ArrayList<ConditionParameters>();

	@Override
	public boolean hasValue(String paramName) {
		for (ConditionParameters delegate : delegates) {
			if (delegate.hasValue(paramName)) {
				return true;
			}
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("The delegated ConditionParameters don't contain the parameter with key [%s]", paramName));
		}
		return false;
	}

	@Override
	public Object getValue(String paramName) {
		for (ConditionParameters delegate : delegates) {
			if (delegate.hasValue(paramName)) {
				return delegate.getValue(paramName);
			}
		}
		// Reached only when no delegate has the name, matching the exception each single source
		// throws.
		throw new IllegalArgumentException(String.format("No value registered for key %s.", paramName));
	}

	public List<ConditionParameters> getDelegates() {
		return delegates;
	}

	public void setDelegates(List<ConditionParameters> delegates) {
		this.delegates = delegates;
	}
	
	@Override
	public List<ConditionParameters> getWrappedContainer() {
		return this.getDelegates();
	}

	@Override
	public void setWrappedContainer(Object container) {
		// Unchecked cast: a non-List fails here with ClassCastException, but a List of other
		// element types fails only when a delegate is used.
		this.setDelegates((List<ConditionParameters>) container);
	}

}
