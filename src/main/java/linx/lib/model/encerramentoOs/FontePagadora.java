package linx.lib.model.encerramentoOs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payer (fonte pagadora) an O.S. can be closed with.
 */
public class FontePagadora {

	private String codigo;
	private String descricao;

	public FontePagadora() {
	}

	/**
	 * Missing or null keys leave their fields at the defaults.
	 */
	public FontePagadora(JSONObject json) throws JSONException {
		if (!json.isNull(FontePagadoraKeys.CODIGO))
			this.codigo = json.getString(FontePagadoraKeys.CODIGO);
		if (!json.isNull(FontePagadoraKeys.DESCRICAO))
			this.descricao = json.getString(FontePagadoraKeys.DESCRICAO);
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

	private static class FontePagadoraKeys {
		private static final String CODIGO = "Codigo";
		private static final String DESCRICAO = "Descricao";
	}
}
