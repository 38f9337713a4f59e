package linx.lib.model.avaliacaoSeminovo;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of manterReparoVeiculo: the sequence and photo path the server gave the repair.
 */
public class ManterReparoVeiculoResposta extends RespostaServico {

	private int sequenciaReparo;
	private String caminhoFoto;

	public ManterReparoVeiculoResposta(JSONObject json) throws JSONException {
		super(json.getJSONObject("Resposta"));
		sequenciaReparo = json.optInt("SequenciaReparo");
		caminhoFoto = json.optString("CaminhoFoto", null);
	}

	public int getSequenciaReparo() {
		return sequenciaReparo;
	}

	public String getCaminhoFoto() {
		return caminhoFoto;
	}
}
