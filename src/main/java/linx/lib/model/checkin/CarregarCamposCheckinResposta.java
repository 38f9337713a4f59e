package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to carregarCamposCheckin. Only the envelope is read here; the caller caches the raw reply
 * and CheckinActivity reads its lists from that cache.
 */
public class CarregarCamposCheckinResposta extends RespostaServico {

    public CarregarCamposCheckinResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));
    }
}
