package br.hyundai.linx.avaliacaoSeminovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AvaliacaoSeminovoTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The next activity started by a, skipping intents without a component. */
    public static Intent proxima(Activity a) {
        Intent[] i = new Intent[1];
        StandIn.until(() -> {
            Intent n = shadowOf(a).getNextStartedActivity();
            while (n != null && n.getComponent() == null) n = shadowOf(a).getNextStartedActivity();
            return (i[0] = n) != null;
        });
        return i[0];
    }

    @Test
    public void avaliacaoIniciadaComReparoEEnviada() {
        Activity dashboard = StandIn.logar("consultor", "hyundai123");
        AvaliacaoSeminovoListaActivity lista = Robolectric.buildActivity(AvaliacaoSeminovoListaActivity.class,
                new Intent(dashboard, AvaliacaoSeminovoListaActivity.class)).setup().get();
        ListView lv = lista.findViewById(R.id.lvAvaliacaoSeminovoLista);
        StandIn.until(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent aberta = proxima(lista);
        assertEquals(AvaliacaoSeminovoActivity.class.getName(), aberta.getComponent().getClassName());
        AvaliacaoSeminovoActivity avaliacao = Robolectric.buildActivity(AvaliacaoSeminovoActivity.class, aberta).setup().get();
        StandIn.until(() -> avaliacao.getActionBar().getTabCount() == 3);
        assertEquals("I", avaliacaoNoServidor("3001").get("EstadoPedido").getAsString());

        // a part of the vehicle: "Adicionar item" opens the repair screen
        avaliacao.processarClick("Capô", 12, avaliacao.findViewById(R.id.flAvaliacaoSeminovo));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView().findViewById(R.id.tracks)).getChildAt(0).performClick();
        Intent novoItem = proxima(avaliacao);
        AvaliacaoSeminovoManutencaoItemActivity reparo = Robolectric.buildActivity(AvaliacaoSeminovoManutencaoItemActivity.class, novoItem).setup().get();
        ((EditText) reparo.findViewById(R.id.etPreco)).setText("150,00");
        ((EditText) reparo.findViewById(R.id.etObservacao)).setText("Risco no capô");
        reparo.findViewById(R.id.ivFoto).performClick();
        Intent camera = shadowOf(reparo).getNextStartedActivityForResult().intent;
        foto(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(reparo).receiveResult(camera, Activity.RESULT_OK, null);
        reparo.onOptionsItemSelected(new RoboMenuItem(R.id.salvar_item_actbar));
        StandIn.until(reparo::isFinishing);
        JsonObject salvo = avaliacaoNoServidor("3001").getAsJsonArray("Reparos").get(0).getAsJsonObject();
        assertEquals(12, salvo.get("CodigoParteVeiculo").getAsInt());
        assertEquals(150.0, salvo.get("Valor").getAsDouble(), 0.001);
        assertTrue(salvo.get("TamanhoFoto").getAsInt() > 0);
        shadowOf(avaliacao).receiveResult(novoItem, shadowOf(reparo).getResultCode(), shadowOf(reparo).getResultIntent());

        // reopened, the evaluation lists the repair back; sent with its value
        AvaliacaoSeminovoActivity reaberta = Robolectric.buildActivity(AvaliacaoSeminovoActivity.class, aberta).setup().get();
        StandIn.until(() -> reaberta.getActionBar().getTabCount() == 3);
        reaberta.getActionBar().selectTab(reaberta.getActionBar().getTabAt(2));
        StandIn.until(() -> reaberta.findViewById(R.id.tvQtdeEvidencias) != null
                && "1".contentEquals(((TextView) reaberta.findViewById(R.id.tvQtdeEvidencias)).getText()));
        ((EditText) reaberta.findViewById(R.id.etValorAvaliacao)).setText("48.000,00");
        reaberta.onOptionsItemSelected(new RoboMenuItem(R.id.enviar_actbar));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> "A".equals(avaliacaoNoServidor("3001").get("EstadoPedido").getAsString()));
        assertEquals(48000.0, avaliacaoNoServidor("3001").get("ValorAvaliacao").getAsDouble(), 0.001);
    }

    private JsonObject avaliacaoNoServidor(String codigo) {
        for (JsonElement a : standIn.server.store().seed("AvaliacaoSeminovo").getAsJsonObject().getAsJsonArray("Avaliacoes")) {
            if (a.getAsJsonObject().get("CodigoAvaliacaoSeminovo").getAsString().equals(codigo)) return a.getAsJsonObject();
        }
        return null;
    }

    /** What the camera does: a JPEG at the Uri it was given. */
    public static void foto(Uri destino) {
        try (FileOutputStream out = new FileOutputStream(destino.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
