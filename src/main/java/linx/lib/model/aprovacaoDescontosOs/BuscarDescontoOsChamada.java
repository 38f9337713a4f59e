/*
 * Collects search filters for discounts (client name, order code, plate, branch and requester) and
 * writes them as a JSON object through toJson under fixed keys. All filters are optional, and a
 * branch is converted through Filial.toJsonObject only when set.
 */
package linx.lib.model.aprovacaoDescontosOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscarDescontoOsChamada {
	
	private String nomeCliente;
	
	private String codigoOs;
	
	private String placa;
	
	private Filial filial;
	
	private String solicitante;
	
	
	public void setNomeCliente (String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}
	
	public String getNomeCliente () {
		return this.nomeCliente;
	}
	
	public void setCodigoOs (String codigoOs) {
		this.codigoOs = codigoOs;
	}
	
	public String getCodigoOs () {
		return this.codigoOs;
	}
	
	public void setPlaca (String placa) {
		this.placa = placa;
	}
	
	public String getPlaca () {
		return this.placa;
	}
	
	public void setFilial (Filial filial) {
		this.filial = filial;
	}
	
	public Filial getFilial () {
		return this.filial;
	}
	
	public void setSolicitante (String solicitante) {
		this.solicitante = solicitante;
	}
	
	/**
	 * org.json drops a key whose value is null. Unset string filters are therefore left out, and
	 * so is Filial, because a null filial is passed as null instead of being dereferenced.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject output = new JSONObject();
		
		output.put(BuscarDescontoOsChamadaKeys.NOME_CLIENTE, this.nomeCliente);
		output.put(BuscarDescontoOsChamadaKeys.CODIGO_OS, this.codigoOs);
		output.put(BuscarDescontoOsChamadaKeys.PLACA, this.placa);
		output.put(BuscarDescontoOsChamadaKeys.FILIAL, this.filial != null ? this.filial.toJsonObject() : null);
		output.put(BuscarDescontoOsChamadaKeys.SOLICITANTE, this.solicitante);
		
		return output;
	}
	
	
	/**
	 * Key names used by toJson; renaming one changes the request's JSON.
	 */
	private static class BuscarDescontoOsChamadaKeys {
		private static final String NOME_CLIENTE = "NomeCliente";
		private static final String CODIGO_OS = "CodigoOs";
		private static final String PLACA = "Placa";
		private static final String FILIAL = "Filial";
		private static final String SOLICITANTE = "Solicitante";
	}
}
