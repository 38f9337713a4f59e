package br.hyundai.linx.oficina.CDT;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

public class EncerrarCDTResposta extends RespostaServico {

	/***
	 * Representa o JSONObject identificado com "Resposta"
	 * @param response
	 * @throws JSONException 
	 */
	public EncerrarCDTResposta(JSONObject response) throws JSONException{
		// Throws JSONException if "Resposta" is missing. No other key is read.
		super(response.getJSONObject("Resposta"));
	}

}
