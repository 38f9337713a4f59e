/*
 * Parses a pending-discounts reply: the nested "Resposta" object goes to RespostaServico, and each
 * element of the optional Aprovacoes array becomes an Aprovacao, in order.
 */
package linx.lib.model.aprovacaoDescontosOs;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.Aprovacao;
import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscarDescontosPendentesResposta extends RespostaServico {

	private List<Aprovacao> aprovacoes;
	
	public BuscarDescontosPendentesResposta(JSONObject output) throws JSONException {
		super(output.getJSONObject("Resposta"));
		
		// Unlike the other replies here, a missing Aprovacoes key is not an error. getAprovacoes
		// then returns null, not an empty list.
		if(output.has(BuscarDescontosPendentesRespostaKeys.APROVACOES)) {
			this.setAprovacoes(output.getJSONArray(BuscarDescontosPendentesRespostaKeys.APROVACOES));
		}		
	}	
	
	public List<Aprovacao> getAprovacoes() {
		return aprovacoes;
	}
	
	/**
	 * Always starts a new list, so a second call discards earlier entries. Each element must be a
	 * JSON object or getJSONObject throws.
	 */
	public void setAprovacoes(JSONArray jsAprovacoes) throws JSONException {
		this.aprovacoes = new ArrayList<Aprovacao>();
		
		for (int i = 0; i < jsAprovacoes.length(); i++) {
			this.aprovacoes.add(new Aprovacao(jsAprovacoes.getJSONObject(i)));
		}
	}

	private static class BuscarDescontosPendentesRespostaKeys {
		private static final String APROVACOES = "Aprovacoes";
	}
}
