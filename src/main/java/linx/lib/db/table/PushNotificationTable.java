/*
 * Defines the SQLite table that stores push notification records: an integer primary key, a
 * required user code as text and a required integer flag. onCreate builds the CREATE TABLE
 * statement, and onUpgrade drops the table and then calls onCreate, so any version change discards
 * every stored row.
 */
package linx.lib.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public final class PushNotificationTable {

	public static final String TABLE_NAME = "PushNotification";

	public static class PushNotificationColumns implements BaseColumns {
		public static final String CODIGO_USUARIO = "codigo_usuario";
		public static final String NOTIFICADA = "notificada";
	}

	public static void onCreate(SQLiteDatabase database) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append(PushNotificationColumns._ID).append(" INTEGER PRIMARY KEY, ");
		sb.append(PushNotificationColumns.CODIGO_USUARIO).append(" TEXT NOT NULL, ");
		sb.append(PushNotificationColumns.NOTIFICADA).append(" INTEGER NOT NULL").append(");");

		database.execSQL(sb.toString());
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
}
