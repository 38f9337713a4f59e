/*
 * Parses the reservation reply: the nested Resposta object goes to RespostaServico, and the
 * confirmation text is read from the top level of the same object.
 */
package linx.lib.model.consultaEstoque;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of manterReservaVeiculo: the confirmation text shown to the user.
 */
public class ManterReservaVeiculoResposta extends RespostaServico {

	private String mensagemConfirmacao;

	public ManterReservaVeiculoResposta(JSONObject json) throws JSONException {
		super(json.getJSONObject("Resposta"));
		// A missing key yields an empty string here, not null.
		mensagemConfirmacao = json.optString("MensagemConfirmacao");
	}

	public String getMensagemConfirmacao() {
		return mensagemConfirmacao;
	}
}
