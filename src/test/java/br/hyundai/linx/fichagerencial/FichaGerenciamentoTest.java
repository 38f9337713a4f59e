package br.hyundai.linx.fichagerencial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.dashboard.DashboardActivity;
import br.hyundai.linx.oficina.FichaGerenciamento.FichaGerenciamentoActivity;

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

    /** Logs in as the consultant and taps the tile Ficha de Gerenciamento: the search popup. */
    private static BuscaFichaGerencialActivity buscaDoConsultor() {
        DashboardActivity dashboard = StandIn.logar("consultor", "hyundai123");
        GridView g = dashboard.findViewById(R.id.gvFuncionalidadesPosVendas);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            TextView nome = g.getAdapter().getView(i, null, g).findViewById(R.id.tvDescricaoFuncionalidade);
            if (nome.getText().toString().equals("Ficha de Gerenciamento")) g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
        }
        return Robolectric.buildActivity(BuscaFichaGerencialActivity.class, proxima(dashboard)).setup().get();
    }

    private static void buscar(boolean porCheckin, String numero) {
        Dialog popup = ShadowDialog.getLatestDialog();
        ((RadioButton) popup.findViewById(porCheckin ? R.id.checkin_rb : R.id.ordemservico_rb)).setChecked(true);
        ((EditText) popup.findViewById(R.id.numero_os_edit_text)).setText(numero);
        popup.findViewById(R.id.pesquisa_ficha_gerencial_btn).performClick();
    }

    private static String linha(ListView lista, int pos, int id) {
        return ((TextView) lista.getAdapter().getView(pos, null, lista).findViewById(id)).getText().toString();
    }

    @Test
    public void buscaPorCheckinAbreAFichaDaOs() {
        BuscaFichaGerencialActivity busca = buscaDoConsultor();
        buscar(true, "880");
        Intent ficha = proxima(busca);
        assertEquals(4521, ficha.getIntExtra("NroOS", 0));
        FichaGerenciamentoActivity tela = Robolectric.buildActivity(FichaGerenciamentoActivity.class, ficha).setup().get();
        StandIn.until(() -> ((ListView) tela.findViewById(R.id.lv_obs_problema_agendamento)) != null);
        ListView problemas = tela.findViewById(R.id.lv_obs_problema_agendamento);
        System.out.println("PROBLEMAS " + problemas.getAdapter().getCount());
    }
}
