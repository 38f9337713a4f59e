package br.hyundai.linx.encerramentoOs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.dashboard.DashboardActivity;
import linx.lib.model.valorizacaoOs.OrdemServico;

@RunWith(RobolectricTestRunner.class)
public class EncerramentoActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private EncerramentoActivity abrir(String codigoOs) throws Exception {
        DashboardActivity dashboard = StandIn.logar("consultor", "hyundai123");
        OrdemServico os = null;
        for (com.google.gson.JsonElement e : standIn.server.store().seed("EncerramentoOs").getAsJsonObject().getAsJsonArray("OrdensServico")) {
            if (e.getAsJsonObject().get("CodigoOs").getAsString().equals(codigoOs)) os = new OrdemServico(new JSONObject(e.toString()));
        }
        // as BuscarEncerramentoOsAdapter does: the OS as the "OrdemServico" extra, request code 3
        Intent intent = new Intent(dashboard, EncerramentoActivity.class);
        intent.putExtra("OrdemServico", os);
        dashboard.startActivityForResult(intent, 3);
        Intent aberta = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        EncerramentoActivity tela = Robolectric.buildActivity(EncerramentoActivity.class, aberta).setup().get();
        StandIn.until(() -> ((TextView) tela.findViewById(R.id.tvDataOs)).getText().length() > 0);
        return tela;
    }

    @Test
    public void abre() throws Exception {
        EncerramentoActivity tela = abrir("45310");
        StandIn.until(() -> false == true || ((TextView) tela.findViewById(R.id.tvDataOs)).getText().length() > 0);
        br.hyundai.linx.AppLauncher.class.getName();
        dump(tela.getWindow().getDecorView(), "");
    }

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v.getVisibility() == View.VISIBLE) System.out.println(ind + v.getClass().getSimpleName() + " " + id + t);
        if (v instanceof android.view.ViewGroup && v.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }
}
