/*
 * Collects the branch, the approval function and the online-only flag through setters, then toJson
 * writes them as one request object.
 */
package linx.lib.model.encerramentoOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of BUSCAR_USUARIOS_APROVACAO: users of the branch that may approve a discount of the given
 * approval function.
 */
public class BuscarUsuariosAprovacaoChamada {

	private Filial filial;
	private int funcaoAprovacao;
	/**
	 * Defaults to false when setApenasOnline is never called, and false is then sent.
	 */
	private boolean apenasOnline;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public void setFuncaoAprovacao(int funcaoAprovacao) {
		this.funcaoAprovacao = funcaoAprovacao;
	}

	public void setApenasOnline(boolean apenasOnline) {
		this.apenasOnline = apenasOnline;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// setFilial is required before this call; the int and the boolean always appear in the
		// output, even when never set, as 0 and false.
		json.put(BuscarUsuariosAprovacaoChamadaKeys.FILIAL, this.filial.toJsonObject());
		json.put(BuscarUsuariosAprovacaoChamadaKeys.FUNCAO_APROVACAO, this.funcaoAprovacao);
		json.put(BuscarUsuariosAprovacaoChamadaKeys.APENAS_ONLINE, this.apenasOnline);
		return json;
	}

	private static class BuscarUsuariosAprovacaoChamadaKeys {
		private static final String FILIAL = "Filial";
		private static final String FUNCAO_APROVACAO = "FuncaoAprovacao";
		private static final String APENAS_ONLINE = "ApenasOnline";
	}
}
