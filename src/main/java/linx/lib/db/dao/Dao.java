package linx.lib.db.dao;

import java.util.List;

/**
 * Basic operations of a data access object over one local table. Every DAO works over the single
 * connection opened by DatabaseManager.
 *
 * @param <T> row model stored by the DAO
 */
public interface Dao<T> {

	/**
	 * Returns the id of the new row, or -1 when SQLite rejects it.
	 */
	long insert(T object);

	void update(T object);

	void delete(T object);

	/**
	 * Returns null when no row has this id.
	 */
	T get(long objectId);

	List<T> getAll();
}
