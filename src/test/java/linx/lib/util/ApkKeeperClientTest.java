/*
 * Runs ApkKeeperClient's APK version check end to end. A Robolectric activity that implements
 * OnPostTaskListener starts the check, and the JSON text passed to onTaskFinished is parsed and
 * checked.
 */
package linx.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.hyundai.linx.StandIn;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.Service;

@RunWith(RobolectricTestRunner.class)
public class ApkKeeperClientTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** A screen that asks for the version check, as a caller of ApkKeeperClient would be. */
    public static class Tela extends Activity implements OnPostTaskListener {
        /**
         * Set by onTaskFinished. terminou copies the completion flag, which is the condition the
         * test waits on.
         */
        String resposta;
        boolean terminou;

        @Override
        public void onTaskFinished(String resposta, Object dados, Service.Operation operacao, boolean completou) {
            this.resposta = resposta;
            terminou = completou;
        }
    }

    @Test
    public void versaoAntigaDoApkTemAtualizacao() throws Exception {
        Tela tela = Robolectric.buildActivity(Tela.class).setup().get();
        new ApkKeeperClient(tela).verficarVersaoApk("hyundai", "HYUN", 5130);
        // The answer comes through the listener rather than as a return value, so the assertions
        // wait until terminou is set. A completion reported as false leaves the condition unmet.
        StandIn.until(() -> tela.terminou);
        JSONObject resposta = new JSONObject(tela.resposta);
        // Code HYUN at version 5130 expects error 0, an update flagged, and 5142 as the current
        // version code.
        assertEquals(0, resposta.getJSONObject("Resposta").getInt("Erro"));
        assertTrue(resposta.getBoolean("AtualizacaoDisponivel"));
        assertEquals(5142, resposta.getInt("CodVersaoApk"));

        Tela outra = Robolectric.buildActivity(Tela.class).setup().get();
        new ApkKeeperClient(outra).verficarVersaoApk("hyundai", "TOY", 5142);
        StandIn.until(() -> outra.terminou);
        // A second, fresh activity with code TOY at version 5142 expects error 2602 in Resposta
        // instead.
        assertEquals(2602, new JSONObject(outra.resposta).getJSONObject("Resposta").getInt("Erro"));
    }
}
