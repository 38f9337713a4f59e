/*
 * Robolectric tests of DatabaseManager on the "HyundaiMobile" database at version 1, opened before
 * each test and dropped after it, so every test starts from the seeded state. They cover cached
 * operation results looked up by operation, user and branch with an expiry, notifications kept per
 * user code, and push notifications recognised by id.
 */
package linx.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import linx.lib.model.Notificacao;
import linx.lib.model.PushNotification;
import linx.lib.model.ValidadeOperacao;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private DatabaseManager db;

    @Before
    public void abre() {
        db = new DatabaseManager(RuntimeEnvironment.getApplication(), "HyundaiMobile", 1);
    }

    @After
    public void fecha() {
        // Dropping after each test keeps inserted rows from carrying over into the next.
        db.drop();
    }

    @Test
    public void validadeOperacaoSemeadaVenceuEAtualizadaValeSoParaSeuUsuarioEFilial() throws Exception {
        ValidadeOperacao login = db.getValidadeOperacaoByOperacao("efetuarLogin");
        assertNotNull(login);
        assertEquals(0, login.getDados().getJSONObject("Resposta").getInt("Erro"));
        // The seeded login row exists, yet the validity lookup returns null because its expiry has
        // already passed.
        assertNull("a carga inicial vence ontem", db.getValidadeOperacaoValida("efetuarLogin", "111", "1"));

        JSONObject dados = new JSONObject().put("Resposta", new JSONObject().put("Erro", 0));
        // An entry for user "222" and branch "3" that expires one minute from now.
        db.updateValidadeOperacao(new ValidadeOperacao("efetuarLogin", "222", dados,
                new Date(System.currentTimeMillis() + 60_000), "3"));

        ValidadeOperacao valida = db.getValidadeOperacaoValida("efetuarLogin", "222", "3");
        assertNotNull(valida);
        assertEquals("222", valida.getCodigoUsuario());
        // A cached entry is returned only when both user and branch match.
        assertNull(db.getValidadeOperacaoValida("efetuarLogin", "111", "3"));
        assertNull(db.getValidadeOperacaoValida("efetuarLogin", "222", "1"));

        db.updateValidadeOperacao(new ValidadeOperacao("efetuarLogin", "222", dados,
                new Date(System.currentTimeMillis() - 1), "3"));
        assertNull(db.getValidadeOperacaoValida("efetuarLogin", "222", "3"));
    }

    @Test
    public void notificacoesDoUsuarioSaoMarcadasComoLidasERemovidas() {
        // Notifications are stored under user codes "7" and "8" and loaded per user.
        db.inserirNotificacao(new Notificacao("7", "Desconto aprovado"));
        db.inserirNotificacao(new Notificacao("8", "Outro usuário"));

        List<Notificacao> doUsuario = db.carregarTodasNotificacoes("7");
        assertEquals(1, doUsuario.size());
        assertEquals("Desconto aprovado", doUsuario.get(0).getMensagem());
        assertFalse(doUsuario.get(0).isLida());

        // Only user "7"'s notifications are marked as read; user "8"'s stay unread.
        db.marcarTodasNofificacoesComoLidas("7");
        assertTrue(db.carregarTodasNotificacoes("7").get(0).isLida());
        assertFalse(db.carregarTodasNotificacoes("8").get(0).isLida());

        db.removerNoficiacao(db.carregarTodasNotificacoes("7").get(0));
        assertTrue(db.carregarTodasNotificacoes("7").isEmpty());
    }

    @Test
    public void pushJaRecebidoEhReconhecidoPeloId() {
        PushNotification push = new PushNotification(false, "7");
        push.setId(42);
        assertFalse(db.existeNotificacao(42));
        // Inserting the push returns the id set on it, 42, and existeNotificacao looks rows up by
        // that id.
        assertEquals(42, db.inserirNotificacao(push));
        assertTrue(db.existeNotificacao(42));
        db.removerNoficiacao(push);
        assertFalse(db.existeNotificacao(42));
    }
}
