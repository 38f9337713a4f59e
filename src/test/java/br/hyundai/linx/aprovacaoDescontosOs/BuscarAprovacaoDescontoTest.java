/*
 * Robolectric test of the discount search screen: opened after login, it lists the discounts of
 * the current filial and loads the items of the first one, and a client-name search narrows both
 * lists. Expected money values go through TextFormatter.formatCurrency, so they match the app's
 * own formatting of 341.82 and 297.50 rather than a hand-written string.
 */
package br.hyundai.linx.aprovacaoDescontosOs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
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
import linx.lib.util.TextFormatter;

@RunWith(RobolectricTestRunner.class)
public class BuscarAprovacaoDescontoTest {

    @Rule
    public StandIn standIn = new StandIn();

    private static String texto(ListView lista, int posicao, int id) {
        // Builds a row view through the adapter, with no parent layout pass, just to read one text
        // field of that row.
        return ((TextView) lista.getAdapter().getView(posicao, null, lista).findViewById(id)).getText().toString();
    }

    @Test
    public void descontosDaFilialEOsItensDaOsEscolhida() {
        Activity dashboard = StandIn.logar("consultor", "hyundai123");
        BuscarAprovacaoDescontoActivity busca = Robolectric.buildActivity(BuscarAprovacaoDescontoActivity.class,
                new Intent(dashboard, BuscarAprovacaoDescontoActivity.class)).setup().get();
        ListView descontos = busca.findViewById(R.id.lvResultadosDescontos);
        ListView itens = busca.findViewById(R.id.lvItensDescontos);
        // every discount of the filial, the first one's items loaded at once
        StandIn.until(() -> itens.getAdapter() != null);
        assertEquals(2, descontos.getAdapter().getCount());
        assertEquals(2, itens.getAdapter().getCount());
        assertEquals("40211 - BIELETA DIANTEIRA", texto(itens, 0, R.id.tv_item_desconto_descricao));
        assertEquals(TextFormatter.formatCurrency(341.82), texto(itens, 0, R.id.tv_item_desconto_total));

        // search by the client's name: needs three letters
        assertFalse(busca.findViewById(R.id.bBuscarOs).isEnabled());
        ((EditText) busca.findViewById(R.id.etBuscaClienteNome)).setText("ana");
        assertTrue(busca.findViewById(R.id.bBuscarOs).isEnabled());
        // With "ana" typed the button is enabled and the search returns a single discount, OS
        // 45133, whose one item totals 297.50.
        busca.findViewById(R.id.bBuscarOs).performClick();
        // Both counts are awaited together so the items list is the new result's, not the two
        // items of the first discount still shown.
        StandIn.until(() -> descontos.getAdapter().getCount() == 1 && itens.getAdapter().getCount() == 1);
        assertEquals("45133", texto(descontos, 0, R.id.tv_busca_desconto_os));
        assertEquals(TextFormatter.formatCurrency(297.50), texto(itens, 0, R.id.tv_item_desconto_total));
    }
}
