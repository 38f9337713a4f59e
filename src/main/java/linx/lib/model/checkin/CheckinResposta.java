/*
 * Unwraps the "Resposta" object of a reply and hands it to RespostaServico; a missing key throws.
 */
package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinResposta extends RespostaServico {

    public CheckinResposta(JSONObject dadosPedidoJson) throws JSONException {
        super(dadosPedidoJson.getJSONObject("Resposta"));
    }

}
