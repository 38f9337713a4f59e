/*
 * Robolectric tests for the screen that approves or rejects discount requests on service orders,
 * driven through its views and checked against the data kept by the StandIn rule's server. Most
 * tests enter through abrirPeloDashboard, which logs in, taps the dashboard tile and builds the
 * activity from the intent that tap recorded, then waits for the list and detail to load. Each
 * action that asks for confirmation is finished through dialogo, which waits for an alert with the
 * exact message. Results are then read on screen or in the seed "AprovacoesDesconto" of the
 * server's store, found by code with aprovacao.
 */
package br.hyundai.linx.aprovacaoDescontosOs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.dashboard.DashboardActivity;
import br.hyundai.linx.login.LoginActivity;
import br.hyundai.linx.valorizacaoOs.ValorizacaoActivity;

@RunWith(RobolectricTestRunner.class)
public class AprovacaoDescontoActivityTest {

    /**
     * JUnit builds a new test instance per method, so each test gets its own StandIn and its own
     * server store, read below through standIn.server.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /** Logs in as consultor and opens the tile "Aprovação de Descontos O.S" (4th of pós-venda), its list loaded. */
    private static AprovacaoDescontoActivity abrirPeloDashboard() {
        DashboardActivity dashboard = StandIn.logar("consultor", "hyundai123");
        GridView posVenda = dashboard.findViewById(R.id.gvFuncionalidadesPosVendas);
        // Index 3 is given as both position and id, and getView builds the tile view the item
        // click listener receives, so the dashboard reacts as to a real tap on the fourth tile.
        posVenda.performItemClick(posVenda.getAdapter().getView(3, null, posVenda), 3, 3);
        // Robolectric only records the started intent, so the activity is built from it here.
        return abrir(proximaTela(dashboard));
    }

    private static AprovacaoDescontoActivity abrir(Intent intent) {
        AprovacaoDescontoActivity tela = Robolectric.buildActivity(AprovacaoDescontoActivity.class, intent).setup().get();
        // Setup returns before the list and the selected request have loaded, so this waits for
        // the adapter and for the detail view with the approval code; asserting at once would read
        // empty views.
        StandIn.until(() -> lista(tela) != null && lista(tela).getAdapter() != null
                && tela.findViewById(R.id.tv_aprovacao_desconto_codigo_aprovacao) != null);
        return tela;
    }

    /** The next activity started, past intents without a component (the permission request). */
    public static Intent proximaTela(Activity activity) {
        Intent[] aberta = new Intent[1];
        // Each getNextStartedActivity call takes one intent off the recorded queue, so a
        // componentless intent is dropped and the next check inside the wait looks at the
        // following one; the first intent with a component is kept in aberta[0].
        StandIn.until(() -> (aberta[0] = shadowOf(activity).getNextStartedActivity()) != null && aberta[0].getComponent() != null);
        return aberta[0];
    }

