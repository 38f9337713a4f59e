/*
 * Unwraps the nested Resposta object of a reply and passes it to RespostaServico; a missing or
 * non-object Resposta throws JSONException.
 */
package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

public class ExcluirSolicitacaoResposta extends RespostaServico {

    public ExcluirSolicitacaoResposta(JSONObject obj) throws JSONException {
        super(obj.getJSONObject("Resposta"));
    }
}
