/*
 * Drives the O.S. closing screen end to end against the StandIn server, checking both what the
 * screen shows and what the server store holds afterwards. Each test logs in, starts
 * EncerramentoActivity for a result from the dashboard, and waits for the first ViewPager page to
 * finish loading. It then adds payment forms through popups, issues the N.F., and answers dialogs.
 * Discounts are exercised from both sides: a request above the branch limit is approved in the
 * approval screen, and the closing screen picks up the decision on its periodic status check. The
 * helpers rely on StandIn.until to wait for asynchronous reloads, because pages, popups and
 * dialogs appear only after server round trips.
 */
package br.hyundai.linx.encerramentoOs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.json.JSONObject;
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
import br.hyundai.linx.aprovacaoDescontosOs.AprovacaoDescontoActivity;
import br.hyundai.linx.aprovacaoDescontosOs.AprovacaoDescontoActivityTest;
import br.hyundai.linx.dashboard.DashboardActivity;
import br.hyundai.linx.valorizacaoOs.ValorizacaoActivity;
import linx.lib.model.valorizacaoOs.OrdemServico;

/** Closing an O.S. (encerramentoOs) against the stand-in: payment forms, discount, closing. */
@RunWith(RobolectricTestRunner.class)
public class EncerramentoActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Most tests use O.S. 45310, whose seed has two service types, E and G, closed one after the
     * other.
     */
    private JsonObject os() {
        return os("45310");
    }

    /**
     * Each call searches the seed's OrdensServico array again by CodigoOs, so an assertion made
     * after a server call reads the values the store holds at that moment. A code that is not in
     * the seed fails the test at once with an AssertionError.
     */
    private JsonObject os(String codigo) {
        for (JsonElement e : standIn.server.store().seed("EncerramentoOs").getAsJsonObject().getAsJsonArray("OrdensServico")) {
            if (e.getAsJsonObject().get("CodigoOs").getAsString().equals(codigo)) return e.getAsJsonObject();
        }
        throw new AssertionError("OS " + codigo + " not in the seed");
    }

    /**
     * Looks only inside O.S. 45310. It returns the first entry of ListaServicoOs whose TipoServico
     * matches, and fails with the type as its message when none does.
     */
    private JsonObject servico(String tipo) {
        for (JsonElement e : os().getAsJsonArray("ListaServicoOs")) {
            if (e.getAsJsonObject().get("TipoServico").getAsString().equals(tipo)) return e.getAsJsonObject();
        }
        throw new AssertionError(tipo);
    }

    /**
     * Set by intentEncerramento and reused by the approval test, which needs the same logged-in
     * dashboard to reach the Aprovação de Descontos tile.
     */
    private DashboardActivity dashboard;

    /** Logs in, then starts the closing screen as BuscarEncerramentoOsAdapter does (OS extra, request code 3). */
    private Intent intentEncerramento() throws Exception {
        return intentEncerramento("45310");
    }

    /**
     * The intent handed back is the one the shadow recorded from startActivityForResult. The
     * activity built from it therefore carries the OrdemServico extra as the dashboard sent it,
     * and its result can be read later through the shadow.
     */
    private Intent intentEncerramento(String codigo) throws Exception {
        dashboard = StandIn.logar("consultor", "hyundai123");
        Intent intent = new Intent(dashboard, EncerramentoActivity.class);
        intent.putExtra("OrdemServico", new OrdemServico(new JSONObject(os(codigo).toString())));
        dashboard.startActivityForResult(intent, 3);
        return shadowOf(dashboard).getNextStartedActivityForResult().intent;
    }

    /**
     * setup() runs the activity up to resumed. The page content arrives only after the server
     * answers, so the method waits until the first page exists and holds tv_total_os before any
     * test reads totals.
     */
    private static EncerramentoActivity abrir(Intent intent) {
        EncerramentoActivity tela = Robolectric.buildActivity(EncerramentoActivity.class, intent).setup().get();
        StandIn.until(() -> pagina(tela) != null && pagina(tela).findViewById(R.id.tv_total_os) != null);
        return tela;
    }

    /** The page of the first (selected) service type. */
    private static View pagina(EncerramentoActivity tela) {
        ViewPager pager = tela.findViewById(R.id.vp_reclamacoes_encerramento);
        // Returns null rather than throwing while the pager is missing or still has no pages,
        // which lets the waiting lambdas call it repeatedly during loading.
        return pager == null || pager.getChildCount() == 0 ? null : pager.getChildAt(0);
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Only the latest dialog is checked, and it must match the message exactly. ProgressDialog is
     * excluded because it is also an AlertDialog, and a spinner shown during a request would
     * otherwise be taken for the answer dialog. If a later dialog covers the expected one, the
     * wait never ends.
     */
    private static AlertDialog dialogo(String mensagem) {
        StandIn.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                    && ((TextView) d.findViewById(android.R.id.message)).getText().toString().equals(mensagem);
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Waits for a popup that differs from anterior and is showing, so a popup already on screen
     * before the tap is never mistaken for the new one; null accepts any showing popup.
     */
    private static PopupWindow popup(PopupWindow anterior) {
        StandIn.until(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p != anterior && p.isShowing();
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** "+ Adicionar", the first form offered, the open amount as value, Salvar; waits for the reload. */
    private static void adicionarFormaPagamento(EncerramentoActivity tela) {
        // Captured before the tap so that popup() can tell the form popup apart from any earlier
        // popup.
        PopupWindow anterior = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pagina = pagina(tela);
        pagina.findViewById(R.id.ll_botao_adicionar_forma_pgto).performClick();
        View popup = popup(anterior).getContentView();
        ListView formas = popup.findViewById(R.id.lv_formas_pgto);
        formas.performItemClick(formas.getAdapter().getView(0, null, formas), 0, 0);
        popup.findViewById(R.id.ll_salvar_forma_pgto).performClick();
        // Saving reloads the page and replaces the view. The wait therefore requires a page object
        // other than the one captured above, and that page's payment list must hold exactly one
        // entry, so a second call on the same page would not match this condition.
        StandIn.until(() -> pagina(tela) != pagina && ((ListView) pagina(tela).findViewById(R.id.lv_formas_pagamento)).getAdapter().getCount() == 1);
    }

    /** Emitir N.F., then the payer popup: PESSOA FISICA, Enviar. */
    private static void emitirNf(EncerramentoActivity tela) {
        PopupWindow anterior = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.emitir_nf_actbar));
        // The payer spinner position chosen below is the one that the first test later finds
        // stored as FontePagadora "1" for the second service type.
        View popup = popup(anterior).getContentView();
        ((Spinner) popup.findViewById(R.id.sp_encerramento_os_fonte_pagadora)).setSelection(1);
        popup.findViewById(R.id.ll_enviar).performClick();
    }

    @Test
    public void cadaServicoRecebeUmaFormaDePagamentoEAOsEncerra() throws Exception {
        // The first service type's page shows the R$ 680,00 total for that type while the O.S.
        // itself is still ABERTA.
        EncerramentoActivity tela = abrir(intentEncerramento());
        assertEquals("ABERTA", texto(tela.getWindow().getDecorView(), R.id.tvStatusOs));
        assertEquals("R$ 680,00", texto(pagina(tela), R.id.tv_total_os));

        adicionarFormaPagamento(tela);
        ListView formas = pagina(tela).findViewById(R.id.lv_formas_pagamento);
        View forma = formas.getAdapter().getView(0, null, formas);
        assertEquals("A VISTA - DINHEIRO", texto(forma, R.id.tvDescricao));
        assertEquals("R$ 680,00", texto(forma, R.id.tvValor));
        emitirNf(tela);
        // Confirming closes service type E (status F) but leaves the O.S. at A, because type G is
        // still open.
        dialogo("Itens da O.S. encerrados com sucesso!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("F", servico("E").get("Status").getAsString());
        assertEquals("A", os().get("Status").getAsString());

        // with a service type still open the screen starts again with the same O.S.
        StandIn.until(tela::isFinishing);
        // When the screen restarts itself, it starts a new EncerramentoActivity; that intent is
        // taken from the finishing activity's shadow and built by hand, since Robolectric does not
        // launch it.
        Intent reaberta = shadowOf(tela).getNextStartedActivity();
        EncerramentoActivity segunda = abrir(reaberta);
        // The restarted screen now opens on the remaining type G, whose total is R$ 554,00.
        assertEquals("R$ 554,00", texto(pagina(segunda), R.id.tv_total_os));
        adicionarFormaPagamento(segunda);
        emitirNf(segunda);
        dialogo("Itens da O.S. encerrados com sucesso!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        StandIn.until(segunda::isFinishing);
        // Only after the last type closes does the screen finish with RESULT_OK and hand the O.S.
        // back under the same OrdemServico extra, and the whole O.S. becomes F.
        assertEquals(Activity.RESULT_OK, shadowOf(segunda).getResultCode());
        assertEquals("45310", ((OrdemServico) shadowOf(segunda).getResultIntent().getParcelableExtra("OrdemServico")).getCodigoOs());
        assertEquals("F", os().get("Status").getAsString());
        assertEquals("1", servico("G").get("FontePagadora").getAsString());
    }

    @Test
    public void semFormaDePagamentoOEncerramentoERecusadoSemIrAoServidor() throws Exception {
        EncerramentoActivity tela = abrir(intentEncerramento());
        // Issuing the N.F. with no payment form is caught on the device. The service gains no
        // FormasConfirmadas and stays at A, which shows the server was never asked.
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.emitir_nf_actbar));
        dialogo("\n- Selecione uma forma de pagamento.");
        assertFalse(servico("E").has("FormasConfirmadas"));
        assertEquals("A", servico("E").get("Status").getAsString());
    }

    /** Types the percentages, taps Calcular desconto and answers the dialog that follows. */
    private static void calcularDesconto(EncerramentoActivity tela, String pecas, String servicos) {
        // Only types the two percentages and taps the calculate button; each caller answers the
        // dialog that appears next.
        View pagina = pagina(tela);
        ((EditText) pagina.findViewById(R.id.et_encerramento_os_desconto_pecas_porcentagem)).setText(pecas);
        ((EditText) pagina.findViewById(R.id.et_encerramento_os_desconto_servicos_porcentagem)).setText(servicos);
        pagina.findViewById(R.id.bt_calc_desconto_item).performClick();
    }

    /**
     * Like the wait in adicionarFormaPagamento, this one requires a replaced page with a non-empty
     * total, so the asserts read the reloaded values and not the old ones.
     */
    private static void recarregada(EncerramentoActivity tela, View antes) {
        StandIn.until(() -> pagina(tela) != antes && pagina(tela).findViewById(R.id.tv_total_os) != null
                && texto(pagina(tela), R.id.tv_total_os).length() > 0);
    }

    @Test
    public void descontoMudaOsTotaisAcimaDoLimitePedeAprovacaoERemoverVolta() throws Exception {
        EncerramentoActivity tela = abrir(intentEncerramento());
        View antes = pagina(tela);
        // 10% on parts gives a discount label starting with R$ 30,00, and the total drops from R$
        // 680,00 to R$ 650,00.
        calcularDesconto(tela, "10", "0");
        dialogo("Desconto concedido com sucesso!").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        recarregada(tela, antes);
        assertEquals(10.0, servico("E").get("PercDescPecas").getAsDouble(), 0);
        assertTrue(texto(pagina(tela), R.id.tv_encerramento_os_total_valor_desconto).startsWith("R$ 30,00"));
        assertEquals("R$ 650,00", texto(pagina(tela), R.id.tv_total_os));

        antes = pagina(tela);
        // 20% on services goes over the 15% branch limit. Declining the approval request leaves
        // PercDescServ at 0, and the total stays at R$ 650,00.
        calcularDesconto(tela, "10", "20");
        dialogo("Desconto acima do limite de 15% da filial. Deseja solicitar aprovação?")
                .getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        recarregada(tela, antes);
        assertEquals(0.0, servico("E").get("PercDescServ").getAsDouble(), 0);
        assertEquals("R$ 650,00", texto(pagina(tela), R.id.tv_total_os));

        antes = pagina(tela);
        // Removing needs a confirmation and then a success dialog. It deletes the PercDescPecas
        // field from the service altogether, instead of setting it to 0, and the total returns to
        // R$ 680,00.
        pagina(tela).findViewById(R.id.bt_remover_desconto_item).performClick();
        dialogo("Tem certeza que deseja remover todos os descontos?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialogo("Desconto removido com sucesso!").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        recarregada(tela, antes);
        assertFalse(servico("E").has("PercDescPecas"));
        assertEquals("R$ 680,00", texto(pagina(tela), R.id.tv_total_os));
    }

    @Test
    public void descontoAprovadoEmAprovacaoDeDescontosOsEConcedidoNoEncerramento() throws Exception {
        EncerramentoActivity tela = abrir(intentEncerramento());
        // The same 10% parts and 20% services as above, but this time the approval is requested;
        // the popup's vSend button submits it.
        calcularDesconto(tela, "10", "20");
        dialogo("Desconto acima do limite de 15% da filial. Deseja solicitar aprovação?")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        popup(null).getContentView().findViewById(R.id.vSend).performClick();
        // The request is stored once the AprovacoesDesconto seed array reaches four entries.
        StandIn.until(() -> standIn.server.store().seed("AprovacoesDesconto").getAsJsonArray().size() == 4);

        // the approver (consultor) decides it in the tile Aprovação de Descontos O.S
        GridView posVenda = dashboard.findViewById(R.id.gvFuncionalidadesPosVendas);
        // The approval tile sits at position 3 of the after-sales grid. proximaTela from the
        // approval test supplies the intent the tile started.
        posVenda.performItemClick(posVenda.getAdapter().getView(3, null, posVenda), 3, 3);
        AprovacaoDescontoActivity aprovacao = Robolectric.buildActivity(AprovacaoDescontoActivity.class,
                AprovacaoDescontoActivityTest.proximaTela(dashboard)).setup().get();
        ListView lista = aprovacao.findViewById(R.id.lv_aprovacao_desconto_lista);
        StandIn.until(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 3);
        // Three pending approvals are listed, and the one at index 2 is this request. Its
        // requested labour discount of R$ 76,00 is 20% of the services amount.
        lista.performItemClick(lista.getAdapter().getView(2, null, lista), 2, 2);
        StandIn.until(() -> "R$ 76,00".equals(((TextView) aprovacao.findViewById(R.id.tv_aprovacao_desconto_mao_de_obra_solicitado_valor)).getText().toString()));
        aprovacao.findViewById(R.id.ll_aprovacao_desconto_visualizar_os).performClick();
        // Viewing the O.S. from the approval opens ValorizacaoActivity, whose total covers both
        // service types together and not only type E.
        View visao = Robolectric.buildActivity(ValorizacaoActivity.class, AprovacaoDescontoActivityTest.proximaTela(aprovacao))
                .setup().get().getWindow().getDecorView();
        StandIn.until(() -> "R$ 1.234,00".equals(texto(visao, R.id.tvTotalItemTotal))); // the whole O.S., both service types
        ((EditText) aprovacao.findViewById(R.id.et_aprovacao_desconto_observacoes_volta)).setText("Aprovado para a revisão");
        aprovacao.findViewById(R.id.ll_aprovacao_desconto_aprovar).performClick();
        dialogo("Deseja realmente aprovar esse desconto?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After approval the pending list drops from three to two.
        StandIn.until(() -> lista.getAdapter().getCount() == 2);

        // the closing screen's next status check (every 10 s) gets the decision and applies it
        View antes = pagina(tela);
        // Advancing the main looper by 10 seconds fires the screen's periodic status check. That
        // check fetches the decision and shows the approver's observation below the success
        // message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        dialogo("Desconto concedido com sucesso!\nAprovado para a revisão").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        recarregada(tela, antes);
        // R$ 680,00 minus R$ 30,00 for parts and R$ 76,00 for services leaves R$ 574,00.
        assertEquals("R$ 574,00", texto(pagina(tela), R.id.tv_total_os));
    }

    @Test
    public void adiantamentosDoClientePagamOServicoEEncerrarOsConsome() throws Exception {
        // O.S. 45311 carries IR and PCC withholding, and R$ 6,75 of IR shows on its page.
        EncerramentoActivity tela = abrir(intentEncerramento("45311"));
        assertEquals("R$ 6,75", texto(pagina(tela), R.id.tvVlrIr));

        PopupWindow anterior = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pagina(tela).findViewById(R.id.ll_botao_adicionar_forma_pgto).performClick();
        PopupWindow formasPgto = popup(anterior);
        // For this client, opening the forms popup also raises an advances notice. The notice is
        // dismissed first, while the forms popup stays open.
        dialogo("Cliente possui adiantamentos em aberto.").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ListView formas = formasPgto.getContentView().findViewById(R.id.lv_formas_pgto);
        // The form at position 3 leads to the advances popup instead of being saved directly, so
        // the next popup() waits for a popup other than the forms one.
        formas.performItemClick(formas.getAdapter().getView(3, null, formas), 3, 3);
        formasPgto.getContentView().findViewById(R.id.ll_salvar_forma_pgto).performClick();
        View popup = popup(formasPgto).getContentView();
        ListView adiantamentos = popup.findViewById(R.id.lvAdiantamentos);
        ((EditText) adiantamentos.getAdapter().getView(0, null, adiantamentos).findViewById(R.id.etValorSelecionado)).setText("500");
        ((EditText) adiantamentos.getAdapter().getView(1, null, adiantamentos).findViewById(R.id.etValorSelecionado)).setText("200");
        popup.findViewById(R.id.btOkAdiantamentos).performClick();
        // Splitting the payment over two advances, 500 and 200, still yields a single payment form
        // on the page.
        StandIn.until(() -> ((ListView) pagina(tela).findViewById(R.id.lv_formas_pagamento)).getAdapter().getCount() == 1);

        // the O.S. has IR and PCC: the payer popup asks for their REINF codes
        PopupWindow pagador = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // With IR and PCC on the O.S., the payer popup also shows the two REINF spinners, which is
        // why it is awaited as a new popup.
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.emitir_nf_actbar));
        View reinf = popup(pagador).getContentView();
        ((Spinner) reinf.findViewById(R.id.sp_encerramento_os_fonte_pagadora)).setSelection(2);
        ((Spinner) reinf.findViewById(R.id.sp_pagamento_ir_reinf)).setSelection(1);
        ((Spinner) reinf.findViewById(R.id.sp_pagamento_pcc_reinf)).setSelection(1);
        reinf.findViewById(R.id.ll_enviar).performClick();
        dialogo("Itens da O.S. encerrados com sucesso!");
        // The IR REINF code chosen at spinner position 1 is stored on the first service as 1708.
        assertEquals("1708", os("45311").getAsJsonArray("ListaServicoOs").get(0).getAsJsonObject().get("CodigoPagtoIRReinf").getAsString());
        JsonElement saldo = standIn.server.store().seed("EncerramentoOs").getAsJsonObject().getAsJsonArray("Adiantamentos").get(1);
        // Closing consumes the advances: the second one keeps a balance of 100.
        assertEquals(100.0, saldo.getAsJsonObject().get("Valor").getAsDouble(), 0.001);
    }
}
