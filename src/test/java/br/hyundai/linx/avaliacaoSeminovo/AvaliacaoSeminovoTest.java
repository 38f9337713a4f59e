/*
 * Robolectric tests of used-vehicle evaluations: the list for a filial, the evaluation with its
 * three tabs, the repair screen opened from a vehicle part, and the seller's evaluation requests.
 * Activities are built one after another from the intents the previous one started, found by
 * proxima, and a result is handed back by hand where one screen returns to another. Evaluations
 * and their repairs are checked in the server's "AvaliacaoSeminovo" seed through
 * avaliacaoNoServidor, which gives null once an evaluation is gone. Building a second activity
 * from the same intent shows what was saved on the server coming back.
 */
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
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;

import br.hyundai.linx.HYUNDAIMobile;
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
            // Componentless intents are drained within a single check; the wait ends once an
            // intent with a component turns up, kept in i[0] for the return.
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
        // The adapter is only set once the list has loaded.
        StandIn.until(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        // Tapping row 0 opens evaluation 3001, and opening it alone sets it to "I" on the server,
        // as checked below.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent aberta = proxima(lista);
        assertEquals(AvaliacaoSeminovoActivity.class.getName(), aberta.getComponent().getClassName());
        AvaliacaoSeminovoActivity avaliacao = Robolectric.buildActivity(AvaliacaoSeminovoActivity.class, aberta).setup().get();
        // Three action bar tabs mark the evaluation as loaded.
        StandIn.until(() -> avaliacao.getActionBar().getTabCount() == 3);
        assertEquals("I", avaliacaoNoServidor("3001").get("EstadoPedido").getAsString());

        // a part of the vehicle: "Adicionar item" opens the repair screen
        avaliacao.processarClick("Capô", 12, avaliacao.findViewById(R.id.flAvaliacaoSeminovo));
        // processarClick above, for part 12, shows this popup; the first child of its tracks view
        // opens the repair screen.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView().findViewById(R.id.tracks)).getChildAt(0).performClick();
        Intent novoItem = proxima(avaliacao);
        AvaliacaoSeminovoManutencaoItemActivity reparo = Robolectric.buildActivity(AvaliacaoSeminovoManutencaoItemActivity.class, novoItem).setup().get();
        ((EditText) reparo.findViewById(R.id.etPreco)).setText("150,00");
        ((EditText) reparo.findViewById(R.id.etObservacao)).setText("Risco no capô");
        reparo.findViewById(R.id.ivFoto).performClick();
        // The photo tap starts an activity for result; the test writes a JPEG where EXTRA_OUTPUT
        // points and returns RESULT_OK with no data, so the photo can only come from that file.
        Intent camera = shadowOf(reparo).getNextStartedActivityForResult().intent;
        foto(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(reparo).receiveResult(camera, Activity.RESULT_OK, null);
        reparo.onOptionsItemSelected(new RoboMenuItem(R.id.salvar_item_actbar));
        // Saving sends the repair and finishes the screen, which ends the wait.
        StandIn.until(reparo::isFinishing);
        JsonObject salvo = avaliacaoNoServidor("3001").getAsJsonArray("Reparos").get(0).getAsJsonObject();
        assertEquals(12, salvo.get("CodigoParteVeiculo").getAsInt());
        assertEquals(150.0, salvo.get("Valor").getAsDouble(), 0.001);
        // A TamanhoFoto above zero shows the file written by foto reached the server.
        assertTrue(salvo.get("TamanhoFoto").getAsInt() > 0);
        assertEquals("Risco no capô", salvo.get("Observacao").getAsString());
        // The two activities were built separately, so the repair screen's result code and intent
        // are delivered to the evaluation by hand.
        shadowOf(avaliacao).receiveResult(novoItem, shadowOf(reparo).getResultCode(), shadowOf(reparo).getResultIntent());

        // reopened, the evaluation lists the repair back; sent with its value
        AvaliacaoSeminovoActivity reaberta = Robolectric.buildActivity(AvaliacaoSeminovoActivity.class, aberta).setup().get();
        StandIn.until(() -> reaberta.getActionBar().getTabCount() == 3);
        // Tab index 2 is the summary, which counts one evidence for the saved repair.
        reaberta.getActionBar().selectTab(reaberta.getActionBar().getTabAt(2));
        StandIn.until(() -> reaberta.findViewById(R.id.tvQtdeEvidencias) != null
                && "1".contentEquals(((TextView) reaberta.findViewById(R.id.tvQtdeEvidencias)).getText()));
        android.widget.GridView resumo = reaberta.findViewById(R.id.gvAvaliacaoSeminovo);
        assertEquals("Risco no capô", ((TextView) resumo.getAdapter().getView(0, null, resumo).findViewById(R.id.tvObservacao)).getText().toString());
        ((EditText) reaberta.findViewById(R.id.etValorAvaliacao)).setText("48.000,00");
        // The value typed as 48.000,00 arrives as 48000.0; sending asks for confirmation, and the
        // state then becomes "A".
        reaberta.onOptionsItemSelected(new RoboMenuItem(R.id.enviar_actbar));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> "A".equals(avaliacaoNoServidor("3001").get("EstadoPedido").getAsString()));
        assertEquals(48000.0, avaliacaoNoServidor("3001").get("ValorAvaliacao").getAsDouble(), 0.001);
    }

    /** The list as the consultor opens it in the filial given (index in the dashboard's spinner). */
    private AvaliacaoSeminovoListaActivity lista(int filial, String codigoFilial) {
        Activity dashboard = StandIn.logar("consultor", "hyundai123");
        ((Spinner) dashboard.findViewById(R.id.sFiliais)).setSelection(filial);
        // The spinner selection takes effect through the app, so the wait ends when the current
        // filial has the expected code; index 0 gives "1.1" and index 1 gives "2.1" in these
        // tests.
        StandIn.until(() -> codigoFilial.equals(HYUNDAIMobile.getFilial().getCodigoFilial()));
        AvaliacaoSeminovoListaActivity lista = Robolectric.buildActivity(AvaliacaoSeminovoListaActivity.class,
                new Intent(dashboard, AvaliacaoSeminovoListaActivity.class)).setup().get();
        ListView lv = lista.findViewById(R.id.lvAvaliacaoSeminovoLista);
        StandIn.until(() -> lv.getAdapter() != null);
        return lista;
    }

    /** Opens evaluation 3002 from the list of filial 1.1 (already started, so it opens with no call). */
    private Intent abrirAvaliacaoIniciada() {
        AvaliacaoSeminovoListaActivity lista = lista(0, "1.1");
        ListView lv = lista.findViewById(R.id.lvAvaliacaoSeminovoLista);
        // Row 1 of the list for filial 1.1 is evaluation 3002.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        return proxima(lista);
    }

    @Test
    public void semValorNaoEnviaESemObservacaoNaoSalvaReparo() {
        AvaliacaoSeminovoActivity avaliacao = Robolectric.buildActivity(AvaliacaoSeminovoActivity.class, abrirAvaliacaoIniciada()).setup().get();
        StandIn.until(() -> avaliacao.getActionBar().getTabCount() == 3);

        avaliacao.onOptionsItemSelected(new RoboMenuItem(R.id.enviar_actbar));
        // Sending with no evaluation value only shows this alert and sends nothing.
        assertEquals("Favor inserir o Valor da Avaliação, na aba resumo!", mensagem(ShadowAlertDialog.getLatestAlertDialog()));

        // Same popup path as in the first test, for part "Farol direito", code 13.
        avaliacao.processarClick("Farol direito", 13, avaliacao.findViewById(R.id.flAvaliacaoSeminovo));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView().findViewById(R.id.tracks)).getChildAt(0).performClick();
        AvaliacaoSeminovoManutencaoItemActivity reparo = Robolectric.buildActivity(AvaliacaoSeminovoManutencaoItemActivity.class, proxima(avaliacao)).setup().get();
        ((EditText) reparo.findViewById(R.id.etPreco)).setText("80,00");
        // A repair with a price but no observation is refused with an alert, so 3002 stays "I"
        // with no repairs.
        reparo.onOptionsItemSelected(new RoboMenuItem(R.id.salvar_item_actbar));
        StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Insira uma observação no reparo antes de salvá-lo.".equals(mensagem(ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals("I", avaliacaoNoServidor("3002").get("EstadoPedido").getAsString());
        assertEquals(0, avaliacaoNoServidor("3002").getAsJsonArray("Reparos").size());
    }

    @Test
    public void reparoSemFotoEAvaliacaoReaberta() {
        Intent aberta = abrirAvaliacaoIniciada();
        AvaliacaoSeminovoActivity avaliacao = Robolectric.buildActivity(AvaliacaoSeminovoActivity.class, aberta).setup().get();
        StandIn.until(() -> avaliacao.getActionBar().getTabCount() == 3);
        avaliacao.processarClick("Farol direito", 13, avaliacao.findViewById(R.id.flAvaliacaoSeminovo));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView().findViewById(R.id.tracks)).getChildAt(0).performClick();
        AvaliacaoSeminovoManutencaoItemActivity reparo = Robolectric.buildActivity(AvaliacaoSeminovoManutencaoItemActivity.class, proxima(avaliacao)).setup().get();
        ((EditText) reparo.findViewById(R.id.etPreco)).setText("80,00");
        ((EditText) reparo.findViewById(R.id.etObservacao)).setText("Lente trincada");
        // Without the photo tap, a repair with price and observation still saves and the screen
        // finishes.
        reparo.onOptionsItemSelected(new RoboMenuItem(R.id.salvar_item_actbar));
        StandIn.until(reparo::isFinishing);

        // Reopened from the same intent, the summary counts the repair saved without a photo.
        AvaliacaoSeminovoActivity reaberta = Robolectric.buildActivity(AvaliacaoSeminovoActivity.class, aberta).setup().get();
        StandIn.until(() -> reaberta.getActionBar().getTabCount() == 3);
        reaberta.getActionBar().selectTab(reaberta.getActionBar().getTabAt(2));
        StandIn.until(() -> reaberta.findViewById(R.id.tvQtdeEvidencias) != null
                && "1".contentEquals(((TextView) reaberta.findViewById(R.id.tvQtdeEvidencias)).getText()));
    }

    /** An evaluation left with no grade after moving between tabs opens again, its grade still empty. */
    @Test
    public void avaliacaoSemNotaReabreDepoisDeTrocarDeAba() {
        Intent aberta = abrirAvaliacaoIniciada();
        AvaliacaoSeminovoActivity avaliacao = Robolectric.buildActivity(AvaliacaoSeminovoActivity.class, aberta).setup().get();
        StandIn.until(() -> avaliacao.getActionBar().getTabCount() == 3);
        // Switching to tab 1 and back to tab 0, each wait for a view of that tab so the switch has
        // taken effect before the next.
        avaliacao.getActionBar().selectTab(avaliacao.getActionBar().getTabAt(1));
        StandIn.until(() -> avaliacao.findViewById(R.id.llAbas) != null);
        avaliacao.getActionBar().selectTab(avaliacao.getActionBar().getTabAt(0));
        StandIn.until(() -> avaliacao.findViewById(R.id.et_nota_veiculo) != null);

        AvaliacaoSeminovoActivity reaberta = Robolectric.buildActivity(AvaliacaoSeminovoActivity.class, aberta).setup().get();
        StandIn.until(() -> reaberta.getActionBar().getTabCount() == 3 && reaberta.findViewById(R.id.et_nota_veiculo) != null);
        // Reopening from the same intent works, and the grade field reads "".
        assertEquals("", ((EditText) reaberta.findViewById(R.id.et_nota_veiculo)).getText().toString());
    }

    @Test
    public void vendedorPedeAvaliacaoERemovePedidoPendente() {
        // Filial 2.1, at spinner index 1, gives the list the seller's adapter.
        AvaliacaoSeminovoListaActivity lista = lista(1, "2.1");
        ListView lv = lista.findViewById(R.id.lvAvaliacaoSeminovoLista);
        assertTrue(lv.getAdapter() instanceof ListaAvaliacaoVendedorAdapter);

        lista.onOptionsItemSelected(new RoboMenuItem(R.id.incluir_pedido_avaliacao_actbar));
        PedidoAvaliacaoActivity pedido = Robolectric.buildActivity(PedidoAvaliacaoActivity.class, proxima(lista)).setup().get();
        ((EditText) pedido.findViewById(R.id.etPedidoNomeCliente)).setText("SANDRA MELO");
        ((EditText) pedido.findViewById(R.id.etPedidoPlaca)).setText("hij2k34");
        ((EditText) pedido.findViewById(R.id.etPedidoModelo)).setText("HB20 1.0");
        ((EditText) pedido.findViewById(R.id.etPedidoAnoModelo)).setText("2021");
        // The plate typed in lower case is stored upper case; the new request gets code 3010,
        // state "P" and the current filial 2.1.
        pedido.findViewById(R.id.btPedidoSalvar).performClick();
        StandIn.until(pedido::isFinishing);
        JsonObject novo = avaliacaoNoServidor("3010");
        assertEquals("P", novo.get("EstadoPedido").getAsString());
        assertEquals("HIJ2K34", novo.get("Placa").getAsString());
        assertEquals("2.1", novo.get("CodigoFilial").getAsString());

        // Row 0, request 3003, is deleted through its icon; after confirming, the wait is for it
        // to be gone from the seed and then for the toast naming it.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ivExcluirPedido).performClick();
        StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> avaliacaoNoServidor("3003") == null);
        StandIn.until(() -> "A solicitação '3003' foi removida.".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String mensagem(AlertDialog dialogo) {
        // Reads the text of the alert's android.R.id.message view.
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    private JsonObject avaliacaoNoServidor(String codigo) {
        // This seed is an object holding the array "Avaliacoes", not a bare array as in the other
        // seeds.
        for (JsonElement a : standIn.server.store().seed("AvaliacaoSeminovo").getAsJsonObject().getAsJsonArray("Avaliacoes")) {
            if (a.getAsJsonObject().get("CodigoAvaliacaoSeminovo").getAsString().equals(codigo)) return a.getAsJsonObject();
        }
        return null;
    }

    /** What the camera does: a JPEG at the Uri it was given. */
    public static void foto(Uri destino) {
        // The Uri's path is used as a file path, and try-with-resources closes the stream.
        try (FileOutputStream out = new FileOutputStream(destino.getPath())) {
            // A 40 by 30 ARGB bitmap compressed as JPEG at quality 90 gives a non-empty file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A failed write fails the test there rather than leaving an empty photo.
            throw new AssertionError(e);
        }
    }
}
