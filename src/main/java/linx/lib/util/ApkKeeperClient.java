/*
 * Sends an APK version check. verficarVersaoApk packs codServico, siglaBandeira and codVersaoApk
 * into a JSON body and starts an ApkKeeperConsumer POST for VERIFICAR_VERSAO_APK; the outcome goes
 * to the listener given at construction.
 */
package linx.lib.util;

import linx.lib.util.net.ApkKeeperConsumer;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.Service;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkKeeperClient {
    private OnPostTaskListener listener;

    public ApkKeeperClient(OnPostTaskListener listener) {
        this.listener = listener;
    }

    public void verficarVersaoApk(String codServico, String siglaBandeira, int codVersaoApk) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("codServico", codServico);
        json.put("siglaBandeira", siglaBandeira);
        json.put("codVersaoApk", codVersaoApk);

        ApkKeeperConsumer consumer = new ApkKeeperConsumer(this.listener, Service.Operation.VERIFICAR_VERSAO_APK,
                "POST", json.toString());

        consumer.execute();
    }
}
