package linx.lib.model.encerramentoOs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A transaction a service type of an O.S. can be valued with.
 */
public class Transacao {

	private String codigo;
	private String descricao;

	public Transacao() {
	}

	/**
	 * Missing or null keys leave their fields at the defaults.
	 */
	public Transacao(JSONObject json) throws JSONException {
		if (!json.isNull(TransacaoKeys.CODIGO))
			this.codigo = json.getString(TransacaoKeys.CODIGO);
		if (!json.isNull(TransacaoKeys.DESCRICAO))
			this.descricao = json.getString(TransacaoKeys.DESCRICAO);
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	private static class TransacaoKeys {
		private static final String CODIGO = "Codigo";
		private static final String DESCRICAO = "Descricao";
	}
}
