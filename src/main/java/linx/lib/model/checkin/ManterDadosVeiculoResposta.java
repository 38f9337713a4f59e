/*
 * Wraps the manterDadosVeiculo reply by handing its Resposta object to RespostaServico;
 * getJSONObject throws when Resposta is missing.
 */
package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to manterDadosVeiculo (envelope only).
 */
public class ManterDadosVeiculoResposta extends RespostaServico {

    public ManterDadosVeiculoResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));
    }
}
