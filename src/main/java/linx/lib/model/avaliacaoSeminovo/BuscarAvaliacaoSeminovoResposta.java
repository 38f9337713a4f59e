/*
 * Parses the paged evaluation search reply: the envelope goes to the superclass, each array
 * element becomes an AvaliacaoSeminovo, and three scalar fields follow.
 */
package linx.lib.model.avaliacaoSeminovo;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of buscarAvaliacaoSeminovo: one page of evaluations, the total on the server and the
 * user's flags (seller requests, evaluator).
 */
public class BuscarAvaliacaoSeminovoResposta extends RespostaServico {

	private List<AvaliacaoSeminovo> avaliacoesSeminovos = new ArrayList<AvaliacaoSeminovo>();
	private int totalRegistros;
	private boolean incluirPedidoMobile;
	private boolean usuarioAvaliador;

	public BuscarAvaliacaoSeminovoResposta(JSONObject json) throws Exception {
		super(json.getJSONObject("Resposta"));
		// A missing array leaves the list empty; any element that fails to parse aborts the whole
		// reply.
		JSONArray avaliacoes = json.optJSONArray("AvaliacoesSeminovos");
		if (avaliacoes != null) {
			for (int i = 0; i < avaliacoes.length(); i++) {
				avaliacoesSeminovos.add(new AvaliacaoSeminovo(avaliacoes.getJSONObject(i)));
			}
		}
		// Missing keys fall back to 0 and false, so a reply without these keys reads as a zero
		// total with both flags off.
		totalRegistros = json.optInt("TotalRegistros");
		incluirPedidoMobile = json.optBoolean("IncluirPedidoMobile");
		usuarioAvaliador = json.optBoolean("UsuarioAvaliador");
	}

	public List<AvaliacaoSeminovo> getAvaliacoesSeminovos() {
		return avaliacoesSeminovos;
	}

	public int getTotalRegistros() {
		return totalRegistros;
	}

	public boolean isIncluirPedidoMobile() {
		return incluirPedidoMobile;
	}

	public boolean isUsuarioAvaliador() {
		return usuarioAvaliador;
	}
}
