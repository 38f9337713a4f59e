/*
 * Parses the transaction list answer: the nested Resposta goes to RespostaServico and every
 * element of Transacoes is turned into a Transacao, keeping array order.
 */
package linx.lib.model.encerramentoOs;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of BUSCAR_TRANSACOES.
 */
public class BuscarTransacoesResposta extends RespostaServico {

	private List<Transacao> transacoes = new ArrayList<>();

	/**
	 * Missing or null keys leave their fields at the defaults (null, 0, false, empty list).
	 */
	public BuscarTransacoesResposta(JSONObject json) throws JSONException {
		super(json.getJSONObject(RespostaServicoKeys.RESPOSTA));
		if (!json.isNull(BuscarTransacoesRespostaKeys.TRANSACOES)) {
			JSONArray array = json.getJSONArray(BuscarTransacoesRespostaKeys.TRANSACOES);
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws JSONException if an element is not an object, aborting the
				// whole parse.
				this.transacoes.add(new Transacao(array.getJSONObject(i)));
			}
		}
	}

	/**
	 * Hands out the live list, which is never null.
	 */
	public List<Transacao> getTransacoes() {
		return transacoes;
	}

	private static class BuscarTransacoesRespostaKeys {
		private static final String TRANSACOES = "Transacoes";
	}
}
