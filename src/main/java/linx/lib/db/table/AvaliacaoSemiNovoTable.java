package linx.lib.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Schema and upgrade for the local copy of used-vehicle evaluations: one row per evaluation code
 * holding its data as JSON text.
 */
public final class AvaliacaoSemiNovoTable {

	public static final String TABLE_NAME = "AvaliacaoSemiNovo";

	public static class AvaliacaoSemiNovoColumns implements BaseColumns {
		public static final String CODIGO_AVALIACAO = "codigo_avaliacao";
		public static final String DADOS = "dados";
	}

	public static void onCreate(SQLiteDatabase database) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append(AvaliacaoSemiNovoColumns._ID).append(" INTEGER PRIMARY KEY, ");
		sb.append(AvaliacaoSemiNovoColumns.CODIGO_AVALIACAO).append(" TEXT NOT NULL UNIQUE, ");
		sb.append(AvaliacaoSemiNovoColumns.DADOS).append(" TEXT NOT NULL").append(");");

		database.execSQL(sb.toString());
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// The list screen clears this table before every search, so nothing is lost by rebuilding.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
}
