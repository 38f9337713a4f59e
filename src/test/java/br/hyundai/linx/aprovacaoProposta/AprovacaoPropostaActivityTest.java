/*
 * Robolectric tests for proposal approval: abrir logs in, taps the second vehicle tile, checks
 * that it leads to AprovacaoPropostaActivity and waits for an expected number of proposals.
 * escolher selects a row and waits for its header, and decidir runs a menu action through its
 * confirmation up to the answer dialog. Results on the server side are read from the seeds
 * "Propostas" and "DecisoesProposta" in the StandIn server store.
 */
package br.hyundai.linx.aprovacaoProposta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.dashboard.DashboardActivity;
import linx.lib.model.aprovacaoProposta.Proposta;

@RunWith(RobolectricTestRunner.class)
public class AprovacaoPropostaActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Logs in as the consultant, taps the Aprovação de Proposta tile and waits for the list. */
    private static AprovacaoPropostaActivity abrir(int propostas) {
        DashboardActivity dashboard = StandIn.logar("consultor", "hyundai123");
        GridView veiculos = dashboard.findViewById(R.id.gvFuncionalidadesVeiculos);
        // Index 1 of the vehicles grid is given as both position and id.
        veiculos.performItemClick(veiculos.getAdapter().getView(1, null, veiculos), 1, 1);
        Intent[] aberta = new Intent[1];
        // Componentless intents are taken off the queue and skipped by the next check inside the
        // wait.
        StandIn.until(() -> (aberta[0] = shadowOf(dashboard).getNextStartedActivity()) != null && aberta[0].getComponent() != null);
        assertEquals(AprovacaoPropostaActivity.class.getName(), aberta[0].getComponent().getClassName());
        AprovacaoPropostaActivity tela = Robolectric.buildActivity(AprovacaoPropostaActivity.class, aberta[0]).setup().get();
        // The list count is the readiness signal, so each caller passes how many proposals the
        // seed should yield.
        StandIn.until(() -> lista(tela).getCount() == propostas);
        return tela;
    }

    private static ListView lista(AprovacaoPropostaActivity tela) {
        return tela.findViewById(R.id.lv_propostas_lista);
    }

    private static String codigo(AprovacaoPropostaActivity tela, int posicao) {
        return ((Proposta) lista(tela).getAdapter().getItem(posicao)).getCodigoProposta();
    }

    private static String texto(AprovacaoPropostaActivity tela, int id) {
        TextView tv = tela.findViewById(id);
        // Gives null while the view is not there, and the waits call equals on the expected text,
        // so a missing view keeps the wait going.
        return tv == null ? null : tv.getText().toString();
    }

    private static void escolher(AprovacaoPropostaActivity tela, int posicao, String titulo) {
        ListView lv = lista(tela);
        lv.performItemClick(lv.getAdapter().getView(posicao, null, lv), posicao, posicao);
        // The header "Proposta <code>" shows that the chosen proposal's detail has loaded.
        StandIn.until(() -> titulo.equals(texto(tela, R.id.tv_proposta_codigo)));
    }

    /** Waits for a dialog with this message on screen (progress dialogs come and go around it). */
    private static AlertDialog mostrado(String mensagem) {
        AlertDialog[] achado = new AlertDialog[1];
        StandIn.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // getClass() == AlertDialog.class leaves out ProgressDialog and any other
                // subclass; all shown dialogs are scanned because the wanted alert may not be the
                // latest, and the last match wins.
                if (d.getClass() == AlertDialog.class && d.isShowing() && mensagem.equals(mensagem(d))) achado[0] = (AlertDialog) d;
            }
            return achado[0] != null;
        });
        return achado[0];
    }

    /** Chooses the menu item, confirms the question and waits for the answer. */
    private static void decidir(AprovacaoPropostaActivity tela, int item, String pergunta, String resposta) {
        tela.onOptionsItemSelected(new RoboMenuItem(item));
        mostrado(pergunta).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The answer dialog is only waited for and left open.
        mostrado(resposta);
    }

    private static String mensagem(Dialog dialog) {
        TextView tv = dialog.findViewById(android.R.id.message);
        return tv == null ? null : tv.getText().toString();
    }

    private JsonObject propostaNoServidor(String codigo) {
        // Looks the proposal up by CodigoProposta in the server's seed and gives null when absent.
        for (JsonElement p : standIn.server.store().seed("Propostas").getAsJsonArray()) {
            if (p.getAsJsonObject().get("CodigoProposta").getAsString().equals(codigo)) return p.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void aprovarUmaPropostaATiraDaListaEOServidorGuardaADecisao() {
        AprovacaoPropostaActivity tela = abrir(3);
        // The list opens as 8103, 8102, 8101, with the first one shown in detail.
        assertEquals("8103", codigo(tela, 0));
        StandIn.until(() -> "Proposta 8103".equals(texto(tela, R.id.tv_proposta_codigo)));

        // Position 2 is 8101; its detail holds two accessories, three costs and two other rows.
        escolher(tela, 2, "Proposta 8101");
        assertEquals("Cliente: ADRIANA DA SILVA", texto(tela, R.id.tv_proposta_cliente));
        assertEquals(2, ((LinearLayout) tela.findViewById(R.id.ll_proposta_acessorios)).getChildCount());
        assertEquals(3, ((LinearLayout) tela.findViewById(R.id.ll_proposta_custos)).getChildCount());
        assertEquals(2, ((LinearLayout) tela.findViewById(R.id.ll_proposta_outras)).getChildCount());

        decidir(tela, R.id.aprovar_actbar, "Deseja aprovar a proposta?", "Proposta aprovada com sucesso!");
        // The approved proposal leaves the list and the other two keep their order.
        StandIn.until(() -> lista(tela).getCount() == 2);
        assertEquals("8103", codigo(tela, 0));
        assertEquals("8102", codigo(tela, 1));

        assertEquals("A", propostaNoServidor("8101").get("Situacao").getAsString());
        JsonArray decisoes = standIn.server.store().seed("DecisoesProposta").getAsJsonArray();
        // Decisions are appended, so the last entry is the one just made, with user "101" from the
        // consultor login.
        JsonObject ultima = decisoes.get(decisoes.size() - 1).getAsJsonObject();
        assertEquals("8101", ultima.get("CodigoProposta").getAsString());
        assertEquals("101", ultima.get("CodigoUsuario").getAsString());
    }

    @Test
    public void renegociarDevolveAPropostaEUmaJaDecididaTrazAMensagemDoServidor() {
        AprovacaoPropostaActivity tela = abrir(3);
        StandIn.until(() -> "Proposta 8103".equals(texto(tela, R.id.tv_proposta_codigo)));
        // Renegotiating the shown 8103 stores "N" and removes it from the list.
        decidir(tela, R.id.renegociar_actbar, "Deseja renegociar a proposta?", "Proposta renegociada com sucesso");
        StandIn.until(() -> lista(tela).getCount() == 2);
        assertEquals("N", propostaNoServidor("8103").get("Situacao").getAsString());

        // another approver rejects 8102 while it is on screen
        StandIn.until(() -> "Proposta 8102".equals(texto(tela, R.id.tv_proposta_codigo)));
        // Marking 8102 as "R" in the seed while it is on screen makes the approval come back with
        // the server's message instead of a success, and the state stays "R".
        propostaNoServidor("8102").addProperty("Situacao", "R");
        decidir(tela, R.id.aprovar_actbar, "Deseja aprovar a proposta?", "A proposta 8102 já foi rejeitada.");
        assertEquals("R", propostaNoServidor("8102").get("Situacao").getAsString());
    }
}
