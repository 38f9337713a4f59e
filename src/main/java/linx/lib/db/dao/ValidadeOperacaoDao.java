/*
 * DAO for the ValidadeOperacao table, which stores, per operation name, a user code, branch code,
 * a text payload and an expiry time in epoch milliseconds. Writes convert the model's Date to a
 * long and its payload to text through toString; reads rebuild the model through buildFromCursor.
 * getValida is the lookup that also checks user, branch and that the expiry lies strictly after
 * the current time. All methods share the SQLiteDatabase given to the constructor and close each
 * cursor before returning.
 */
package linx.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import linx.lib.model.ValidadeOperacao;

public class ValidadeOperacaoDao implements Dao<ValidadeOperacao> {

    private SQLiteDatabase db;

    public ValidadeOperacaoDao(SQLiteDatabase database) {
        this.db = database;
    }

    @Override
    public long insert(ValidadeOperacao object) {
        ContentValues contentValues = new ContentValues();

        String operacao = object.getOperacao();
        String codigoUsuario = object.getCodigoUsuario();
        Date validade = object.getValidade();
        String codigoFilial = object.getCodigoFilial();

        contentValues.put("operacao", operacao);
        contentValues.put("cod_usuario", codigoUsuario);
        // The payload is stored as its toString text and read back with setDados(String); getDados
        // and getValidade must be non-null here, since both are dereferenced directly.
        contentValues.put("dados", object.getDados().toString());
        // The expiry is saved as milliseconds since the epoch so it can be compared numerically
        // against the current time in getValida.
        contentValues.put("validade", validade.getTime());
        contentValues.put("codigo_filial", codigoFilial);

        return this.db.insert("ValidadeOperacao", null, contentValues);
    }

    @Override
    public void update(ValidadeOperacao object) {
        ContentValues contentValues = new ContentValues();

        String operacao = object.getOperacao();
        String codigoUsuario = object.getCodigoUsuario();
        Date validade = object.getValidade();
        String codigoFilial = object.getCodigoFilial();

        contentValues.put("operacao", operacao);
        contentValues.put("cod_usuario", codigoUsuario);
        contentValues.put("dados", object.getDados().toString());
        contentValues.put("validade", validade.getTime());
        contentValues.put("codigo_filial", codigoFilial);

        // Rows are matched by operation name, not by _id, so every row sharing that name is
        // overwritten with these values; the _id column is left as it was.
        String where = "operacao = ?";
        String[] params = {object.getOperacao()};

        this.db.update("ValidadeOperacao", contentValues, where, params);
    }

    @Override
    public void delete(ValidadeOperacao object) {
        // Ids of zero or below are treated as not stored, and no delete is issued for them.
        if (object.getId() > 0) {
            String where = "_id = ?";
            String[] params = {String.valueOf(object.getId())};

            this.db.delete("ValidadeOperacao", where, params);
        }
    }

    /**
     * Looks up one row by its primary key and returns null when none matches.
     */
    @Override
    public ValidadeOperacao get(long objectId) {
        String[] columns = {"_id", "operacao", "cod_usuario", "dados", "validade", "codigo_filial"};
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(objectId)};
        String limit = "1";

        Cursor cursor = this.db.query("ValidadeOperacao", columns, selection, selectionArgs, null, null, null, limit);

        ValidadeOperacao operacao = null;
        if (cursor.moveToFirst()) {
            operacao = buildFromCursor(cursor);
        }

        if (!cursor.isClosed())
            cursor.close();

        return operacao;
    }

    /**
     * Returns the first row with this operation name; no ordering is given, so with several such
     * rows which one comes back is up to SQLite.
     */
    public ValidadeOperacao get(String operacao) {
        String[] columns = {"_id", "operacao", "cod_usuario", "dados", "validade", "codigo_filial"};
        String selection = "operacao = ?";
        String[] selectionArgs = {operacao};
        String limit = "1";

        Cursor cursor = this.db.query("ValidadeOperacao", columns, selection, selectionArgs, null, null, null, limit);

        ValidadeOperacao validadeOperacao = null;
        if (cursor.moveToFirst()) {
            validadeOperacao = buildFromCursor(cursor);
        }

        if (!cursor.isClosed())
            cursor.close();

        return validadeOperacao;
    }

    @Override
    public List<ValidadeOperacao> getAll() {
        List<ValidadeOperacao> operacoes = new ArrayList<>();

        String[] columns = {"_id", "operacao", "cod_usuario", "dados", "validade", "codigo_filial"};
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = this.db.query("ValidadeOperacao", columns, selection, selectionArgs, groupBy, having, orderBy);

        ValidadeOperacao operacao;
        if (cursor.moveToFirst()) {
            do {
                operacao = buildFromCursor(cursor);
                if (operacao != null)
                    operacoes.add(operacao);
            } while (cursor.moveToNext());
        }

        // The cursor is closed before returning; the list already holds built objects and does not
        // depend on it.
        if (!cursor.isClosed())
            cursor.close();

        return operacoes;
    }

    /**
     * Monta o objeto de ValidadeOperacao a partir do cursor
     *
     * @param cursor cursor
     * @return ValidadeOperacao
     */
    private ValidadeOperacao buildFromCursor(Cursor cursor) {
        ValidadeOperacao operacao = null;
        if (cursor != null) {
            operacao = new ValidadeOperacao();
            operacao.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            operacao.setOperacao(cursor.getString(cursor.getColumnIndex("operacao")));
            operacao.setCodigoUsuario(cursor.getString(cursor.getColumnIndex("cod_usuario")));
            operacao.setDados(cursor.getString(cursor.getColumnIndex("dados")));
            // The stored long is wrapped back into a Date, the reverse of the getTime call used
            // when writing.
            operacao.setValidade(new Date(cursor.getLong(cursor.getColumnIndex("validade"))));
            operacao.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigo_filial")));
        }

        return operacao;
    }

    /**
     * Returns the first stored entry for this operation, branch and user whose expiry is still in
     * the future, or null when there is none. The comparison is strict: with now at 1000 ms, a row
     * whose validade is 1500 is returned, while one at exactly 1000 is treated as expired.
     */
    public ValidadeOperacao getValida(String operacao, String codigoUsuario, String codigoFilial) {
        Date agora = new Date();

        String[] columns = {"_id", "operacao", "cod_usuario", "dados", "validade", "codigo_filial"};
        String selection = "operacao = ? and codigo_filial = ? and cod_usuario = ? and validade > ? ";
        // The values follow the placeholder order in selection (operation, branch, user, time),
        // which differs from the method's parameter order, so the two must be kept aligned if
        // either changes.
        String[] selectionArgs = {operacao, codigoFilial, codigoUsuario, String.valueOf(agora.getTime())};
        String limit = "1";

        Cursor cursor = this.db.query("ValidadeOperacao", columns, selection, selectionArgs, null, null, null, limit);

        ValidadeOperacao validadeOperacao = null;
        if (cursor.moveToFirst()) {
            validadeOperacao = buildFromCursor(cursor);
        }

        if (!cursor.isClosed())
            cursor.close();

        return validadeOperacao;
    }

}
