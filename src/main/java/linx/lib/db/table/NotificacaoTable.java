package linx.lib.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Schema and upgrade for the local table of notificações shown to each user.
 */
public final class NotificacaoTable {

	public static final String TABLE_NAME = "Notificacao";

	public static class NotificacaoColumns implements BaseColumns {
		public static final String CODIGO_USUARIO = "codigo_usuario";
		public static final String MENSAGEM = "mensagem";
		/**
		 * Creation moment in milliseconds since the epoch.
		 */
		public static final String DATA = "data";
		/**
		 * 1 when read, 0 when not.
		 */
		public static final String LIDA = "lida";
	}

	public static void onCreate(SQLiteDatabase database) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append(NotificacaoColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(NotificacaoColumns.CODIGO_USUARIO).append(" TEXT NOT NULL, ");
		sb.append(NotificacaoColumns.MENSAGEM).append(" TEXT NOT NULL, ");
		sb.append(NotificacaoColumns.DATA).append(" INTEGER NOT NULL, ");
		sb.append(NotificacaoColumns.LIDA).append(" INTEGER NOT NULL").append(");");

		database.execSQL(sb.toString());
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// The rows are only messages already shown, so the table is rebuilt empty.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
}
