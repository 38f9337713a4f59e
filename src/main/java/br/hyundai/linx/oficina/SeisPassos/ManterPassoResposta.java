/*
 * Parses a reply by passing its nested Resposta object to RespostaServico; without that key,
 * JSONException is thrown.
 */
package br.hyundai.linx.oficina.SeisPassos;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

public class ManterPassoResposta extends RespostaServico {

	public ManterPassoResposta(JSONObject json) throws JSONException {
		super(json.getJSONObject("Resposta"));
	}

}
