/*
 * Wraps the reply to approving or rejecting a proposta; only the nested envelope object is parsed,
 * and its absence raises JSONException.
 */
package linx.lib.model.aprovacaoProposta;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of aprovarRejeitarProposta: only the Resposta envelope.
 */
public class AprovarRejeitarPropostaResposta extends RespostaServico {

	public AprovarRejeitarPropostaResposta(JSONObject output) throws JSONException {
		super(output.getJSONObject(RespostaServicoKeys.RESPOSTA));
	}
}
