/*
 * Builds a service response from the nested object under "Resposta"; getJSONObject throws
 * JSONException if that key is missing or is not an object.
 */
package br.hyundai.linx.oficina.CDT;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

public class IniciarCDTResposta extends RespostaServico {


    public IniciarCDTResposta(JSONObject jsonObject) throws JSONException {
        super(jsonObject.getJSONObject("Resposta"));
    }
}
