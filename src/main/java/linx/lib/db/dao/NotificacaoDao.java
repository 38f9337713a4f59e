/*
 * Maps Notificacao objects to rows of its table through the one SQLiteDatabase given to the
 * constructor, which every method uses and none opens or closes. Writes build ContentValues from
 * the object's getters, while get and the private query turn rows back into objects through
 * buildFromCursor. getAll and getAllByCodigoUsuario differ only in the filter they pass to query,
 * so both come back in the same newest-first order.
 */
package linx.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import linx.lib.model.Notificacao;

/**
 * Reads and writes the Notificacao table over the shared connection. The date is stored in
 * milliseconds since the epoch and the lida flag as 1 or 0.
 */
public class NotificacaoDao implements Dao<Notificacao> {

	private static final String TABLE = "Notificacao";
	private static final String[] COLUMNS = {"_id", "codigo_usuario", "mensagem", "data", "lida"};

	private SQLiteDatabase db;

	public NotificacaoDao(SQLiteDatabase database) {
		this.db = database;
	}

	/**
	 * _id is left to SQLite; the new id is returned, or -1 on failure.
	 */
	@Override
	public long insert(Notificacao object) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("codigo_usuario", object.getCodigoUsuario());
		contentValues.put("mensagem", object.getMensagem());
		// getData must be non-null; a null date throws here, before any row is written.
		contentValues.put("data", object.getData().getTime());
		contentValues.put("lida", object.isLida() ? 1 : 0);

		return this.db.insert(TABLE, null, contentValues);
	}

	@Override
	public void update(Notificacao object) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("codigo_usuario", object.getCodigoUsuario());
		contentValues.put("mensagem", object.getMensagem());
		contentValues.put("data", object.getData().getTime());
		contentValues.put("lida", object.isLida() ? 1 : 0);

		// The row is matched by _id alone, so an id that matches no row changes nothing and raises
		// no error.
		String where = "_id = ?";
		String[] params = {String.valueOf(object.getId())};

		this.db.update(TABLE, contentValues, where, params);
	}

	@Override
	public void delete(Notificacao object) {
		// An id of 0 or less deletes nothing and sends no statement to SQLite.
		if (object.getId() > 0) {
			String where = "_id = ?";
			String[] params = {String.valueOf(object.getId())};

			this.db.delete(TABLE, where, params);
		}
	}

	@Override
	public Notificacao get(long objectId) {
		String selection = "_id = ?";
		String[] selectionArgs = {String.valueOf(objectId)};

		// The limit of 1 stops after the first match; when none matches, moveToFirst is false and
		// null is returned.
		Cursor cursor = this.db.query(TABLE, COLUMNS, selection, selectionArgs, null, null, null, "1");

		Notificacao notificacao = null;
		if (cursor.moveToFirst()) {
			notificacao = buildFromCursor(cursor);
		}

		if (!cursor.isClosed())
			cursor.close();

		return notificacao;
	}

	@Override
	public List<Notificacao> getAll() {
		return query(null, null);
	}

	/**
	 * All notificações of the user, read or not, newest first.
	 */
	public List<Notificacao> getAllByCodigoUsuario(String codigoUsuario) {
		return query("codigo_usuario = ?", new String[]{codigoUsuario});
	}

	/**
	 * Marks every notificação of the user as read.
	 */
	public void updateAllAsRead(String codigoUsuario) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("lida", 1);

		// Rows already read are excluded, so only unread ones are rewritten; the end state is the
		// same as updating all of the user's rows.
		String where = "codigo_usuario = ? and lida = 0";
		String[] params = {codigoUsuario};

		this.db.update(TABLE, contentValues, where, params);
	}

	private List<Notificacao> query(String selection, String[] selectionArgs) {
		List<Notificacao> notificacoes = new ArrayList<>();

		// Ties on the same millisecond fall back to the higher _id, so rows with data 1000 and ids
		// 3 and 5 come back as 5, then 3.
		Cursor cursor = this.db.query(TABLE, COLUMNS, selection, selectionArgs, null, null, "data DESC, _id DESC");

		Notificacao notificacao;
		if (cursor.moveToFirst()) {
			do {
				notificacao = buildFromCursor(cursor);
				if (notificacao != null)
					notificacoes.add(notificacao);
			} while (cursor.moveToNext());
		}

		if (!cursor.isClosed())
			cursor.close();

		return notificacoes;
	}

	/**
	 * Monta o objeto de Notificacao a partir da linha atual do cursor
	 *
	 * @param cursor cursor
	 * @return Notificacao
	 */
	private Notificacao buildFromCursor(Cursor cursor) {
		Notificacao notificacao = null;
		if (cursor != null) {
			notificacao = new Notificacao();

			notificacao.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			notificacao.setCodigoUsuario(cursor.getString(cursor.getColumnIndex("codigo_usuario")));
			notificacao.setMensagem(cursor.getString(cursor.getColumnIndex("mensagem")));
			notificacao.setData(new Date(cursor.getLong(cursor.getColumnIndex("data"))));
			// Any nonzero value counts as read, not only the 1 that insert and update write.
			notificacao.setLida(cursor.getInt(cursor.getColumnIndex("lida")) != 0);
		}

		return notificacao;
	}
}
