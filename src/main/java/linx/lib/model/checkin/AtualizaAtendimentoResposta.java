/*
 * Parses only the status envelope under "Resposta"; getJSONObject throws JSONException when that
 * key is missing, so no reply object is built.
 */
package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to atualizaAtendimento (envelope only).
 */
public class AtualizaAtendimentoResposta extends RespostaServico {

    public AtualizaAtendimentoResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));
    }
}
