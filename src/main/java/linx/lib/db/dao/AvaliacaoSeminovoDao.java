package linx.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.AvaliacaoSeminovoBancoLocal;

/**
 * Reads and writes the AvaliacaoSemiNovo table over the shared connection. Rows are identified by
 * the evaluation code; dados is stored as its JSON text.
 */
public class AvaliacaoSeminovoDao implements Dao<AvaliacaoSeminovoBancoLocal> {

	private static final String TABLE = "AvaliacaoSemiNovo";
	private static final String[] COLUMNS = {"_id", "codigo_avaliacao", "dados"};

	private SQLiteDatabase db;

	public AvaliacaoSeminovoDao(SQLiteDatabase database) {
		this.db = database;
	}

	/**
	 * getDados must be non-null. Returns -1 when a row with the same code already exists.
	 */
	@Override
	public long insert(AvaliacaoSeminovoBancoLocal object) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("codigo_avaliacao", object.getCodigoAvaliacaoSemiNovo());
		contentValues.put("dados", object.getDados().toString());

		return this.db.insert(TABLE, null, contentValues);
	}

	/**
	 * Replaces dados of the row with the same evaluation code.
	 */
	@Override
	public void update(AvaliacaoSeminovoBancoLocal object) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("dados", object.getDados().toString());

		String where = "codigo_avaliacao = ?";
		String[] params = {object.getCodigoAvaliacaoSemiNovo()};

		this.db.update(TABLE, contentValues, where, params);
	}

	/**
	 * Deletes by evaluation code, so an object that was never read from the table (id 0) still
	 * removes the stored row of its evaluation.
	 */
	@Override
	public void delete(AvaliacaoSeminovoBancoLocal object) {
		String where = "codigo_avaliacao = ?";
		String[] params = {object.getCodigoAvaliacaoSemiNovo()};

		this.db.delete(TABLE, where, params);
	}

	public void deleteAll() {
		this.db.delete(TABLE, null, null);
	}

	@Override
	public AvaliacaoSeminovoBancoLocal get(long objectId) {
		return getFirst("_id = ?", new String[]{String.valueOf(objectId)});
	}

	/**
	 * Returns null when no row has this evaluation code.
	 */
	public AvaliacaoSeminovoBancoLocal get(String codigoAvaliacao) {
		return getFirst("codigo_avaliacao = ?", new String[]{codigoAvaliacao});
	}

	@Override
	public List<AvaliacaoSeminovoBancoLocal> getAll() {
		List<AvaliacaoSeminovoBancoLocal> avaliacoes = new ArrayList<>();

		Cursor cursor = this.db.query(TABLE, COLUMNS, null, null, null, null, null);

		AvaliacaoSeminovoBancoLocal avaliacao;
		if (cursor.moveToFirst()) {
			do {
				avaliacao = buildFromCursor(cursor);
				if (avaliacao != null)
					avaliacoes.add(avaliacao);
			} while (cursor.moveToNext());
		}

		if (!cursor.isClosed())
			cursor.close();

		return avaliacoes;
	}

	private AvaliacaoSeminovoBancoLocal getFirst(String selection, String[] selectionArgs) {
		Cursor cursor = this.db.query(TABLE, COLUMNS, selection, selectionArgs, null, null, null, "1");

		AvaliacaoSeminovoBancoLocal avaliacao = null;
		if (cursor.moveToFirst()) {
			avaliacao = buildFromCursor(cursor);
		}

		if (!cursor.isClosed())
			cursor.close();

		return avaliacao;
	}

	/**
	 * Monta o objeto de AvaliacaoSeminovoBancoLocal a partir da linha atual do cursor
	 *
	 * @param cursor cursor
	 * @return AvaliacaoSeminovoBancoLocal
	 */
	private AvaliacaoSeminovoBancoLocal buildFromCursor(Cursor cursor) {
		AvaliacaoSeminovoBancoLocal avaliacao = null;
		if (cursor != null) {
			avaliacao = new AvaliacaoSeminovoBancoLocal();

			avaliacao.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			avaliacao.setCodigoAvaliacaoSemiNovo(cursor.getString(cursor.getColumnIndex("codigo_avaliacao")));
			avaliacao.setDados(cursor.getString(cursor.getColumnIndex("dados")));
		}

		return avaliacao;
	}
}
