/*
 * Holds parameters in a map. When a List value grows beyond the page size, it splits the
 * parameters into pages, so that a where clause with a long value list can run in several chunks.
 * addValue records at most one oversized list together with its page count. retrieveSubset then
 * builds a new instance for each page, holding that list's slice and every other value as it is.
 * The page size must be set before lists are added, because the size check happens at add time.
 */
package de.ixridex.tool.p6util.dao.namedparam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

/**
 * If this class exposes a List of more than {@link #getMaxPageSize()} elements, the List is paginated, which means that the list is to be
 * used for multiple pages (chunks), managed by the size of the paginated List.
 * 
 */
public class MapConditionParameters implements ConditionParameters, PageableParameters {

	private static final Logger LOG = Logger.getLogger(MapConditionParameters.class);

	/**
	 * Lists of up to this many elements stay whole; longer lists trigger pagination.
	 */
	private static final int DEFAULT_MAX_PAGE_SIZE = 100;

	/**
	 * The map given to the constructor is used directly, not copied, so changes show in both the
	 * caller's map and this object.
	 */
	private final Map<String, Object> parameters;

	private int maxPageSize = DEFAULT_MAX_PAGE_SIZE;

	private boolean isPaginated = false;

	private String paginatedParameterName = "";

	/**
	 * Stays 1 while unpaginated, so retrieveSubset(0) passes the range check and then fails on the
	 * pagination check.
	 */
	private int pageCount = 1;

	public MapConditionParameters() {
		this(new HashMap<String, Object>());
	}

	public MapConditionParameters(Map<String, Object> values) {
		this.parameters = values;
	}

	@Override
	public boolean hasValue(String paramName) {
		return this.parameters.containsKey(paramName);
	}

	@Override
	public Object getValue(String paramName) {
		if (!this.hasValue(paramName)) {
			throw new IllegalArgumentException("No value registered for key " + paramName);
		}
		return this.parameters.get(paramName);
	}

	@Override
	public Map<String, Object> getWrappedContainer() {
		return this.parameters;
	}

	@Override
	public void setWrappedContainer(Object container) {
		// Always throws: the map is final and can't be swapped, which keeps it in step with the
		// pagination fields.
		throw new IllegalStateException("Internal Map of ConditionParameters can not be reset.");
	}

	public MapConditionParameters addValue(String paramName, Object value) {
		// Pagination is registered before the put, so a rejected second oversized list leaves the
		// map unchanged.
		if (isListTooLarge(value)) {
			registerPaginationFor(paramName, (List<?>) value);
		}
		this.parameters.put(paramName, value);

		return this;
	}

	protected boolean isListTooLarge(Object value) {
		// Strictly greater: with the default size 100, a 100-element list is not paginated, but a
		// 101-element list is.
		return value instanceof List<?> && ((List<?>) value).size() > getMaxPageSize();
	}

	protected void registerPaginationFor(String paramName, List<?> value) {
		// Only one list may be split, because a single page count and parameter name are kept.
		if (isPaginated()) {
			throw new IllegalArgumentException(new StringBuilder()
					.append("The MapConditionParameters already contains a list, which has more than ")
					.append(getMaxPageSize()).append(" elements, with name ")
					.append(getPaginatedParameterName()).append(". Only one such ")
					.append("list is allowed. Parameter ").append(paramName)
					.append(" could not be added to ")
					.append("ConditionParameters.").toString());
		}
		if(LOG.isDebugEnabled()) {LOG.debug("Parameter " + paramName + " is set as list with more than "
				+ getMaxPageSize() + " values. Therefore pagination is registered.");}

		this.setPaginated(true);
		this.setPaginatedParameterName(paramName);
		this.setPageCount(calculatePageCount(value.size()));
	}

	protected int calculatePageCount(int listSize) {
		// Rounds up so the last page takes the remainder: 250 elements at size 100 give ceil(2.5)
		// = 3 pages.
		return (int) Math.ceil((double) listSize / getMaxPageSize());
	}

	public MapConditionParameters addDateValue(String paramName, String value, String format) {
		// A fresh SimpleDateFormat per call; an invalid pattern throws IllegalArgumentException
		// from the constructor. Date values skip the list size check.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			Date dateValue = sdf.parse(value);
			this.parameters.put(paramName, dateValue);

		} catch (ParseException e) {
			String message = "Das uebergebene Datum " + value + " + kann nicht mit dem Format " + format + " geparst werden.";
			LOG.error(message);
			throw new IllegalArgumentException(message, e);
		}

		return this;
	}

	public Map<String, Object> getValues() {
		// A read-only view over the live map, so later adds are visible through it.
		return Collections.unmodifiableMap(this.parameters);
	}

	public void addValues(Map<String, ? extends Object> parameters) {
		// Each entry goes through addValue, so an oversized list registers pagination. A second
		// oversized list throws partway, and entries added before it stay in the map, in whatever
		// order the source map iterates.
		for (Map.Entry<String, ? extends Object> entry : parameters.entrySet()) {
			addValue(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public MapConditionParameters retrieveSubset(int pageNumber) {
		// Pages are numbered from 0 to getPageCount() - 1.
		if (pageNumber >= this.getPageCount()) {
			throw new NoSuchElementException("There is no subset for page " + pageNumber + ". "
					+ "Only " + getPageCount() + " pages are available.");
		}
		if (!this.isPaginated()) {
			throw new IllegalStateException("The ConditionParameters is not paginated. There"
					+ " are no subsets to retrieve.");
		}
		// The subset takes this instance's page size, so a page and the lists that were not
		// oversized here stay unpaginated. Every entry passes through its addValue again.
		MapConditionParameters subset = new MapConditionParameters();
		subset.setMaxPageSize(getMaxPageSize());
		for (Map.Entry<String, Object> entry : this.parameters.entrySet()) {
			if (this.paginatedParameterName.equals(entry.getKey())) {
				List<?> paginatedParamter = (List<?>) entry.getValue();
				// The slice has at most maxPageSize elements, so addValue on the subset does not
				// paginate it again.
				subset.addValue(entry.getKey(), copyPageOfList(pageNumber, paginatedParamter));
			} else {
				subset.addValue(entry.getKey(), entry.getValue());
			}
		}

		return subset;
	}

	private List<Object> copyPageOfList(int pageNumber, List<?> paginatedParamter) {
		// Page 2 of a 250-element list at size 100 copies indices 200 to 249, and the min keeps
		// the last page from running past the end. Copying into a new ArrayList detaches the page
		// from the source list, which a plain subList view would not do.
		return new ArrayList<>(paginatedParamter.subList(pageNumber * getMaxPageSize(),
				Math.min(((pageNumber + 1) * getMaxPageSize()), paginatedParamter.size())));
	}

	@Override
	public int getMaxPageSize() {
		return maxPageSize;
	}

	public void setMaxPageSize(int maxPageSize) {
		// Affects only lists added afterwards; a page count already registered is not
		// recalculated.
		this.maxPageSize = maxPageSize;
	}

	@Override
	public boolean isPaginated() {
		return isPaginated;
	}

	public void setPaginated(boolean isPaginated) {
		this.isPaginated = isPaginated;
	}

	public String getPaginatedParameterName() {
		return paginatedParameterName;
	}

	public void setPaginatedParameterName(String paginatedParameterName) {
		this.paginatedParameterName = paginatedParameterName;
	}

	@Override
	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

}
