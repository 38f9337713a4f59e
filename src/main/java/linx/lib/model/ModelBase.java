package linx.lib.model;

/**
 * Base of the models stored in the local database: holds the row id (_id). A model that was never
 * stored keeps id 0.
 */
public class ModelBase {

	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
