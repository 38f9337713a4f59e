/*
 * DAO for the PushNotification table, mapping the model's id, user code and notified flag to the
 * columns _id, codigo_usuario and notificada. Every method works on the SQLiteDatabase passed to
 * the constructor, which the caller owns and must keep open. Reads go through buildFromCursor, and
 * each query closes its cursor before returning.
 */
package linx.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.PushNotification;

public class PushNotificationDao implements Dao<PushNotification> {

    private SQLiteDatabase db;

    public PushNotificationDao(SQLiteDatabase database) {
        this.db = database;
    }

    @Override
    public long insert(PushNotification object) {
        ContentValues contentValues = new ContentValues();
        // The row id is taken from the object rather than generated, so the caller supplies the
        // push id; SQLiteDatabase.insert returns -1 when the insert fails, for example on an id
        // that already exists.
        contentValues.put("_id", object.getId());
        contentValues.put("codigo_usuario", object.getCodigoUsuario());
        // The boolean is stored as the integer 1 or 0, and buildFromCursor turns any nonzero value
        // back into true.
        contentValues.put("notificada", object.isNotificada() ? 1 : 0);

        return this.db.insert("PushNotification", null, contentValues);
    }

    @Override
    public void update(PushNotification object) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("codigo_usuario", object.getCodigoUsuario());
        contentValues.put("notificada", object.isNotificada() ? 1 : 0);

        // Rows are matched by _id and only the user code and flag are rewritten; the id itself is
        // never changed by an update.
        String where = "_id = ?";
        String[] params = {String.valueOf(object.getId())};

        this.db.update("PushNotification", contentValues, where, params);
    }

    @Override
    public void delete(PushNotification object) {
        // Ids of zero or below are skipped, so an object whose id was never set (0) deletes
        // nothing instead of matching a row.
        if (object.getId() > 0) {
            String where = "_id = ?";
            String[] params = {String.valueOf(object.getId())};

            this.db.delete("PushNotification", where, params);
        }
    }

    @Override
    public PushNotification get(long objectId) {
        String[] columns = {"_id", "codigo_usuario", "notificada"};
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(objectId)};
        // At most one row is read because _id identifies it; with no match the method returns null
        // rather than an empty object.
        String limit = "1";

        Cursor cursor = this.db.query("PushNotification", columns, selection, selectionArgs, null, null, null, limit);

        PushNotification notificacao = null;
        if (cursor.moveToFirst()) {
            notificacao = buildFromCursor(cursor);
        }

        if (!cursor.isClosed())
            cursor.close();

        return notificacao;
    }

    @Override
    public List<PushNotification> getAll() {
        List<PushNotification> notificacoes = new ArrayList<>();

        String[] columns = {"_id", "codigo_usuario", "notificada"};
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        // No filter or ordering is given, so every row is returned in whatever order SQLite
        // yields; an empty table gives an empty list, never null.
        Cursor cursor = this.db.query("PushNotification", columns, selection, selectionArgs, groupBy, having, orderBy);

        PushNotification notificacao;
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
     * Monta o objeto de Notificacao a partir do cursor
     *
     * @param cursor cursor
     * @return Notificacao
     */
    private PushNotification buildFromCursor(Cursor cursor) {
        PushNotification notificacao = null;
        if (cursor != null) {
            notificacao = new PushNotification();

            notificacao.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            notificacao.setCodigoUsuario(cursor.getString(cursor.getColumnIndex("codigo_usuario")));
            // Columns are looked up by name, so each query must include _id, codigo_usuario and
            // notificada in its column list.
            notificacao.setNotificada((cursor.getInt(cursor.getColumnIndex("notificada")) != 0));
        }

        return notificacao;
    }
}
