/*
 * Covers the Ficha de Gerenciamento flows against the StandIn server. These include finding the
 * ficha by check-in or O.S. number from the dashboard tile's popup, loading problems, services and
 * diagnoses, and collecting signatures that are uploaded as evidence along with generated PDFs.
 * The tests also cover editing diagnoses and services, saving and concluding the ficha, the
 * satisfaction survey that concluding can open, and quality control. Helpers read the server store
 * under its monitor and work on deep copies, so assertions see a consistent snapshot while
 * requests may still be changing the store. Several tests build the next screen from the intent
 * the previous one started, chaining search, ficha and survey.
 */
package br.hyundai.linx.fichagerencial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowToast;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.dashboard.DashboardActivity;
import br.hyundai.linx.oficina.FichaGerenciamento.FichaGerenciamentoActivity;
import br.hyundai.linx.oficina.PesquisaCaixa.PesquisaCaixaActivity;

@RunWith(RobolectricTestRunner.class)
public class FichaGerenciamentoTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The next screen the activity starts (the permission request intents have no component). */
    private static Intent proxima(Activity de) {
        Intent[] aberta = new Intent[1];
        StandIn.until(() -> {
            Intent i = shadowOf(de).getNextStartedActivity();
            if (i != null && i.getComponent() != null) aberta[0] = i;
            return aberta[0] != null;
        });
        return aberta[0];
    }

    /** Logs in as the consultant, taps the tile Ficha de Gerenciamento and searches in its popup. */
    private static BuscaFichaGerencialActivity buscar(boolean porCheckin, String numero) {
        DashboardActivity dashboard = StandIn.logar("consultor", "hyundai123");
        GridView g = dashboard.findViewById(R.id.gvFuncionalidadesPosVendas);
        // The tile is found by its label, not by position. Every tile whose label matches gets
        // clicked.
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            TextView nome = g.getAdapter().getView(i, null, g).findViewById(R.id.tvDescricaoFuncionalidade);
            if (nome.getText().toString().equals("Ficha de Gerenciamento")) g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
        }
        BuscaFichaGerencialActivity busca = Robolectric.buildActivity(BuscaFichaGerencialActivity.class, proxima(dashboard)).setup().get();
        // The search popup is taken to be the latest dialog right after setup. The method returns
        // without waiting, so callers pick up the result through proxima or a toast.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((RadioButton) popup.findViewById(porCheckin ? R.id.checkin_rb : R.id.ordemservico_rb)).setChecked(true);
        ((EditText) popup.findViewById(R.id.numero_os_edit_text)).setText(numero);
        popup.findViewById(R.id.pesquisa_ficha_gerencial_btn).performClick();
        return busca;
    }

    private static FichaGerenciamentoActivity abrir(Intent intent) {
        return Robolectric.buildActivity(FichaGerenciamentoActivity.class, intent).setup().get();
    }

    private static String texto(ListView lista, int pos, int id) {
        return ((TextView) lista.getAdapter().getView(pos, null, lista).findViewById(id)).getText().toString();
    }

    /** The shown dialog with this message (others, like progress dialogs, may have come after it). */
    private static AlertDialog dialogo(String mensagem) {
        AlertDialog[] achado = new AlertDialog[1];
        StandIn.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView texto = d instanceof AlertDialog ? d.findViewById(android.R.id.message) : null;
                if (d.isShowing() && texto != null && texto.getText().toString().equals(mensagem)) achado[0] = (AlertDialog) d;
            }
            return achado[0] != null;
        });
        return achado[0];
    }

    /** Draws nothing and taps Gravar Assinatura on the signature popup that is open. */
    private static void gravarAssinatura() {
        // The signature popup is recognised by its signImageParent view. The positive button is
        // tapped with an empty drawing.
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.signImageParent) != null);
        clicar((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** Taps a dialog button; its listener runs once the looper has taken the click message. */
    private static void clicar(AlertDialog dialogo, int botao) {
        dialogo.getButton(botao).performClick();
        // Waits for the dismissal so that a test never moves on before the button's listener has
        // run.
        StandIn.until(() -> !dialogo.isShowing());
    }

    /** A copy of what the stand-in holds for the OS now. */
    private JsonObject os(int nroOs) {
        // Synchronising on the store while reading and copying keeps a half-applied update from
        // being seen. Callers get a detached copy that later server changes do not alter. An O.S.
        // number missing from OrdensServicoFicha fails the test.
        synchronized (standIn.server.store()) {
            for (JsonElement e : standIn.server.store().seed("OrdensServicoFicha").getAsJsonArray()) {
                if (e.getAsJsonObject().get("NroOs").getAsInt() == nroOs) return e.getAsJsonObject().deepCopy();
            }
        }
        throw new AssertionError("OS " + nroOs);
    }

    private boolean temEvidencia(int nroOs, String observacao) {
        JsonElement evidencias;
        synchronized (standIn.server.store()) {
            // Evidence is grouped under the key "1.1/" followed by the O.S. number. A missing
            // group returns false and is not treated as an error.
            evidencias = standIn.server.store().seed("EvidenciasOs").getAsJsonObject().get("1.1/" + nroOs);
            if (evidencias == null) return false;
            evidencias = evidencias.deepCopy();
        }
        for (JsonElement e : evidencias.getAsJsonArray()) {
            if (e.getAsJsonObject().get("Observacao").getAsString().equals(observacao)) return true;
        }
        return false;
    }

    @Test
    public void buscaPorCheckinAbreAFichaDaOs() {
        // Check-in 880 maps to O.S. 4521, which reaches the ficha as the int extra NroOS.
        BuscaFichaGerencialActivity busca = buscar(true, "880");
        Intent intent = proxima(busca);
        assertEquals(4521, intent.getIntExtra("NroOS", 0));
        FichaGerenciamentoActivity ficha = abrir(intent);
        ListView problemas = ficha.findViewById(R.id.lv_obs_problema_agendamento);
        assertEquals(2, problemas.getAdapter().getCount());
        assertEquals("REVISÃO DE 30.000 KM", texto(problemas, 1, R.id.tv_desc_obs_problema_agendamento));
        ListView servicos = ficha.findViewById(R.id.lv_obs_servico_executado);
        assertEquals("SUBSTITUÍDAS AS BIELETAS DIANTEIRAS", texto(servicos, 0, R.id.tv_desc_obs_servico_executado));
    }

    @Test
    public void assinaturaDeRetiradaSobeEImprimeOChecklist() {
        // O.S. 4521 lacks the pickup signature, so opening its ficha asks for it straight away.
        abrir(proxima(buscar(false, "4521")));
        clicar(dialogo("Assinatura de retirada do checkin 6 passos do cliente está faltando.\nVocê gostaria de coletá-la agora?"),
                AlertDialog.BUTTON_POSITIVE);
        gravarAssinatura();
        // Accepting and signing stores the evidence under assinaturaRetiradaSeisPassos and also
        // writes the mechanic checklist PDF for the O.S.
        StandIn.until(() -> temEvidencia(4521, "assinaturaRetiradaSeisPassos")
                && standIn.server.store().arquivo("checklist-mecanico/1.1/4521/checklist_4521.pdf") != null);
    }

    @Test
    public void diagnosticoGravadoVoltaEServicoExcluidoNao() {
        // The mechanic login opens the ficha without the search screen, and NomeMecanico travels
        // as an extra.
        StandIn.logar("mecanico", "oficina456");
        // as OficinaDashboard (the mechanic's CDT path) opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FichaGerenciamentoActivity.class)
                .putExtra("NroOS", 4521).putExtra("NomeMecanico", "MARIA APARECIDA SOUZA");
        FichaGerenciamentoActivity ficha = abrir(intent);
        ficha.findViewById(R.id.iv_add_diagnostico).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((Spinner) popup.findViewById(R.id.sp_seleciona_solicitacao)).setSelection(1);
        ((EditText) popup.findViewById(R.id.et_adiciona_diagnostico)).setText("FILTRO DE AR SATURADO");
        popup.findViewById(R.id.bt_add_diagnostico).performClick();
        StandIn.until(() -> os(4521).toString().contains("FILTRO DE AR SATURADO"));
        assertEquals(1, os(4521).getAsJsonArray("Solicitacoes").get(1).getAsJsonObject()
                .getAsJsonArray("Diagnosticos").get(0).getAsJsonObject().get("NRO_DIAGNOSTICO").getAsInt());

        ListView servicos = ficha.findViewById(R.id.lv_obs_servico_executado);
        // Tapping a service opens its action dialog. Deleting from it removes the service from the
        // server at once, before any save.
        servicos.performItemClick(servicos.getAdapter().getView(0, null, servicos), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_excluir_acao_reparo).performClick();
        StandIn.until(() -> !os(4521).toString().contains("BIELETAS DIANTEIRAS"));

        // Saving writes the Ficha object, and the mechanic passed in NomeMecanico is recorded as
        // ResponsavelTecnico.
        ficha.onOptionsItemSelected(new RoboMenuItem(R.id.salvar_actbar));
        StandIn.until(() -> os(4521).get("Ficha").isJsonObject());
        assertEquals("MARIA APARECIDA SOUZA", os(4521).getAsJsonObject("Ficha").get("ResponsavelTecnico").getAsString());

        // Reopened from the same intent, the ficha shows two diagnoses, one already present and
        // one just added, while the deleted service is gone.
        FichaGerenciamentoActivity reaberta = abrir(intent);
        ListView diagnosticos = reaberta.findViewById(R.id.lv_obs_resultado_diagnostico);
        assertEquals(2, diagnosticos.getAdapter().getCount());
        assertEquals("FILTRO DE AR SATURADO", texto(diagnosticos, 1, R.id.tv_desc_obs_resultado_diagnostico));
        assertEquals(0, ((ListView) reaberta.findViewById(R.id.lv_obs_servico_executado)).getAdapter().getCount());
    }

    /** Deleting the first diagnosis of [1,2,3] twice saves only diagnosis 3 in that solicitação. */
    @Test
    public void excluirDoisDiagnosticosGravaOQueFicouNaTela() {
        StandIn.logar("mecanico", "oficina456");
        FichaGerenciamentoActivity ficha = abrir(new Intent(RuntimeEnvironment.getApplication(), FichaGerenciamentoActivity.class)
                .putExtra("NroOS", 4521).putExtra("NomeMecanico", "MARIA APARECIDA SOUZA"));
        // No solicitação is picked in the spinner here, and the assertions below find both
        // diagnoses under the first solicitação.
        for (String texto : new String[] {"AMORTECEDOR VAZANDO", "BUCHA DA BANDEJA GASTA"}) {
            ficha.findViewById(R.id.iv_add_diagnostico).performClick();
            Dialog popup = ShadowDialog.getLatestDialog();
            ((EditText) popup.findViewById(R.id.et_adiciona_diagnostico)).setText(texto);
            popup.findViewById(R.id.bt_add_diagnostico).performClick();
        }
        ListView diagnosticos = ficha.findViewById(R.id.lv_obs_resultado_diagnostico);
        for (int vez = 0; vez < 2; vez++) {
            // Deleting list entry 0 twice removes the first two diagnoses and leaves the one added
            // last.
            diagnosticos.performItemClick(diagnosticos.getAdapter().getView(0, null, diagnosticos), 0, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_excluir_diagnostico).performClick();
        }
        assertEquals("BUCHA DA BANDEJA GASTA", texto(diagnosticos, 0, R.id.tv_desc_obs_resultado_diagnostico));

        ficha.onOptionsItemSelected(new RoboMenuItem(R.id.salvar_actbar));
        // Saving rewrites the solicitação from what the list shows. The stored diagnosis keeps
        // number 3 instead of being renumbered.
        StandIn.until(() -> os(4521).get("Ficha").isJsonObject() && os(4521).getAsJsonArray("Solicitacoes").get(0)
                .getAsJsonObject().getAsJsonArray("Diagnosticos").size() == 1);
        JsonObject gravado = os(4521).getAsJsonArray("Solicitacoes").get(0).getAsJsonObject()
                .getAsJsonArray("Diagnosticos").get(0).getAsJsonObject();
        assertEquals(3, gravado.get("NRO_DIAGNOSTICO").getAsInt());
        assertEquals("BUCHA DA BANDEJA GASTA", gravado.get("DES_DIAGNOSTICO").getAsString());
    }

    /** The consultant checks "5 - Oferecer a pesquisa", has the customer sign and concludes. */
    private Intent concluirEntregaComPesquisa() {
        // The pickup signature is declined here, so only the customer's ficha signature is
        // collected below.
        FichaGerenciamentoActivity ficha = abrir(proxima(buscar(false, "4521")));
        clicar(dialogo("Assinatura de retirada do checkin 6 passos do cliente está faltando.\nVocê gostaria de coletá-la agora?"),
                AlertDialog.BUTTON_NEGATIVE);
        ListView entrega = ficha.findViewById(R.id.lw_entrega);
        StandIn.until(() -> entrega.getAdapter() != null);
        // Delivery item 5 sits at index 4. When checked, it makes concluding start the survey.
        assertEquals("5 - Oferecer a pesquisa", texto(entrega, 4, R.id.txt_entrega_adapter));
        ((CheckBox) entrega.getAdapter().getView(4, null, entrega).findViewById(R.id.cb_entrega_adapter)).setChecked(true);
        ficha.findViewById(R.id.bt_assinatura_cliente_ficha_gerenciamento).performClick();
        gravarAssinatura();
        // Concluding goes through onMenuItemSelected on the options panel instead of
        // onOptionsItemSelected. The next started screen is the survey, and the ficha is finishing
        // by then.
        ficha.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.concluir_ficha_actbar));
        Intent pesquisa = proxima(ficha);
        assertTrue(ficha.isFinishing());
        return pesquisa;
    }

    @Test
    public void consultorConcluiAEntregaEAPesquisaAbre() {
        Intent pesquisa = concluirEntregaComPesquisa();
        assertEquals(PesquisaCaixaActivity.class.getName(), pesquisa.getComponent().getClassName());
        assertEquals(4521, pesquisa.getIntExtra("nroOS", 0));
        StandIn.until(() -> os(4521).get("Ficha").isJsonObject() && temEvidencia(4521, "AssinaturaFichaCliente"));
        // The saved ficha keeps the delivery checkboxes by position, so index 4 is the survey item
        // checked above.
        JsonArray marcados = os(4521).getAsJsonObject("Ficha").getAsJsonArray("EntregaList");
        assertTrue(marcados.get(4).getAsBoolean());
        assertEquals("fichas/FichaGerenciamento4521.pdf", os(4521).get("PdfUrl").getAsString());
        // The stored file's bytes must begin with the PDF header.
        assertTrue(new String(standIn.server.store().arquivo("fichas/FichaGerenciamento4521.pdf")).startsWith("%PDF"));
    }

    @Test
    public void respostasDaPesquisaChegamAoServidor() {
        PesquisaCaixaActivity pesquisa = Robolectric.buildActivity(PesquisaCaixaActivity.class, concluirEntregaComPesquisa()).setup().get();
        assertEquals("Qual a sua satisfação geral com o serviço realizado?", ((TextView) pesquisa.findViewById(R.id.tv_descricao)).getText().toString());
        // The survey screen builds its answer views with these numeric ids. One choice is picked
        // on each page, then the free-text answer is filled on the last page, where the button
        // reads Finalizar.
        pesquisa.findViewById(312).performClick();
        pesquisa.findViewById(R.id.bt_proximo).performClick();
        ((CheckBox) pesquisa.findViewById(322)).setChecked(true);
        pesquisa.findViewById(R.id.bt_proximo).performClick();
        ((EditText) pesquisa.findViewById(33)).setText("ATENDIMENTO RÁPIDO");
        assertEquals("Finalizar", ((TextView) pesquisa.findViewById(R.id.bt_proximo)).getText().toString());
        pesquisa.findViewById(R.id.bt_proximo).performClick();

        StandIn.until(() -> pesquisa.isFinishing());
        // One answer is stored with a grade of 8 and three items, the last carrying the typed
        // text.
        JsonObject resposta = standIn.server.store().seed("RespostasQuestionario").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(8, resposta.get("Nota").getAsInt());
        assertEquals(3, resposta.getAsJsonArray("ItemRespostas").size());
        assertEquals("ATENDIMENTO RÁPIDO", resposta.getAsJsonArray("ItemRespostas").get(2).getAsJsonObject().get("Descricao").getAsString());
        // Finishing the survey also marks the O.S. with EmailPesquisaEnviado.
        assertTrue(os(4521).get("EmailPesquisaEnviado").getAsBoolean());
    }

    /** A key answer changed after going back is sent with the new grade, not the first one picked. */
    @Test
    public void respostaChaveTrocadaAoVoltarEnviaANovaNota() {
        StandIn.logar("consultor", "hyundai123");
        PesquisaCaixaActivity pesquisa = Robolectric.buildActivity(PesquisaCaixaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PesquisaCaixaActivity.class).putExtra("nroOS", 4521)).setup().get();
        // After a first choice, going back and picking another replaces the answer. The stored
        // item holds the later choice, and the grade is 10 instead of the first choice's grade.
        pesquisa.findViewById(313).performClick();
        pesquisa.findViewById(R.id.bt_proximo).performClick();
        pesquisa.findViewById(R.id.bt_voltar).performClick();
        pesquisa.findViewById(311).performClick();
        pesquisa.findViewById(R.id.bt_proximo).performClick();
        ((CheckBox) pesquisa.findViewById(321)).setChecked(true);
        pesquisa.findViewById(R.id.bt_proximo).performClick();
        ((EditText) pesquisa.findViewById(33)).setText("MUDEI DE IDEIA");
        pesquisa.findViewById(R.id.bt_proximo).performClick();

        StandIn.until(() -> pesquisa.isFinishing());
        JsonObject resposta = standIn.server.store().seed("RespostasQuestionario").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(311, resposta.getAsJsonArray("ItemRespostas").get(0).getAsJsonObject().get("Escolha").getAsInt());
        assertEquals(10, resposta.get("Nota").getAsInt());
    }

    @Test
    public void controleDeQualidadeGravaOResponsavelESemPesquisaSoConclui() {
        StandIn.logar("consultor", "hyundai123");
        // as the check-in's documents tab opens it for quality control
        BuscaFichaGerencialActivity busca = Robolectric.buildActivity(BuscaFichaGerencialActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BuscaFichaGerencialActivity.class)
                        .putExtra("NroCheckin", 880).putExtra("IS_QUALIDADE", true).putExtra("IS_RECUPERA_DOCUMENTOS_FRAGMENT", true))
                .setup().get();
        // The extras pre-fill the popup with check-in mode and the number 880, so the test only
        // has to tap search.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) popup.findViewById(R.id.checkin_rb)).isChecked());
        assertEquals("880", ((EditText) popup.findViewById(R.id.numero_os_edit_text)).getText().toString());
        popup.findViewById(R.id.pesquisa_ficha_gerencial_btn).performClick();

        FichaGerenciamentoActivity ficha = abrir(proxima(busca));
        ListView entrega = ficha.findViewById(R.id.lw_entrega);
        StandIn.until(() -> entrega.getAdapter() != null);
        // In quality control the delivery checkboxes are disabled.
        assertFalse(entrega.getAdapter().getView(0, null, entrega).findViewById(R.id.cb_entrega_adapter).isEnabled());
        ((RadioButton) ficha.findViewById(R.id.rd_1)).setChecked(true);
        ficha.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.concluir_ficha_actbar));

        // Concluding in quality control saves ProblemaSolucionado from the chosen radio and
        // records the logged-in user as ResponsavelQualidade.
        StandIn.until(() -> ficha.isFinishing() && os(4521).get("Ficha").isJsonObject());
        JsonObject gravada = os(4521).getAsJsonObject("Ficha");
        assertTrue(gravada.get("ProblemaSolucionado").getAsBoolean());
        assertEquals("CARLOS ALBERTO SILVA", gravada.get("ResponsavelQualidade").getAsString());
        // No screen with a component is started afterwards, so no survey opens.
        Intent depois;
        while ((depois = shadowOf(ficha).getNextStartedActivity()) != null) assertEquals(null, depois.getComponent());
    }

    @Test
    public void assinaturaDoClienteDeUmaFichaNaoConcluiAProxima() {
        // O.S. 61000 receives a customer signature, and reopening its ficha loads the signatures
        // into the static listaAssinatura.
        Intent intent = proxima(buscar(false, "61000"));
        abrir(intent).findViewById(R.id.bt_assinatura_cliente_ficha_gerenciamento).performClick();
        gravarAssinatura();
        StandIn.until(() -> temEvidencia(61000, "AssinaturaFichaCliente"));
        abrir(intent); // opened again, the ficha loads its signatures
        StandIn.until(() -> !FichaGerenciamentoActivity.listaAssinatura.isEmpty());

        // The same intent with NroOS 45120 opens another O.S. while listaAssinatura still holds
        // the signatures of 61000. Concluding must still demand the customer's signature and save
        // no Ficha.
        FichaGerenciamentoActivity ficha = abrir(new Intent(intent).putExtra("NroOS", 45120));
        ListView entrega = ficha.findViewById(R.id.lw_entrega);
        StandIn.until(() -> entrega.getAdapter() != null);
        ((CheckBox) entrega.getAdapter().getView(0, null, entrega).findViewById(R.id.cb_entrega_adapter)).setChecked(true);
        ficha.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.concluir_ficha_actbar));
        dialogo("Para finalizar a Ficha de Gerenciamento é necessário a assinatura do cliente");
        assertFalse(os(45120).get("Ficha").isJsonObject());
    }

    @Test
    public void osSemFichaECheckinDesconhecidoAvisam() {
        FichaGerenciamentoActivity ficha = abrir(proxima(buscar(false, "4533")));
        // O.S. 4533 has no ficha. Confirming the notice finishes the screen.
        clicar(dialogo("Ficha gerencial não encontrada"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(ficha.isFinishing());

        BuscaFichaGerencialActivity busca = buscar(true, "999");
        // Check-in 999 is unknown, so only a toast appears and the search screen stays open for
        // another try.
        StandIn.until(() -> "Não foi possivel burcar ordem de serviço".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(busca.isFinishing());
    }

    @Test
    public void pesquisaJaRespondidaNaoFinaliza() {
        // Seeds an earlier answer for the same empresa, revenda and O.S., so the server turns down
        // the new one.
        JsonObject anterior = new JsonObject();
        anterior.addProperty("Empresa", 1);
        anterior.addProperty("Revenda", 1);
        anterior.addProperty("NroOS", 4521);
        standIn.server.store().seed("RespostasQuestionario").getAsJsonArray().add(anterior);
        StandIn.logar("consultor", "hyundai123");
        // as the delivery tab opens it for the OS
        PesquisaCaixaActivity pesquisa = Robolectric.buildActivity(PesquisaCaixaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PesquisaCaixaActivity.class).putExtra("nroOS", 4521)).setup().get();
        // The same answers as the other survey tests. Finishing shows the error dialog, the screen
        // stays open, and the store still holds only the seeded answer.
        pesquisa.findViewById(311).performClick();
        pesquisa.findViewById(R.id.bt_proximo).performClick();
        ((CheckBox) pesquisa.findViewById(321)).setChecked(true);
        pesquisa.findViewById(R.id.bt_proximo).performClick();
        ((EditText) pesquisa.findViewById(33)).setText("OK");
        pesquisa.findViewById(R.id.bt_proximo).performClick();
        dialogo("Não foi possível finalizar a pesquisa de satisfação");
        assertFalse(pesquisa.isFinishing());
        assertEquals(1, standIn.server.store().seed("RespostasQuestionario").getAsJsonArray().size());
    }
}
