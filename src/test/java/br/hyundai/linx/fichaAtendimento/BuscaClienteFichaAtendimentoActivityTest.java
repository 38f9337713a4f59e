/*
 * Tests the customer search behind the Ficha de Atendimento tile, from login through the search to
 * the next screen. Searches run by name, phone or CPF/CNPJ, and results land in an
 * ExpandableListView. For a client with no open atendimentos, tapping the client's action opens
 * FichaAtendimentoActivity with the client's data. For a client with open atendimentos, the same
 * tap shows a dialog listing them. The tests also cover paging, the minimum name length, saving a
 * ficha with a sales consultant, and the way a recreated screen refills its results from a local
 * cache after the server is stopped.
 */
package br.hyundai.linx.fichaAtendimento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.dashboard.DashboardActivity;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;

@RunWith(RobolectricTestRunner.class)
public class BuscaClienteFichaAtendimentoActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The next screen the activity opens (the permission request the dashboard makes is not one). */
    private static Intent proximaTela(Activity activity) {
        Intent[] aberta = new Intent[1];
        StandIn.until(() -> (aberta[0] = shadowOf(activity).getNextStartedActivity()) != null
                && aberta[0].getComponent() != null);
        return aberta[0];
    }

    /** Logs in as the consultant and taps the Ficha de Atendimento tile. */
    private static ActivityController<BuscaClienteFichaAtendimentoActivity> abrirBusca() {
        DashboardActivity dashboard = StandIn.logar("consultor", "hyundai123");
        GridView veiculos = dashboard.findViewById(R.id.gvFuncionalidadesVeiculos);
        // Ficha de Atendimento is the first tile of the vehicles grid.
        veiculos.performItemClick(veiculos.getAdapter().getView(0, null, veiculos), 0, 0);
        Intent aberta = proximaTela(dashboard);
        assertEquals(BuscaClienteFichaAtendimentoActivity.class.getName(), aberta.getComponent().getClassName());
        return Robolectric.buildActivity(BuscaClienteFichaAtendimentoActivity.class, aberta).setup();
    }

    private static BuscaClienteFichaAtendimentoAdapter lista(Activity busca) {
        return (BuscaClienteFichaAtendimentoAdapter) ((ExpandableListView) busca.findViewById(R.id.elvBuscaClientes))
                .getExpandableListAdapter();
    }

    /**
     * The wait expects an exact group count, so a search that returns a different number of
     * results times out instead of passing.
     */
    private static void buscarPorNome(Activity busca, String nome, int grupos) {
        ((EditText) busca.findViewById(R.id.etBuscaClienteNome)).setText(nome);
        busca.findViewById(R.id.bBuscarCliente).performClick();
        StandIn.until(() -> lista(busca).getGroupCount() == grupos);
    }

    private static String nome(Activity busca, int posicao) {
        return ((Cliente) lista(busca).getGroup(posicao)).getNomeCliente();
    }

    @Test
    public void buscaPorNomePaginaEARepeticaoVemDoCacheLocal() {
        ActivityController<BuscaClienteFichaAtendimentoActivity> controller = abrirBusca();
        BuscaClienteFichaAtendimentoActivity busca = controller.get();
        // "silva" yields 21 groups: the adapter reports the one at index 20 as the more-results
        // row.
        buscarPorNome(busca, "silva", 21);
        assertEquals("ADRIANA DA SILVA", nome(busca, 0));
        assertTrue(lista(busca).isMaisResultados(20));

        ExpandableListView elv = busca.findViewById(R.id.elvBuscaClientes);
        // Tapping the more-results row loads the next page, and the list grows to 23 groups.
        elv.performItemClick(lista(busca).getGroupView(20, false, null, elv), 20, 20);
        StandIn.until(() -> lista(busca).getGroupCount() == 23);
        assertEquals("YASMIN DA SILVA", nome(busca, 22));

        // the same screen again (rotation, process restore) within 30 minutes: from the local cache, no server
        standIn.server.stop();
        BuscaClienteFichaAtendimentoActivity denovo = controller.recreate().get();
        assertEquals(23, lista(denovo).getGroupCount());
        assertEquals("WAGNER SILVA SANTOS", nome(denovo, 21));
    }

    @Test
    public void nomeCurtoNaoBuscaEAAjudaDizOMinimo() {
        BuscaClienteFichaAtendimentoActivity busca = abrirBusca().get();
        EditText nome = busca.findViewById(R.id.etBuscaClienteNome);
        // Two characters are below the three-character minimum: the search button is disabled and
        // the text turns red.
        nome.setText("si");
        assertFalse(busca.findViewById(R.id.bBuscarCliente).isEnabled());
        assertEquals(Color.RED, nome.getCurrentTextColor());

        busca.onOptionsItemSelected(new RoboMenuItem(R.id.ajuda_actbar));
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString().equals("Preencha pelo menos um dos campos com "
                + "no mínimo 3 caracteres e clique no botão \"Buscar\" para realizar a busca de clientes."));
    }

    @Test
    public void escolherClienteSemAtendimentoAbertoAbreAFichaComSeusDados() {
        // This client is found by phone number alone, with exactly one result.
        BuscaClienteFichaAtendimentoActivity busca = abrirBusca().get();
        ((EditText) busca.findViewById(R.id.etBuscaClienteTelefone)).setText("(11) 3101-2001");
        busca.findViewById(R.id.bBuscarCliente).performClick();
        StandIn.until(() -> lista(busca).getGroupCount() == 1);

        ExpandableListView elv = busca.findViewById(R.id.elvBuscaClientes);
        // The edit button lives in the group's first child view. For a client without open
        // atendimentos it starts FichaAtendimentoActivity, which fills the name field from the
        // chosen client.
        lista(busca).getChildView(0, 0, true, null, elv).findViewById(R.id.btFichaClienteEditar).performClick();
        Intent aberta = proximaTela(busca);
        assertEquals(FichaAtendimentoActivity.class.getName(), aberta.getComponent().getClassName());
        FichaAtendimentoActivity ficha = Robolectric.buildActivity(FichaAtendimentoActivity.class, aberta).setup().get();
        assertEquals("BRUNO SILVA SANTOS", ((EditText) ficha.findViewById(R.id.etFichaNome)).getText().toString());
    }

    @Test
    public void fichaSalvaComOConsultorEscolhidoFicaEntreOsAtendimentosAbertosDoCliente() {
        BuscaClienteFichaAtendimentoActivity busca = abrirBusca().get();
        buscarPorNome(busca, "silva", 21);
        ExpandableListView elv = busca.findViewById(R.id.elvBuscaClientes);
        // The second group of the "silva" search is a client with no open atendimento, so the
        // ficha opens directly.
        lista(busca).getChildView(1, 0, true, null, elv).findViewById(R.id.btFichaClienteEditar).performClick();
        FichaAtendimentoActivity ficha = Robolectric.buildActivity(FichaAtendimentoActivity.class, proximaTela(busca)).setup().get();
        ListView consultores = ficha.findViewById(R.id.lvFichaConsultores);
        // The consultant list loads from the server with three entries.
        StandIn.until(() -> consultores.getAdapter().getCount() == 3);

        // Saving with no consultant selected is refused with a toast and does not finish the
        // screen.
        ficha.findViewById(R.id.btFichaSalvar).performClick();
        assertEquals("Selecione o consultor de vendas.", ShadowToast.getTextOfLatestToast());

        // Choosing the consultant at position 1 and saving writes ficha 31045. The new atendimento
        // is appended to the end of the seed array for client 7002, and that consultant's
        // TotalAtendimentos becomes 6.
        consultores.performItemClick(consultores.getAdapter().getView(1, null, consultores), 1, 0);
        ficha.findViewById(R.id.btFichaSalvar).performClick();
        StandIn.until(ficha::isFinishing);
        assertEquals("Ficha de atendimento 31045 gravada.", ShadowToast.getTextOfLatestToast());
        JsonObject vendas = standIn.server.store().seed("FichaAtendimento").getAsJsonObject();
        JsonArray atendimentos = vendas.getAsJsonArray("Atendimentos");
        assertEquals("7002", atendimentos.get(atendimentos.size() - 1).getAsJsonObject().get("CodigoCliente").getAsString());
        assertEquals(6, vendas.getAsJsonArray("ConsultoresVenda").get(1).getAsJsonObject().get("TotalAtendimentos").getAsInt());

        // the client's next "Abrir ficha" lists it among the open atendimentos
        lista(busca).getChildView(1, 0, true, null, elv).findViewById(R.id.btFichaClienteEditar).performClick();
        // This time the same client has an open atendimento, so a dialog listing it appears
        // instead of the ficha.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.llAtendimentos) != null);
        // Each row of llAtendimentos is a LinearLayout whose first two TextViews hold the
        // atendimento number and the consultant.
        LinearLayout linha = (LinearLayout) ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.llAtendimentos)).getChildAt(0);
        assertEquals("31045 RENATA GOMES", ((TextView) linha.getChildAt(0)).getText() + " " + ((TextView) linha.getChildAt(1)).getText());
    }

    @Test
    public void clienteSemCelularPorCnpjAbreAFicha() {
        // The CNPJ is typed with its punctuation, and the search still finds exactly one client.
        BuscaClienteFichaAtendimentoActivity busca = abrirBusca().get();
        ((EditText) busca.findViewById(R.id.etBuscaClienteCPFCNPJ)).setText("12.345.678/0001-95");
        busca.findViewById(R.id.bBuscarCliente).performClick();
        StandIn.until(() -> lista(busca).getGroupCount() == 1);

        ExpandableListView elv = busca.findViewById(R.id.elvBuscaClientes);
        lista(busca).getChildView(0, 0, true, null, elv).findViewById(R.id.btFichaClienteEditar).performClick();
        assertEquals(FichaAtendimentoActivity.class.getName(), proximaTela(busca).getComponent().getClassName());
    }

    @Test
    public void clienteComAtendimentosAbertosMostraOsEmVezDeAbrirAFicha() {
        BuscaClienteFichaAtendimentoActivity busca = abrirBusca().get();
        buscarPorNome(busca, "adriana", 1);

        ExpandableListView elv = busca.findViewById(R.id.elvBuscaClientes);
        lista(busca).getChildView(0, 0, true, null, elv).findViewById(R.id.btFichaClienteEditar).performClick();
        // A client with open atendimentos gets a dialog in llAtendimentos, one row per
        // atendimento; this client has two.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.llAtendimentos) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("O Cliente ADRIANA DA SILVA possui os seguintes atendimentos em aberto:",
                ((TextView) dialog.findViewById(R.id.tvClienteAtendimento)).getText().toString());
        LinearLayout linhas = dialog.findViewById(R.id.llAtendimentos);
        assertEquals(2, linhas.getChildCount());
        assertEquals("31044", ((TextView) ((LinearLayout) linhas.getChildAt(1)).getChildAt(0)).getText().toString());
        // Drains every intent started so far and checks that none has a component, which proves
        // the ficha screen was not opened.
        for (Intent aberta; (aberta = shadowOf(busca).getNextStartedActivity()) != null; ) {
            assertEquals(null, aberta.getComponent());
        }

        busca.onBackPressed();
        // Back from the search returns explicitly to DashboardActivity.
        assertEquals(DashboardActivity.class.getName(), proximaTela(busca).getComponent().getClassName());
    }
}
