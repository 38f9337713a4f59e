package linx.lib.model.fichaAtendimento;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of manterFichaAtendimento and of gerarFichaPorLeadMobile: the envelope and, when given, the number of the ficha opened.
 */
public class ManterFichaAtendimentoResposta extends RespostaServico {

	private String numeroFicha;

	public ManterFichaAtendimentoResposta(JSONObject output) throws JSONException {
		super(output.getJSONObject(RespostaServicoKeys.RESPOSTA));
		this.numeroFicha = output.optString("NumeroFicha", "");
	}

	public String getNumeroFicha() {
		return numeroFicha;
	}
}
