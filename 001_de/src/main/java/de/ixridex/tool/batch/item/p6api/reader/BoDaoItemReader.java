/*
 * Spring Batch reader that queries business objects through an injected BoDao on the first read,
 * then returns them one per read, skipping any that a registered BoFilter rejects. The result set
 * is kept after loading, so later reads continue it instead of querying again. Once it is
 * exhausted, every read returns null, which ends the input. Filters can be set as a whole list or
 * added and removed one at a time.
 */
package de.ixridex.tool.batch.item.p6api.reader;

import com.primavera.integration.client.bo.BusinessObject;
import com.primavera.integration.client.bo.BusinessObjectException;

import de.ixridex.tool.p6util.dao.BoDao;
import de.ixridex.tool.p6util.dao.BoResultSet;
import de.ixridex.tool.p6util.dao.P6QueryProvider;
import de.ixridex.tool.p6util.dao.namedparam.ConditionParameters;

import java.util.ArrayList;
import java.util.List;

import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.NonTransientResourceException;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;
import org.springframework.util.Assert;

public class BoDaoItemReader<T extends BusinessObject> implements ItemReader<T>, Filterable<T> {

	private BoDao<T> boDao;
	private BoResultSet<T> boResultSet;
	private P6QueryProvider queryProvider;
	private ConditionParameters conditionParameter;
	private List<BoFilter<T>> filterList;

	@Override
	public T read() throws Exception, UnexpectedInputException, ParseException, NonTransientResourceException {
		// On the first read, the query provider and condition parameters must already be injected,
		// otherwise Spring's Assert throws IllegalArgumentException.
		if (null == boResultSet) {
			Assert.notNull(queryProvider, "No P6QueryProvider injected");
			Assert.notNull(conditionParameter, "No ConditionParameters injected");
			boResultSet = boDao.load(queryProvider, conditionParameter);
		}
		T object = internalRead();
		// The loop stops at the end of the data because shouldBeFiltered returns false for null.
		while (shouldBeFiltered(object)) {
			object = internalRead();
		}
		return object;
	}

	private boolean shouldBeFiltered(T object) throws BusinessObjectException {
		if (null == object) {
			return false;
		}
		if (null == filterList || filterList.isEmpty()) {
			return false;
		}
		// The first filter that returns true decides: with filters A (false) and B (true), the
		// object is skipped and any filters after B are not asked.
		for (BoFilter<T> filter : filterList) {
			if (filter.filterBo(object)) {
				return true;
			}
		}
		return false;
	}

	private T internalRead() {
		if (boResultSet.hasNext()) {
			return boResultSet.next();
		}
		return null;
	}

	public BoDao<T> getBoDao() {
		return boDao;
	}

	public void setBoDao(BoDao<T> boDao) {
		this.boDao = boDao;
	}

	public ConditionParameters getConditionParameter() {
		return conditionParameter;
	}

	public void setConditionParameter(ConditionParameters conditionParameter) {
		this.conditionParameter = conditionParameter;
	}

	public P6QueryProvider getQueryProvider() {
		return queryProvider;
	}

	public void setQueryProvider(P6QueryProvider queryProvider) {
		this.queryProvider = queryProvider;
	}

	@Override
	public void addFilter(BoFilter<T> filter) {
		if (null == filterList) {
			filterList = new ArrayList<>();
		}
		filterList.add(filter);
	}

	@Override
	public void setFilterList(List<BoFilter<T>> filterList) {
		this.filterList = filterList;
	}

	@Override
	public List<BoFilter<T>> getFilterList() {
		return filterList;
	}

	@Override
	public boolean removeFilter(BoFilter<T> filter) {
		if (null == filterList) {
			return false;
		}
		// Returns false when the list is absent or does not contain the filter.
		if (filterList.contains(filter)) {
			return filterList.remove(filter);
		}
		return false;
	}
}
