/*
 * Reads one consultant from a JSON object in the constructor, and afterwards only offers getters.
 */
package linx.lib.model.fichaAtendimento;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sales consultant as carregarStatusConsultorVenda sends it and ListaConsultoresAdapter shows it:
 * code, name, status ("1", "2" or "3") and how many atendimentos the consultant has.
 */
public class ConsultorVenda {

	private String codigoConsultorVenda;
	private String nomeConsultorVenda;
	private String status;
	private int totalAtendimentos;

	public ConsultorVenda(JSONObject json) throws JSONException {
		// Code and name are required: getString throws JSONException when either key is missing,
		// so the whole consultant is rejected.
		this.codigoConsultorVenda = json.getString(ConsultorVendaKeys.CODIGO_CONSULTOR_VENDA);
		this.nomeConsultorVenda = json.getString(ConsultorVendaKeys.NOME_CONSULTOR_VENDA);
		// Status and TotalAtendimentos are optional: a missing status becomes "" rather than null,
		// so callers can compare it without a null check, and a missing or non-numeric total
		// becomes 0.
		this.status = json.optString(ConsultorVendaKeys.STATUS, "");
		this.totalAtendimentos = json.optInt(ConsultorVendaKeys.TOTAL_ATENDIMENTOS, 0);
	}

	public String getCodigoConsultorVenda() {
		return codigoConsultorVenda;
	}

	public String getNomeConsultorVenda() {
		return nomeConsultorVenda;
	}

	public String getStatus() {
		return status;
	}

	public int getTotalAtendimentos() {
		return totalAtendimentos;
	}

	private static class ConsultorVendaKeys {
		private static final String CODIGO_CONSULTOR_VENDA = "CodigoConsultorVenda";
		private static final String NOME_CONSULTOR_VENDA = "NomeConsultorVenda";
		private static final String STATUS = "Status";
		private static final String TOTAL_ATENDIMENTOS = "TotalAtendimentos";
	}
}
