/*
 * Wraps one Resposta parsed from JSON. The constructor passes the whole object, not its "Resposta"
 * entry, straight to Resposta, so "Erro" and "Mensagens" must be at the top level of that object.
 */
package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RespostaServico {
	public static class RespostaServicoKeys {
		public static final String RESPOSTA = "Resposta";
	}

	private Resposta resposta;	
	
	public RespostaServico(JSONObject json) throws JSONException {
		super();
		this.setResposta(json);
	}

	public Resposta getResposta() {
		return resposta;
	}

	public void setResposta(Resposta resposta) {
		this.resposta = resposta;
	}
	
	public void setResposta(JSONObject json) throws JSONException {
		this.resposta = new Resposta(json);
	}

	@Override
	public String toString() {
		return "RespostaServico [resposta=" + resposta + "]";
	}
}
