/*
 * Presents the entries of a Spring Batch ExecutionContext as ConditionParameters. The constructor
 * copies every key and value into a private MapConditionParameters, and each interface method
 * delegates to that copy. Entries put into the context after construction are therefore not
 * visible here.
 */
package de.ixridex.tool.batch.dao.namedparam;

import de.ixridex.tool.p6util.dao.namedparam.ConditionParameters;
import de.ixridex.tool.p6util.dao.namedparam.MapConditionParameters;

import java.util.Map;

import org.springframework.batch.item.ExecutionContext;

public class ExecutionContextConditionParameters implements ConditionParameters {

	private final MapConditionParameters	delegate	= new MapConditionParameters();

	/**
	 * Create an instance of {@link ExecutionContextConditionParameters} with given execution-context.
	 * 
	 * @param executionContext
	 */
	public ExecutionContextConditionParameters(ExecutionContext executionContext) {
		// The copy is taken once, and the context object itself is not kept.
		for (Map.Entry<String, Object> entry : executionContext.entrySet()) {
			delegate.addValue(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public boolean hasValue(String paramName) {
		return delegate.hasValue(paramName);
	}

	@Override
	public Object getValue(String paramName) {
		return delegate.getValue(paramName);
	}

	@Override
	public void setWrappedContainer(Object container) {
		delegate.setWrappedContainer(container);
	}

	@Override
	public Object getWrappedContainer() {
		return delegate.getWrappedContainer();
	}

}
