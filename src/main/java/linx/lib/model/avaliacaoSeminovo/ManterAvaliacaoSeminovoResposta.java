/*
 * Holds the reply to saving an evaluation: the envelope parsed from "Resposta" and the returned
 * evaluation code.
 */
package linx.lib.model.avaliacaoSeminovo;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of manterAvaliacaoSeminovo.
 */
public class ManterAvaliacaoSeminovoResposta extends RespostaServico {

	private String codigoAvaliacaoSeminovo;

	public ManterAvaliacaoSeminovoResposta(JSONObject json) throws JSONException {
		super(json.getJSONObject("Resposta"));
		// Stays null when the key is absent, so callers check it before use.
		codigoAvaliacaoSeminovo = json.optString("CodigoAvaliacaoSeminovo", null);
	}

	public String getCodigoAvaliacaoSeminovo() {
		return codigoAvaliacaoSeminovo;
	}
}
