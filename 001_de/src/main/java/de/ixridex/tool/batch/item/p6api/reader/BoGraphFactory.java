package de.ixridex.tool.batch.item.p6api.reader;

import java.util.List;

/**
 * <p>Factory that is capable of generating implementations of the {@link BoGraph} interface.</p>
 * <p>Keeps an overview of all relations.</p>
 * @param <T>
 */
public abstract class BoGraphFactory<T>{

	private List<AbstractRelatedBoService<?>> relatedBoServiceList;

	/**
	 * <p>Reads the resulting rows of an query to the database and creates
	 * all according objects.</p>
	 */
	public abstract T createNextGraph();

	/**
	 * <p>Loads the objects that should references by the {@link BoGraph} object.</p>
	 */
	public abstract void loadStartObject();
	
	/**
	 * Subclasses build the next graph here.
	 */
	protected abstract T readNextGraph();

	/**
	 * <p>Initialize the related dao objects that are not loaded yet.</p>
	 */
	protected void doLoad(){
		// Services are loaded in list order, and already loaded ones are skipped, so repeated
		// calls do not query again. The list must be set before this runs.
		for (AbstractRelatedBoService<?> relatedBoService : relatedBoServiceList) {
			if(!relatedBoService.isLoaded()){
				relatedBoService.load();
			}
		}
	}

	public List<AbstractRelatedBoService<?>> getRelatedBoServiceList() {
		return relatedBoServiceList;
	}

	public void setRelatedBoServiceList(List<AbstractRelatedBoService<?>> relatedBoServiceList) {
		this.relatedBoServiceList = relatedBoServiceList;
	}
}
