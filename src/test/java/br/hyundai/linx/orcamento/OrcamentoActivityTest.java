/*
 * Robolectric tests of the budget screen for a logged-in consultant. Searching a contact number
 * enables the request-type buttons that contact has, choosing one lists its budgets, and opening a
 * budget fills the parts and services lists whose approval checkboxes drive the total shown. The
 * second test stops the test server before searching to check the error dialog.
 */
package br.hyundai.linx.orcamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.checkin.CheckinFlow;
import linx.lib.util.TextFormatter;

@RunWith(RobolectricTestRunner.class)
public class OrcamentoActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void itemDoOrcamentoDesaprovadoEAprovadoMudaOTotal() {
        Activity dashboard = StandIn.logar("consultor", "hyundai123");
        OrcamentoActivity orcamento = Robolectric.buildActivity(OrcamentoActivity.class,
                new Intent(dashboard, OrcamentoActivity.class)).setup().get();
        TextView total = orcamento.findViewById(R.id.tv_valor_total);
        // the budget goes to the configured server, not through the proxy that fixed hosts take
        System.setProperty("http.proxyPort", "1");
        ((EditText) orcamento.findViewById(R.id.et_numero_contato)).setText("351495");
        // The search reads the number from the field, so the text is set before the click.
        orcamento.findViewById(R.id.iv_buscar_contato).performClick();
        // the contact has external and revision requests
        assertTrue(orcamento.findViewById(R.id.bt_externa).isEnabled());
        assertTrue(orcamento.findViewById(R.id.bt_revisao).isEnabled());
        // Only the types the contact has are enabled; warranty stays disabled.
        assertFalse(orcamento.findViewById(R.id.bt_garantia).isEnabled());

        orcamento.findViewById(R.id.bt_externa).performClick();
        ListView orcamentos = orcamento.findViewById(R.id.lv_orcamento);
        assertEquals(1, orcamentos.getAdapter().getCount());
        // Clicking position 0 with a freshly built row view opens the only budget listed.
        orcamentos.performItemClick(orcamentos.getAdapter().getView(0, null, orcamentos), 0, 0);
        ListView pecas = orcamento.findViewById(R.id.lv_solicitacoes_pecas);
        assertEquals(2, pecas.getAdapter().getCount());
        assertEquals(2, ((ListView) orcamento.findViewById(R.id.lv_solicitacoes_servicos)).getAdapter().getCount());
        // 868.80 is the total with every part and service approved.
        assertEquals(TextFormatter.formatCurrency(868.80), total.getText().toString());

        CheckBox bieleta = pecas.getAdapter().getView(0, null, pecas).findViewById(R.id.cb_aprovado);
        // Unchecking the first part takes it out of the total: 868.80 − 489.00 = 379.80 for that
        // part, and checking it again restores 868.80.
        bieleta.setChecked(false);
        assertEquals(TextFormatter.formatCurrency(489.00), total.getText().toString());
        bieleta.setChecked(true);
        assertEquals(TextFormatter.formatCurrency(868.80), total.getText().toString());
    }

    @Test
    public void buscaComOServidorForaDoArAvisaQueNaoBuscouOContato() {
        Activity dashboard = StandIn.logar("consultor", "hyundai123");
        OrcamentoActivity orcamento = Robolectric.buildActivity(OrcamentoActivity.class,
                new Intent(dashboard, OrcamentoActivity.class)).setup().get();
        // The server is stopped only after the screen is built, so only the contact search meets
        // the failure.
        standIn.server.stop();
        ((EditText) orcamento.findViewById(R.id.et_numero_contato)).setText("351495");
        orcamento.findViewById(R.id.iv_buscar_contato).performClick();
        // Expects a dialog with this message rather than a crash or an empty result.
        CheckinFlow.dialogo("Não foi possível buscar o contato.");
    }
}
