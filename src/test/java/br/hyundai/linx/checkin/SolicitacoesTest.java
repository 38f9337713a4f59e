/*
 * Tests the check-in's requests, both the Solicitações tab and ManutencaoSolicitacaoActivity,
 * against the StandIn server. One test creates a request with a service and a part, and another
 * deletes a request with its default reason. A third has duplicate items, out-of-stock parts and a
 * zero quantity refused. Robolectric records started activities without running them, so
 * abrirManutencao builds the edit screen from the recorded intent and salvar hands its result back
 * with receiveResult. Both intents go through a Parcel round trip, so the screens receive copies
 * of their Parcelable extras as they would on a device. Server requests are read under the store's
 * lock as deep copies.
 */
package br.hyundai.linx.checkin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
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
import org.robolectric.shadows.ShadowToast;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import dmsstandin.Store;
import linx.lib.model.checkin.ItemSolicitacao;
import linx.lib.model.checkin.Solicitacao;

/** The check-in's requests (Solicitações tab and ManutencaoSolicitacaoActivity). */
@RunWith(RobolectricTestRunner.class)
public class SolicitacoesTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Opens the Solicitações tab once the check-in has loaded; returns its fragment. */
    static SolicitacoesFragment abrirSolicitacoes(CheckinActivity checkin) {
        StandIn.until(() -> checkin.getCheckin() != null && checkin.getCheckin().getCodigoCheckin() != 0
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        checkin.getActionBar().getTabAt(5).select();
        // leaving the Cliente tab may save the client (and search the vehicle again) under a progress dialog, which holds the screen
        shadowOf(android.os.Looper.getMainLooper()).idle();
        StandIn.until(() -> checkin.getFragmentManager().findFragmentByTag("solicitacoes") != null
                && checkin.getFragmentManager().findFragmentByTag("solicitacoes").getView() != null
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
        return (SolicitacoesFragment) checkin.getFragmentManager().findFragmentByTag("solicitacoes");
    }

    /** The descriptions of the requests listed on the tab. */
    private static String descricoes(SolicitacoesFragment fragment) {
        // Builds each group row with a null convertView and appends its description followed by
        // ";": two requests give "A;B;", and none gives "".
        ExpandableListView lista = fragment.getView().findViewById(R.id.elvSolicitacoes);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lista.getExpandableListAdapter().getGroupCount(); i++) {
            View grupo = lista.getExpandableListAdapter().getGroupView(i, false, null, lista);
            s.append(((TextView) grupo.findViewById(R.id.tvDescricaoSolicitacaoCheckin)).getText()).append(";");
        }
        return s.toString();
    }

    /** Taps a button of the request's row on the tab. */
    private static void tocarNaSolicitacao(SolicitacoesFragment fragment, int posicao, int botao) {
        ExpandableListView lista = fragment.getView().findViewById(R.id.elvSolicitacoes);
        ExpandableListAdapter adapter = lista.getExpandableListAdapter();
        // Clicks the button on a fresh row built by the adapter, not on the row shown on screen.
        adapter.getGroupView(posicao, false, null, lista).findViewById(botao).performClick();
    }

    /** The intent as the system hands it over: written to a parcel and read back (extras are copies). */
    private static Intent viaSistema(Intent intent) {
        // Writes the intent, rewinds to position 0 before reading it back, and recycles the
        // parcel; the class loader must be set before any extra is read, or the Solicitacao
        // objects cannot be unmarshalled.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copia = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copia.setExtrasClassLoader(Solicitacao.class.getClassLoader());
        return copia;
    }

    /** The ManutencaoSolicitacaoActivity the check-in started, built and resumed. */
    private static ManutencaoSolicitacaoActivity abrirManutencao(CheckinActivity checkin) {
        Intent[] aberta = new Intent[1];
        // The one-element array lets the lambda keep the intent, since a lambda cannot assign a
        // captured local. Each getNextStartedActivity call consumes an intent, so one without a
        // component is dropped while waiting.
        StandIn.until(() -> (aberta[0] = shadowOf(checkin).getNextStartedActivity()) != null && aberta[0].getComponent() != null);
        assertEquals(ManutencaoSolicitacaoActivity.class.getName(), aberta[0].getComponent().getClassName());
        return Robolectric.buildActivity(ManutencaoSolicitacaoActivity.class, viaSistema(aberta[0])).setup().get();
    }

    /** Searches (services or parts, by their search field and button) and taps add on the first result. */
    private static void adicionar(ManutencaoSolicitacaoActivity tela, int campo, int botao, int resultados, String texto) {
        ((TextView) tela.findViewById(campo)).setText(texto);
        ListView lista = tela.findViewById(resultados);
        int antes = ((ListView) tela.findViewById(R.id.lv_itens_escolhidos_solicitacao)).getAdapter().getCount();
        tela.findViewById(botao).performClick();
        // Waits for the search results, then taps add on the first one.
        StandIn.until(() -> lista.getAdapter().getCount() > 0);
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.ibActionItemSolicitacaoCheckin).performClick();
    }

    private static void adicionarServico(ManutencaoSolicitacaoActivity tela, String texto) {
        adicionar(tela, R.id.et_buscar_servico_solicitacao, R.id.ivBuscarServicos, R.id.lv_buscar_servicos_solicitacao, texto);
    }

    private static void adicionarPeca(ManutencaoSolicitacaoActivity tela, String texto) {
        adicionar(tela, R.id.etBuscarPecaSolicitacao, R.id.ivBuscarPecas, R.id.lv_buscar_pecas_solicitacao, texto);
    }

    /** Saves the request on its screen and hands the result back to the check-in, as the system does. */
    private static void salvar(CheckinActivity checkin, ManutencaoSolicitacaoActivity tela) {
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.salvar_solicitacao_actbar));
        // The result intent also goes through the parcel, so the check-in receives copies, as from
        // the system.
        shadowOf(checkin).receiveResult(tela.getIntent(), shadowOf(tela).getResultCode(), viaSistema(shadowOf(tela).getResultIntent()));
    }

    /** The requests of the check-in stored on the stand-in. */
    private JsonArray noServidor(int codigoCheckin) {
        Store store = standIn.server.store();
        synchronized (store) {
            for (JsonElement e : store.seed("Checkins").getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                // Returns a deep copy of the Solicitacoes array, so later server writes do not
                // change it; the AssertionError is thrown only after the lock is released.
                if (c.get("CodigoCheckin").getAsInt() == codigoCheckin) return c.getAsJsonArray("Solicitacoes").deepCopy();
            }
        }
        throw new AssertionError("check-in " + codigoCheckin + " fora do servidor");
    }

    private JsonObject solicitacaoNoServidor(int codigoCheckin, String descricao) {
        for (JsonElement e : noServidor(codigoCheckin)) {
            if (e.getAsJsonObject().get("DescricaoSolicitacao").getAsString().equals(descricao)) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void novaSolicitacaoComServicoEPecaEGuardadaNoServidor() {
        CheckinActivity checkin = CheckinFlow.abrirCheckin("consultor", "hyundai123", "5011");
        SolicitacoesFragment fragment = abrirSolicitacoes(checkin);
        // The two requests seeded on check-in 8011, in server order.
        assertEquals("FAZER A REVISÃO DE 40.000 KM;VERIFICAR RUÍDO NA SUSPENSÃO DIANTEIRA;", descricoes(fragment));

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.nova_solicitacao_actbar));
        ManutencaoSolicitacaoActivity tela = abrirManutencao(checkin);
        ((EditText) tela.findViewById(R.id.et_checkin_solicitacao)).setText("TROCAR PASTILHAS DE FREIO");
        adicionarServico(tela, "pastilhas");
        adicionarPeca(tela, "pastilha de freio diant");
        assertEquals(2, ((ListView) tela.findViewById(R.id.lv_itens_escolhidos_solicitacao)).getAdapter().getCount());
        salvar(checkin, tela);

        StandIn.until(() -> solicitacaoNoServidor(8011, "TROCAR PASTILHAS DE FREIO") != null);
        JsonObject salva = solicitacaoNoServidor(8011, "TROCAR PASTILHAS DE FREIO");
        // The service code and both items are checked in the order they were added: service first,
        // then part.
        assertEquals("1", salva.get("CodigoTipoServico").getAsString());
        JsonArray itens = salva.getAsJsonArray("Itens");
        assertEquals(2, itens.size());
        assertEquals("302", itens.get(0).getAsJsonObject().get("CodigoItem").getAsString());
        assertEquals("SRV", itens.get(0).getAsJsonObject().get("TipoItem").getAsString());
        // Quantities are compared as strings, so 1.5 must arrive as "1.5".
        assertEquals("1.5", itens.get(0).getAsJsonObject().get("QuantidadeItem").getAsString());
        assertEquals("40011", itens.get(1).getAsJsonObject().get("CodigoItem").getAsString());
        assertEquals("PCA", itens.get(1).getAsJsonObject().get("TipoItem").getAsString());
        assertEquals("1", itens.get(1).getAsJsonObject().get("QuantidadeItem").getAsString());
        // The total below is shown in Brazilian format, with a dot for thousands and a comma for
        // decimals: 1141.10 is "R$ 1.141,10".
        assertEquals("FAZER A REVISÃO DE 40.000 KM;VERIFICAR RUÍDO NA SUSPENSÃO DIANTEIRA;TROCAR PASTILHAS DE FREIO;",
                descricoes(fragment));
        // 558.70 + 150.00 + 1.5 x 95.00 + 289.90
        assertEquals("R$ 1.141,10", ((TextView) checkin.findViewById(R.id.tv_total_solicitacoes_valor)).getText().toString());
    }

    @Test
    public void solicitacaoExcluidaVaiComSeuMotivoESomeAoRecarregar() {
        RecepcaoActivity recepcao = CheckinFlow.abrirQuadroDoDia("consultor", "hyundai123");
        CheckinActivity checkin = CheckinFlow.abrirAgenda(recepcao, "5011");
        SolicitacoesFragment fragment = abrirSolicitacoes(checkin);
        // Position 1 is the second request, the suspension one.
        tocarNaSolicitacao(fragment, 1, R.id.ibExcluirSolicitacaoCheckin);
        CheckinFlow.dialogo("Confirmar exclusão do item de solicitação").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The request leaves the list at once; the server only learns of the removal with the next
        // save, as the next comment notes.
        StandIn.until(() -> descricoes(fragment).equals("FAZER A REVISÃO DE 40.000 KM;"));

        // the removal goes to the server with the next save: here, editing the other request
        tocarNaSolicitacao(fragment, 0, R.id.ibEditarSolicitacaoCheckin);
        ManutencaoSolicitacaoActivity tela = abrirManutencao(checkin);
        adicionarPeca(tela, "oleo de motor");
        salvar(checkin, tela);
        // Waits until the edited request holds three items, the added oil among them.
        StandIn.until(() -> solicitacaoNoServidor(8011, "FAZER A REVISÃO DE 40.000 KM").getAsJsonArray("Itens").size() == 3);
        JsonObject excluida = solicitacaoNoServidor(8011, "VERIFICAR RUÍDO NA SUSPENSÃO DIANTEIRA");
        // The deleted request stays on the server, flagged Excluida, with code 0 and "NÃO
        // INFORMADO" as its reason.
        assertEquals(true, excluida.get("Excluida").getAsBoolean());
        assertEquals(0, excluida.get("CodigoExclusao").getAsInt());
        assertEquals("NÃO INFORMADO", excluida.get("DescricaoExclusao").getAsString());

        CheckinActivity recarregado = CheckinFlow.abrirAgenda(recepcao, "5011");
        // Reopening the appointment lists only the request that remains.
        assertEquals("FAZER A REVISÃO DE 40.000 KM;", descricoes(abrirSolicitacoes(recarregado)));
        // 520.00 + 38.70 + 54.00
        assertEquals("R$ 612,70", ((TextView) recarregado.findViewById(R.id.tv_total_solicitacoes_valor)).getText().toString());
    }

    @Test
    public void itemRepetidoPecaSemEstoqueEQuantidadeZeroSaoRecusados() {
        CheckinActivity checkin = CheckinFlow.abrirCheckin("consultor", "hyundai123", "5011");
        abrirSolicitacoes(checkin).onOptionsItemSelected(new RoboMenuItem(R.id.nova_solicitacao_actbar));
        ManutencaoSolicitacaoActivity tela = abrirManutencao(checkin);
        ListView escolhidos = tela.findViewById(R.id.lv_itens_escolhidos_solicitacao);

        // The second add of the same service is refused with a toast, and the chosen list keeps
        // one item.
        adicionarServico(tela, "alinhamento");
        adicionarServico(tela, "alinhamento");
        assertEquals("O item 'ALINHAMENTO E BALANCEAMENTO' já foi selecionado.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, escolhidos.getAdapter().getCount());

        ((TextView) tela.findViewById(R.id.etBuscarPecaSolicitacao)).setText("pastilha de freio traseira");
        tela.findViewById(R.id.ivBuscarPecas).performClick();
        ListView pecas = tela.findViewById(R.id.lv_buscar_pecas_solicitacao);
        // The search for a rear pad part returns one row, marked "Sem estoque", whose add button
        // is INVISIBLE.
        StandIn.until(() -> pecas.getAdapter().getCount() == 1);
        View linha = pecas.getAdapter().getView(0, null, pecas);
        assertEquals("Sem estoque", ((TextView) linha.findViewById(R.id.tvSemEstoque)).getText().toString());
        assertEquals(View.INVISIBLE, linha.findViewById(R.id.ibActionItemSolicitacaoCheckin).getVisibility());

        // Entering 0 as the quantity is refused with a toast, and the item keeps its quantity of
        // "1.0".
        escolhidos.getAdapter().getView(0, null, escolhidos).findViewById(R.id.btQuantidade).performClick();
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_checkin_quantidade_item) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_checkin_quantidade_item)).setText("0");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_checkin_quantidade_item_confirmar).performClick();
        assertEquals("Quantidade deve ser maior que zero.", ShadowToast.getTextOfLatestToast());
        assertEquals("1.0", ((ItemSolicitacao) escolhidos.getAdapter().getItem(0)).getQuantidadeItem());
    }
}
