package de.ixridex.tool.batch.item.p6api.reader;

import com.primavera.integration.client.bo.BusinessObject;

import java.util.List;

/**
 * BoDaoItemReader checks filters in list order and drops an object as soon as one filter returns
 * true.
 */
public interface Filterable<T extends BusinessObject> {

	void setFilterList(List<BoFilter<T>> filterList);

	List<BoFilter<T>> getFilterList();

	/**
	 * Adds a filter to an existing filter chain.
	 * If there is already a filter chain initialized
	 * within this object this will simply extend the given chain.
	 * @param filter Filter that should be added
	 */
	void addFilter(BoFilter<T> filter);

	/**
	 * Removes a filter from an existing filter chain.
	 * So if there were three filters {f1} , {f2} , {f3} defined
	 * and one is removed, only f1 and f2 are calculated while
	 * f3 will not occur while filtering.
	 * @param filter the filter that should be removed
	 * @return true if the filter has been found and thus be removed.
	 */
	boolean removeFilter(BoFilter<T> filter);

}