    private static ListView lista(Activity tela) {
        return tela.findViewById(R.id.lv_aprovacao_desconto_lista);
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Waits for an alert (not a progress dialog) with this message and returns it. */
    public static AlertDialog dialogo(String mensagem) {
        StandIn.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // ProgressDialog is a subclass of AlertDialog, hence the second check; only the latest
            // dialog is examined, so while a progress dialog is on top the wait keeps going.
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                    && mensagem.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private JsonObject aprovacao(String codigo) {
        // Reads the object straight from the server's seed, so it shows what the app sent; an
        // unknown code fails the test with that code as the message.
        for (JsonElement e : standIn.server.store().seed("AprovacoesDesconto").getAsJsonArray()) {
            if (e.getAsJsonObject().get("CodigoAprovacao").getAsString().equals(codigo)) return e.getAsJsonObject();
        }
        throw new AssertionError(codigo);
    }

    @Test
    public void aprovarUmDeDoisDescontosDeixaOOutroNaListaEOServidorGuardaADecisao() {
        AprovacaoDescontoActivity tela = abrirPeloDashboard();
        // The seed has two pending requests; the first, 9001, fills the detail with parts total
        // 1.250,00 and 125,00 requested, that is 10%.
        assertEquals(2, lista(tela).getAdapter().getCount());
        assertEquals("9001", texto(tela, R.id.tv_aprovacao_desconto_codigo_aprovacao));
        assertEquals("R$ 1.250,00", texto(tela, R.id.tv_aprovacao_desconto_total_pecas));
        assertEquals("R$ 125,00", texto(tela, R.id.tv_aprovacao_desconto_pecas_solicitado_valor));

        ((EditText) tela.findViewById(R.id.et_aprovacao_desconto_observacoes_volta)).setText("Aprovado, cliente fiel");
        tela.findViewById(R.id.ll_aprovacao_desconto_aprovar).performClick();
        // Only confirming the question sends the decision; the click on the approve layout just
        // opens this dialog.
        dialogo("Deseja realmente aprovar esse desconto?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The approved request leaves the list, so the wait ends at one row, and that row's OS,
        // 45133, belongs to the other request.
        StandIn.until(() -> lista(tela).getAdapter().getCount() == 1);
        assertEquals("45133", ((TextView) lista(tela).getAdapter().getView(0, null, lista(tela))
                .findViewById(R.id.tv_aprovacao_desconto_lista_os)).getText().toString());
        JsonObject decidida = aprovacao("9001");
        assertEquals("A", decidida.get("Situacao").getAsString());
        // The decision is recorded with user code "101" after the consultor login.
        assertEquals("101", decidida.get("CodigoUsuarioDecisao").getAsString());
        assertEquals("Aprovado, cliente fiel", decidida.get("ObservacaoVolta").getAsString());
        // Neither approved field was edited, so the requested values are sent: 125,00 of 1.250,00
        // is 10%.
        assertEquals(125.0, decidida.get("ValorPecasAprovado").getAsDouble(), 0.001);
        assertEquals(10.0, decidida.get("PorcentagemPecasAprovado").getAsDouble(), 0.001);
    }

    /** One cent typed in the parts value gives a percentage too small to show, not a crash. */
    @Test
    public void umCentavoDePecasDaPorcentagemZero() {
        AprovacaoDescontoActivity tela = abrirPeloDashboard();
        ((EditText) tela.findViewById(R.id.et_aprovacao_desconto_pecas_aprovado_valor)).setText("R$ 0,001");
        // The app rewrites the typed text, leaving "R$ 0,01" in the field.
        assertEquals("R$ 0,01", texto(tela, R.id.et_aprovacao_desconto_pecas_aprovado_valor));
        // 0,01 of 1.250,00 is 0.0008%, which shows as 0,00 at two decimals.
        assertEquals("0,00", texto(tela, R.id.et_aprovacao_desconto_pecas_aprovado_porcentagem));
    }

    /** A parts percentage typed at once recomputes the parts value, and both are sent with the approval. */
    @Test
    public void porcentagemDePecasDigitadaAtualizaOValorAprovado() {
        AprovacaoDescontoActivity tela = abrirPeloDashboard();
        ((EditText) tela.findViewById(R.id.et_aprovacao_desconto_pecas_aprovado_porcentagem)).setText("20");
        // peças 1.250,00 x 20%
        assertEquals("R$ 250,00", texto(tela, R.id.et_aprovacao_desconto_pecas_aprovado_valor));

        ((EditText) tela.findViewById(R.id.et_aprovacao_desconto_observacoes_volta)).setText("Aprovado com 20%");
        tela.findViewById(R.id.ll_aprovacao_desconto_aprovar).performClick();
        dialogo("Deseja realmente aprovar esse desconto?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Nothing on screen is checked after sending, so the wait is on the server's Situacao
        // becoming "A".
        StandIn.until(() -> "A".equals(aprovacao("9001").get("Situacao").getAsString()));
        assertEquals(250.0, aprovacao("9001").get("ValorPecasAprovado").getAsDouble(), 0.001);
        assertEquals(20.0, aprovacao("9001").get("PorcentagemPecasAprovado").getAsDouble(), 0.001);
    }

    @Test
    public void rejeitarPedeAObservacaoDaAprovacaoAntesDeEnviar() {
        AprovacaoDescontoActivity tela = abrirPeloDashboard();
        tela.findViewById(R.id.ll_aprovacao_desconto_reprovar).performClick();
        dialogo("Deseja realmente rejeitar esse desconto?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Rejecting with an empty observation stops after the confirmation with a validation
        // alert, and the request stays "P" on the server.
        dialogo("Preencha os campos em destaque antes de enviar!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("P", aprovacao("9001").get("Situacao").getAsString());

        ((EditText) tela.findViewById(R.id.et_aprovacao_desconto_observacoes_volta)).setText("Margem baixa");
        // With an observation filled, the same two clicks send the rejection, which stores "R" and
        // the text but no approved parts value.
        tela.findViewById(R.id.ll_aprovacao_desconto_reprovar).performClick();
        dialogo("Deseja realmente rejeitar esse desconto?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> "R".equals(aprovacao("9001").get("Situacao").getAsString()));
        assertEquals("Margem baixa", aprovacao("9001").get("ObservacaoVolta").getAsString());
        assertTrue(!aprovacao("9001").has("ValorPecasAprovado"));
    }

    private static String[] rentabilidade(AprovacaoDescontoActivity tela) {
        // The popup showing before the click is remembered so the wait needs a new one; otherwise
        // the second call in one test could return the popup of the first.
        PopupWindow anterior = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tela.findViewById(R.id.ll_aprovacao_desconto_rentabilidade).performClick();
        StandIn.until(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p != anterior && p.isShowing();
        });
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String[] valores = {((TextView) popup.findViewById(R.id.et_total_pecas_externas)).getText().toString(),
                ((TextView) popup.findViewById(R.id.et_rentabilidade_pecas_externas)).getText().toString()};
        // Closing with OK leaves no popup showing before the next call.
        popup.findViewById(R.id.bt_ok_rentabilidade).performClick();
        return valores;
    }

    @Test
    public void rentabilidadeSegueODescontoPedido() {
        AprovacaoDescontoActivity tela = abrirPeloDashboard();
        // peças 1.250,00 - 10% = 1.125,00; custo 793,00 -> margem 29,51%
        assertEquals("1.125,00 29,51", String.join(" ", rentabilidade(tela)));
        // The seed object is changed in place and the next opening follows it: 1.250,00 less 20%
        // is 1.000,00, and with cost 793,00 the margin is 207,00 / 1.000,00 = 20,70%.
        aprovacao("9001").addProperty("PorcentagemPecasSolicitado", 20);
        assertEquals("1.000,00 20,70", String.join(" ", rentabilidade(tela)));
    }

    @Test
    public void pelaNotificacaoAbreAMesmaListaESemLoginLevaAoLogin() {
        StandIn.logar("consultor", "hyundai123");
        // Opened straight from an intent carrying only the filial code, as from a notification,
        // without passing through the dashboard.
        AprovacaoDescontoActivity tela = abrir(new Intent(RuntimeEnvironment.getApplication(), AprovacaoDescontoActivity.class)
                .putExtra("CodigoFilial", "1.1"));
        assertEquals(2, lista(tela).getAdapter().getCount());
        // Opening this way starts NotificationService, the next service recorded by the
        // application.
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // After logging out through the menu and confirming, a new instance with the same extra
        // asks for login, and its neutral button leads to LoginActivity.
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.sair_actbar));
        dialogo("Deseja sair da aplicação?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AprovacaoDescontoActivity semLogin = Robolectric.buildActivity(AprovacaoDescontoActivity.class,
                new Intent().putExtra("CodigoFilial", "1.1")).setup().get();
        dialogo("Para aprovar esse desconto, primeiro você deve fazer o login!").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(LoginActivity.class.getName(), proximaTela(semLogin).getComponent().getClassName());
    }

    @Test
    public void visualizarOsAbreAOsEmModoAprovacao() {
        AprovacaoDescontoActivity tela = abrirPeloDashboard();
        // Visualizar OS starts ValorizacaoActivity with the OS number of the request on screen,
        // 45120 for 9001.
        tela.findViewById(R.id.ll_aprovacao_desconto_visualizar_os).performClick();
        Intent intent = proximaTela(tela);
        assertEquals("45120", intent.getStringExtra(ValorizacaoActivity.EXTRA_NRO_ORDEM_SERVICO));

        ValorizacaoActivity os = Robolectric.buildActivity(ValorizacaoActivity.class, intent).setup().get();
        StandIn.until(() -> "R$ 1.730,00".equals(texto(os, R.id.tvTotalItemTotal)));
        // Opened this way, the OS screen loads its totals but hides its header block.
        assertEquals(View.GONE, os.findViewById(R.id.ll_valorizacao_os_cabecalho).getVisibility());
    }
}
