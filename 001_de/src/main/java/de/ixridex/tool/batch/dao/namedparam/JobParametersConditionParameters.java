/*
 * Presents Spring Batch JobParameters as ConditionParameters. The constructor copies each
 * parameter into a MapConditionParameters under its own name, and every interface method delegates
 * to that map. The JobParameters object itself is not kept, so only the values present at
 * construction can be looked up.
 */
package de.ixridex.tool.batch.dao.namedparam;

import de.ixridex.tool.p6util.dao.namedparam.ConditionParameters;
import de.ixridex.tool.p6util.dao.namedparam.MapConditionParameters;

import java.util.Map;

import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;

public class JobParametersConditionParameters implements ConditionParameters {

	private final MapConditionParameters jobParametersAsMap = new MapConditionParameters();

	/**
	 * Create an instance of {@link JobParametersConditionParameters} with given job-parameters.
	 * 
	 * @param jobParameters
	 */
	public JobParametersConditionParameters(JobParameters jobParameters) {
		for (Map.Entry<String, JobParameter> entry : jobParameters.getParameters().entrySet()) {
			// getValue() unwraps the typed JobParameter, so a lookup returns the raw value, such
			// as a String, Long, Date or Double, rather than the wrapper.
			jobParametersAsMap.addValue(entry.getKey(), entry.getValue().getValue());
		}
	}

	/**
	 * @see de.ixridex.tool.p6util.dao.namedparam.MapConditionParameters#hasValue(java.lang.String)
	 */
	@Override
	public boolean hasValue(String paramName) {
		return jobParametersAsMap.hasValue(paramName);
	}

	/**
	 * @see de.ixridex.tool.p6util.dao.namedparam.MapConditionParameters#getValue(java.lang.String)
	 */
	@Override
	public Object getValue(String paramName) {
		return jobParametersAsMap.getValue(paramName);
	}

	/**
	 * @see de.ixridex.tool.p6util.dao.namedparam.MapConditionParameters#setWrappedContainer(java.lang.Object)
	 */
	@Override
	public void setWrappedContainer(Object container) {
		jobParametersAsMap.setWrappedContainer(container);
	}

	/**
	 * @see de.ixridex.tool.p6util.dao.namedparam.MapConditionParameters#getWrappedContainer()
	 */
	@Override
	public Object getWrappedContainer() {
		return jobParametersAsMap.getWrappedContainer();
	}
}
