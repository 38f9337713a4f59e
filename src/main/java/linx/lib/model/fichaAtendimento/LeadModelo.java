package linx.lib.model.fichaAtendimento;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vehicle model a lead can be interested in, as listed by carregarModelosLead.
 */
public class LeadModelo {

	private String codigo;
	private String descricao;

	public LeadModelo(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public LeadModelo(JSONObject json) throws JSONException {
		this.codigo = json.getString(LeadModeloKeys.CODIGO);
		this.descricao = json.getString(LeadModeloKeys.DESCRICAO);
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	private static class LeadModeloKeys {
		private static final String CODIGO = "Codigo";
		private static final String DESCRICAO = "Descricao";
	}
}
