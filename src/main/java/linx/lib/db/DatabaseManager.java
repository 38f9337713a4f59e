/*
 * Single entry point to the local SQLite store, implementing four manager interfaces by forwarding
 * each call to the matching DAO. The constructor opens one writable connection through
 * DatabaseHelper, which creates or upgrades the schema, and hands that same connection to every
 * DAO, so they all share its state. After close or drop the shared connection is closed and the
 * DAOs must not be used again; a new DatabaseManager has to be built instead.
 */
package linx.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import linx.lib.db.dao.AvaliacaoSeminovoDao;
import linx.lib.db.dao.NotificacaoDao;
import linx.lib.db.dao.PushNotificationDao;
import linx.lib.db.dao.ValidadeOperacaoDao;
import linx.lib.model.AvaliacaoSeminovoBancoLocal;
import linx.lib.model.Notificacao;
import linx.lib.model.PushNotification;
import linx.lib.model.ValidadeOperacao;

public class DatabaseManager implements NotificacaoManager, ValidadeOperacaoManager, AvaliacaoSeminovoManager, PushNotificationManager {

    /**
     * Contexto usado no helper
     */
    private Context context;
    /**
     * Banco de Dados
     */
    private SQLiteDatabase db;
    /**
     * Nome do banco de dados
     */
    private String dbName;
    /**
     * Versão do banco de dados
     */
    private int dbVersion;

    /**
     * Objeto de acesso aos dados da entidade Notificacao
     */
    private NotificacaoDao notificacaoDao;
    /**
     * These three DAOs, like notificacaoDao, wrap the one db opened in the constructor and never
     * own a connection of their own.
     */
    private ValidadeOperacaoDao validadeOperacaoDao;
    private AvaliacaoSeminovoDao avaliacaoSemiNovoDao;
    private PushNotificationDao pushNotificacaoDao;

    public DatabaseManager(Context context, String dbName, int dbVersion) {
        this.context = context;
        // getWritableDatabase opens the file and, on first use or a higher dbVersion, triggers
        // DatabaseHelper.onCreate or onUpgrade before any DAO is built, so the DAOs always see the
        // current schema.
        this.db = new DatabaseHelper(this.context, dbName, dbVersion).getWritableDatabase();
        this.dbName = dbName;
        this.dbVersion = dbVersion;
        this.notificacaoDao = new NotificacaoDao(this.db);
        this.validadeOperacaoDao = new ValidadeOperacaoDao(this.db);
        this.avaliacaoSemiNovoDao = new AvaliacaoSeminovoDao(this.db);
        this.pushNotificacaoDao = new PushNotificationDao(this.db);
    }

    public String getDatabaseName() {
        return this.dbName;
    }

    public int getDatabaseVersion() {
        return this.dbVersion;
    }

    public void close() {
        // The isOpen check lets close be called twice, for example by drop after an explicit
        // close, without closing an already closed connection.
        if (this.db.isOpen())
            this.db.close();
    }

    public boolean drop() {
        // The connection is closed first so the file is not deleted while still held open; the
        // return value is whatever Context.deleteDatabase reports for dbName.
        this.close();
        return this.context.deleteDatabase(this.dbName);
    }

    @Override
    public void updateAvaliacaoSemiNovo(AvaliacaoSeminovoBancoLocal avaliacao) {
        avaliacaoSemiNovoDao.update(avaliacao);
    }

    @Override
    public AvaliacaoSeminovoBancoLocal getAvaliacaoSemiNovoByCodigoAvaliacao(String codigoAvaliacao) {
        return avaliacaoSemiNovoDao.get(codigoAvaliacao);
    }

    @Override
    public void insertAvaliacaoSemiNovo(AvaliacaoSeminovoBancoLocal avaliacao) {
        avaliacaoSemiNovoDao.insert(avaliacao);
    }

    @Override
    public void deleteAvaliacaoSemiNovo(AvaliacaoSeminovoBancoLocal avaliacao) {
        avaliacaoSemiNovoDao.delete(avaliacao);
    }

    @Override
    public void deleteAllAvaliacaoSemiNovo() {
        avaliacaoSemiNovoDao.deleteAll();
    }

    @Override
    public void updateValidadeOperacao(ValidadeOperacao validadeOperacao) {
        validadeOperacaoDao.update(validadeOperacao);
    }

    @Override
    public ValidadeOperacao getValidadeOperacaoByOperacao(String operacao) {
        return validadeOperacaoDao.get(operacao);
    }

    @Override
    public ValidadeOperacao getValidadeOperacaoValida(String operacao, String codigoUsuario, String codigoFilial) {
        return validadeOperacaoDao.getValida(operacao, codigoUsuario, codigoFilial);
    }

    /**
     * Two inserirNotificacao overloads are chosen by argument type: a Notificacao goes to
     * notificacaoDao, a PushNotification to pushNotificacaoDao.
     */
    @Override
    public long inserirNotificacao(Notificacao notificacao) {
        return this.notificacaoDao.insert(notificacao);
    }

    @Override
    public List<Notificacao> carregarTodasNotificacoes(String codigoUsuario) {
        return this.notificacaoDao.getAllByCodigoUsuario(codigoUsuario);
    }

    @Override
    public void marcarTodasNofificacoesComoLidas(String codigoUsuario) {
        this.notificacaoDao.updateAllAsRead(codigoUsuario);
    }

    @Override
    public void removerNoficiacao(Notificacao notificacao) {
        this.notificacaoDao.delete(notificacao);
    }

    @Override
    public void removerNoficiacao(PushNotification pushNotification) {
        this.pushNotificacaoDao.delete(pushNotification);
    }

    @Override
    public long inserirNotificacao(PushNotification pushNotification) {
        return pushNotificacaoDao.insert(pushNotification);
    }

    @Override
    public boolean existeNotificacao(long pushId) {
        // Existence is decided by a full lookup by _id; for example pushId 42 with a stored row 42
        // yields true, and any id with no row yields false.
        PushNotification pushNotification = pushNotificacaoDao.get(pushId);
        return pushNotification != null;
    }
}
