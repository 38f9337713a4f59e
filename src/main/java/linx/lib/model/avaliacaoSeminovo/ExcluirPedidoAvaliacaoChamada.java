/*
 * Builds the request that deletes one evaluation request and returns the JSON text directly.
 * setFilial must be called first, since toJsonString serializes the filial, while an unset code is
 * sent as 0.
 */
package linx.lib.model.avaliacaoSeminovo;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of excluirPedidoAvaliacaoSeminovo.
 */
public class ExcluirPedidoAvaliacaoChamada {

	private int codigoPedidoAvaliacao;
	private Filial filial;

	public void setCodigoPedidoAvaliacao(int codigoPedidoAvaliacao) {
		this.codigoPedidoAvaliacao = codigoPedidoAvaliacao;
	}

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public String toJsonString() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("CodigoPedidoAvaliacao", codigoPedidoAvaliacao);
		json.put("Filial", filial.toJsonObject());
		return json.toString();
	}
}
