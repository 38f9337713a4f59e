package linx.lib.model.fichaAtendimento;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Digital lead waiting to become a ficha de atendimento: who the contact is, how to reach them,
 * the model of interest and when the lead came in. Only CodigoLead is required.
 */
public class Lead {

	private String codigoLead;
	private String nomeCliente;
	private String telefone;
	private String email;
	private String codigoModelo;
	private String descricaoModelo;
	private String dataLead;

	public Lead(JSONObject json) throws JSONException {
		this.codigoLead = json.getString(LeadKeys.CODIGO_LEAD);
		this.nomeCliente = json.optString(LeadKeys.NOME_CLIENTE, "");
		this.telefone = json.optString(LeadKeys.TELEFONE, "");
		this.email = json.optString(LeadKeys.EMAIL, "");
		this.codigoModelo = json.optString(LeadKeys.CODIGO_MODELO, "");
		this.descricaoModelo = json.optString(LeadKeys.DESCRICAO_MODELO, "");
		this.dataLead = json.optString(LeadKeys.DATA_LEAD, "");
	}

	public String getCodigoLead() {
		return codigoLead;
	}

	public String getNomeCliente() {
		return nomeCliente;
	}

	public String getTelefone() {
		return telefone;
	}

	public String getEmail() {
		return email;
	}

	public String getCodigoModelo() {
		return codigoModelo;
	}

	public String getDescricaoModelo() {
		return descricaoModelo;
	}

	public String getDataLead() {
		return dataLead;
	}

	private static class LeadKeys {
		private static final String CODIGO_LEAD = "CodigoLead";
		private static final String NOME_CLIENTE = "NomeCliente";
		private static final String TELEFONE = "Telefone";
		private static final String EMAIL = "Email";
		private static final String CODIGO_MODELO = "CodigoModelo";
		private static final String DESCRICAO_MODELO = "DescricaoModelo";
		private static final String DATA_LEAD = "DataLead";
	}
}
