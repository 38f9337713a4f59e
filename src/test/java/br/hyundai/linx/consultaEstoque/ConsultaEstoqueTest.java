/*
 * Robolectric test for stock lookup. It logs in as a consultant, opens the stock grid, and goes
 * into a vehicle's details. Then it reserves the vehicle and adds a photo taken by chassi. veiculo
 * reads the vehicle's current record from the server store's ConsultaEstoque seed, so every check
 * after an action sees what the app sent. dialogo, which is package-visible for other tests, waits
 * for the newest visible non-progress alert.
 */
package br.hyundai.linx.consultaEstoque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.avaliacaoSeminovo.AvaliacaoSeminovoTest;

@RunWith(RobolectricTestRunner.class)
public class ConsultaEstoqueTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Walks the Veiculos array on each call rather than caching, because the app's requests change
     * the record. It returns null when no entry has that chassi.
     */
    private JsonObject veiculo(String chassi) {
        for (JsonElement v : standIn.server.store().seed("ConsultaEstoque").getAsJsonObject().getAsJsonArray("Veiculos")) {
            if (v.getAsJsonObject().get("Chassi").getAsString().equals(chassi)) return v.getAsJsonObject();
        }
        return null;
    }

    /** The latest dialog other than a progress dialog, once it shows. */
    static AlertDialog dialogo() {
        // A one-element array lets the polling lambda hand the dialog it found back to the method.
        AlertDialog[] d = new AlertDialog[1];
        // A dialog that is created but not yet showing, or only a progress dialog, does not count,
        // so callers can press its buttons right away.
        StandIn.until(() -> (d[0] = (AlertDialog) ShadowAlertDialog.getLatestDialog()) != null
                && !(d[0] instanceof ProgressDialog) && d[0].isShowing());
        return d[0];
    }

    @Test
    public void veiculoDoEstoqueReservadoEComFoto() {
        Activity dashboard = StandIn.logar("consultor", "hyundai123");
        ConsultaEstoqueActivity consulta = Robolectric.buildActivity(ConsultaEstoqueActivity.class,
                new Intent(dashboard, ConsultaEstoqueActivity.class)).setup().get();
        GridView grade = consulta.findViewById(R.id.gvConsultaEstoque);
        StandIn.until(() -> grade.getAdapter() != null);
        // the filial's available vehicles: the sold one and the other filial's are left out
        assertEquals(2, grade.getAdapter().getCount());
        // Clicks the second tile. Its intent is then used to build the details screen, whose model
        // text identifies the chassi checked below.
        grade.performItemClick(grade.getAdapter().getView(1, null, grade), 1, 1);
        Intent aberta = AvaliacaoSeminovoTest.proxima(consulta);
        DetalhamentoVeiculoActivity detalhe = Robolectric.buildActivity(DetalhamentoVeiculoActivity.class, aberta).setup().get();
        assertEquals("HATCH 1.0 MANUAL", ((TextView) detalhe.findViewById(R.id.tv_aprovacao_proposta_modelo)).getText().toString());

        detalhe.onOptionsItemSelected(new RoboMenuItem(R.id.reservar_actbar));
        // Confirms the reservation. The server record then gains ReservadoPor, and its
        // availability description becomes RESERVADO.
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> veiculo("9BHHATCH1024000002").has("ReservadoPor"));
        assertEquals("RESERVADO", veiculo("9BHHATCH1024000002").getAsJsonObject("Disponibilidade").get("Descricao").getAsString());
        assertTrue(((TextView) dialogo().findViewById(android.R.id.message)).getText().toString().contains("reservado para CARLOS ALBERTO SILVA"));
        // The details screen also refreshes its own availability label after the reservation.
        assertEquals("Disponibilidade:\n  RESERVADO", ((TextView) detalhe.findViewById(R.id.tvDescricaoDisponibilidade)).getText().toString());

        // a photo by chassi: the vehicle had none, so it becomes the cover
        detalhe.onOptionsItemSelected(new RoboMenuItem(R.id.picture_chassi_actbar));
        // The camera intent carries the EXTRA_OUTPUT URI where the picture is expected, and the
        // test fills it before returning RESULT_OK.
        Intent camera = shadowOf(detalhe).getNextStartedActivityForResult().intent;
        AvaliacaoSeminovoTest.foto(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(detalhe).receiveResult(camera, Activity.RESULT_OK, null);
        StandIn.until(() -> veiculo("9BHHATCH1024000002").has("FotoCapa"));
        assertEquals(1, veiculo("9BHHATCH1024000002").getAsJsonArray("FotosVeiculo").size());
        // With one photo and no earlier cover, the cover is the same entry as the only element of
        // FotosVeiculo.
        assertEquals(veiculo("9BHHATCH1024000002").getAsJsonArray("FotosVeiculo").get(0), veiculo("9BHHATCH1024000002").get("FotoCapa"));
    }
}
