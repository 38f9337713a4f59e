/*
 * Robolectric tests of the service-order search and view screens for a consultant. abrirBusca logs
 * in, opens the third post-sales tile and waits for the search the screen runs on its own. abrirOs
 * taps a row, takes the intent started from the application context and builds
 * ValorizacaoActivity, waiting until the order's date shows. The tests check row colours and
 * totals, the dialog chain that registers an entry invoice, and the currency mask of the vehicle
 * value, reading saved data back from the "ValorizacaoOs" seed.
 */
package br.hyundai.linx.valorizacaoOs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.aprovacaoDescontosOs.AprovacaoDescontoActivityTest;
import br.hyundai.linx.dashboard.DashboardActivity;

@RunWith(RobolectricTestRunner.class)
public class ValorizacaoActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Logs in as consultor and opens the tile "Visualização de O.S." (3rd of pós-venda), its first search done. */
    private static BuscarValorizacaoActivity abrirBusca() {
        DashboardActivity dashboard = StandIn.logar("consultor", "hyundai123");
        GridView posVenda = dashboard.findViewById(R.id.gvFuncionalidadesPosVendas);
        // Position 2 is the third tile; the same number is passed as position and id.
        posVenda.performItemClick(posVenda.getAdapter().getView(2, null, posVenda), 2, 2);
        // proximaTela supplies the intent the tile click started, so the search screen is built
        // from it.
        BuscarValorizacaoActivity busca = Robolectric.buildActivity(BuscarValorizacaoActivity.class,
                AprovacaoDescontoActivityTest.proximaTela(dashboard)).setup().get();
        StandIn.until(() -> resultados(busca).getCount() > 0);
        return busca;
    }

    private static ListView resultados(Activity busca) {
        return busca.findViewById(R.id.lvResultadosOs);
    }

    private static View linha(Activity busca, int posicao) {
        // Each call renders a new row view, so text and colours are read as the adapter currently
        // sets them.
        return resultados(busca).getAdapter().getView(posicao, null, resultados(busca));
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the row and opens the OS view it starts (from the application context), its OS loaded. */
    private static ValorizacaoActivity abrirOs(Activity busca, int posicao) {
        linha(busca, posicao).findViewById(R.id.llItem).performClick();
        // The row starts the activity from the application context, so the intent is taken from
        // the application's shadow and not from busca.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ValorizacaoActivity os = Robolectric.buildActivity(ValorizacaoActivity.class, intent).setup().get();
        // A non-empty date field marks the order as loaded.
        StandIn.until(() -> !texto(os.getWindow().getDecorView(), R.id.tvDataOs).isEmpty());
        return os;
    }

    @Test
    public void buscaPelaPlacaAchaAOsEncerradaESuaVisaoMostraOsTotais() {
        BuscarValorizacaoActivity busca = abrirBusca();
        // Three orders are listed before any filter is applied.
        assertEquals(3, resultados(busca).getCount());

        ((EditText) busca.findViewById(R.id.etBuscaPlaca)).setText("qrs-2t34");
        busca.findViewById(R.id.bBuscarOs).performClick();
        StandIn.until(() -> resultados(busca).getCount() == 1);
        View linha = linha(busca, 0);
        assertEquals("45098", texto(linha, R.id.tvCodOs));
        assertEquals("R$ 4.301,00", texto(linha, R.id.tvTotal));
        assertEquals(Color.parseColor(BuscarOsAdapter.COR_OS_FECHADA), ((TextView) linha.findViewById(R.id.tvCodOs)).getCurrentTextColor());

        View os = abrirOs(busca, 0).getWindow().getDecorView();
        assertEquals("ENCERRADA", texto(os, R.id.tvStatusOs));
        assertEquals("TRANSPORTES RAPIDO LTDA (11) 3456-7890", texto(os, R.id.tvClienteOs));
        // In these data the insurer's 2.801,00 equals the 4.301,00 total less the 1.500,00
        // franchise; the 189,00 discount is shown separately.
        assertEquals("R$ 4.301,00", texto(os, R.id.tvTotalItemTotal));
        assertEquals("R$ 189,00", texto(os, R.id.tvValorDescontoTotal));
        assertEquals("R$ 1.500,00", texto(os, R.id.tvTotalItemFranquia));
        LinearLayout pagadores = os.findViewById(R.id.ll_valorizacao_totais_responsaveis);
        assertEquals("SEGURADORA R$ 2.801,00", texto(pagadores, R.id.tv_valorizacao_nome_responsavel) + " "
                + texto(pagadores, R.id.tv_valorizacao_valor_responsavel));
    }

    @Test
    public void notaDeEntradaPedeOValorDoVeiculoEAceitaANotaDigitada() {
        BuscarValorizacaoActivity busca = abrirBusca();
        // The first row of the default list is an open order, drawn in COR_OS_ABERTA.
        assertEquals(Color.parseColor(BuscarOsAdapter.COR_OS_ABERTA), ((TextView) linha(busca, 0).findViewById(R.id.tvCodOs)).getCurrentTextColor());
        ValorizacaoActivity os = abrirOs(busca, 0);
        RoboMenu menu = new RoboMenu(os);
        // The menu is built on a RoboMenu so its items can be found; the entry-invoice item
        // becomes visible only later, hence the wait.
        os.onCreateOptionsMenu(menu);
        StandIn.until(() -> menu.findItem(R.id.bt_gerar_nota_fiscal_entrada).isVisible());

        ((RoboMenuItem) menu.findItem(R.id.bt_gerar_nota_fiscal_entrada)).click();
        AlertDialog valor = AprovacaoDescontoActivityTest.dialogo("É preciso informar o valor do veículo para gerar a nota fiscal de entrada da O.S. 45120.");
        ((EditText) ((ViewGroup) ((ViewGroup) valor.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0)).setText("95000");
        valor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive answer chooses typing the customer's own invoice data, which leads to the
        // invoice-data dialog.
        AprovacaoDescontoActivityTest.dialogo("O veículo já tem nota fiscal emitida pelo cliente? Sim: digitar os dados dela (descrição livre). Não: emitir a nota de entrada.")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog nota = AprovacaoDescontoActivityTest.dialogo("Preencha os dados da nota fiscal digitada.");
        ((EditText) nota.findViewById(R.id.etNumeroNotaFiscal)).setText("77");
        ((EditText) nota.findViewById(R.id.etSerieNotaFiscal)).setText("2");
        ((EditText) nota.findViewById(R.id.etContador)).setText("3");
        nota.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AprovacaoDescontoActivityTest.dialogo("Nota fiscal de entrada 77 série 2 registrada para a O.S. 45120.");

        JsonObject gravada = null;
        // Scans every stored order and keeps the one with code 45120; if none matches, gravada
        // stays null and the asserts throw.
        for (JsonElement e : standIn.server.store().seed("ValorizacaoOs").getAsJsonObject().getAsJsonArray("OrdensServico")) {
            if (e.getAsJsonObject().get("CodigoOs").getAsString().equals("45120")) gravada = e.getAsJsonObject();
        }
        // The typed 95000 is saved as the vehicle value, together with the entry transaction type
        // and the typed counter.
        assertEquals(95000.0, gravada.get("ValorVeiculo").getAsDouble(), 0.001);
        assertEquals("E51 - ENTRADA VEICULO CLIENTE", gravada.getAsJsonObject("NotaEntrada").get("TipoTransacao").getAsString());
        assertEquals("3", gravada.getAsJsonObject("NotaEntrada").get("Contador").getAsString());
    }

    @Test
    public void valorDoVeiculoDigitadoAlgarismoPorAlgarismo() {
        ValorizacaoActivity os = abrirOs(abrirBusca(), 0);
        RoboMenu menu = new RoboMenu(os);
        os.onCreateOptionsMenu(menu);
        StandIn.until(() -> menu.findItem(R.id.bt_gerar_nota_fiscal_entrada).isVisible());
        ((RoboMenuItem) menu.findItem(R.id.bt_gerar_nota_fiscal_entrada)).click();
        AlertDialog valor = AprovacaoDescontoActivityTest.dialogo("É preciso informar o valor do veículo para gerar a nota fiscal de entrada da O.S. 45120.");
        EditText campo = (EditText) ((ViewGroup) ((ViewGroup) valor.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        // Digits are inserted one by one at the cursor so the mask reacts to each; the last two of
        // "8750000" become cents, giving 87.500,00.
        for (char c : "8750000".toCharArray()) campo.getText().insert(campo.getSelectionStart(), String.valueOf(c));
        assertEquals("R$ 87.500,00", campo.getText().toString());
    }
}
