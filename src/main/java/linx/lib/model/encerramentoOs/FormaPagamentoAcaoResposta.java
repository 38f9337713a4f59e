package linx.lib.model.encerramentoOs;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of FORMA_PAGAMENTO_ACAO.
 */
public class FormaPagamentoAcaoResposta extends RespostaServico {


	/**
	 * Missing or null keys leave their fields at the defaults (null, 0, false, empty list).
	 */
	public FormaPagamentoAcaoResposta(JSONObject json) throws JSONException {
		super(json.getJSONObject(RespostaServicoKeys.RESPOSTA));
	}

	private static class FormaPagamentoAcaoRespostaKeys {
	}
}
