/*
 * SQLiteOpenHelper that builds the local schema by delegating to the static onCreate and onUpgrade
 * of each table class. Android calls these callbacks while opening the database when the stored
 * version is absent or lower than the one passed to the constructor.
 */
package linx.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import linx.lib.db.table.AvaliacaoSemiNovoTable;
import linx.lib.db.table.NotificacaoTable;
import linx.lib.db.table.PushNotificationTable;
import linx.lib.db.table.ValidadeOperacaoTable;

/**
 * Esta classe é usada como helper para acessar as tabelas e executar operações de banco de dados
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);
    }

    /**
     * Adds nothing to the base behaviour; any per-connection setup would go here before the DAOs
     * use the database.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is new; all four tables are created here, in this
        // order, in one pass.
        NotificacaoTable.onCreate(db);
        ValidadeOperacaoTable.onCreate(db);
        AvaliacaoSemiNovoTable.onCreate(db);
        PushNotificationTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each listed table receives the same old and new version pair and decides its own
        // changes; PushNotificationTable is not called here.
        NotificacaoTable.onUpgrade(db, oldVersion, newVersion);
        ValidadeOperacaoTable.onUpgrade(db, oldVersion, newVersion);
        AvaliacaoSemiNovoTable.onUpgrade(db, oldVersion, newVersion);
    }
}
