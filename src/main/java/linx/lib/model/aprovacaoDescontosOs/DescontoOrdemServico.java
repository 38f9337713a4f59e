/*
 * Holds one entry of a discount search result: client name, order code, plate, vehicle and
 * requester, all strings. The JSON constructor requires all five keys and checks them in a fixed
 * order, so the first missing key is the one named in the JSONException. Setters let callers
 * change values after parsing.
 */
package linx.lib.model.aprovacaoDescontosOs;

import org.json.JSONException;
import org.json.JSONObject;

public class DescontoOrdemServico {
	
	private String nomeCliente;
	
	private String codigoOs;
	
	private String placa;
	
	private String veiculo;
	
	private String solicitante;
	
	/**
	 * Example: an object with NomeCliente and CodigoOs but no Placa fails with the message Missing
	 * key: "Placa". This happens even if Veiculo and Solicitante are also missing, since the
	 * checks stop at the first gap.
	 */
	public DescontoOrdemServico (JSONObject descontoOs) throws JSONException {
		if (descontoOs.has(DescontoOrdemServicoKeys.NOME_CLIENTE)) {
			this.setNomeCliente(descontoOs.getString(DescontoOrdemServicoKeys.NOME_CLIENTE));
		} else {
			throw new JSONException("Missing key: \"" + DescontoOrdemServicoKeys.NOME_CLIENTE + "\".");
		}
		
		if (descontoOs.has(DescontoOrdemServicoKeys.CODIGO_OS)) {
			this.setCodigoOs(descontoOs.getString(DescontoOrdemServicoKeys.CODIGO_OS));
		} else {
			throw new JSONException("Missing key: \"" + DescontoOrdemServicoKeys.CODIGO_OS + "\".");
		}
		
		if (descontoOs.has(DescontoOrdemServicoKeys.PLACA)) {
			this.setPlaca(descontoOs.getString(DescontoOrdemServicoKeys.PLACA));
		} else {
			throw new JSONException("Missing key: \"" + DescontoOrdemServicoKeys.PLACA + "\".");
		}
		
		if (descontoOs.has(DescontoOrdemServicoKeys.VEICULO)) {
			this.setVeiculo(descontoOs.getString(DescontoOrdemServicoKeys.VEICULO));
		} else {
			throw new JSONException("Missing key: \"" + DescontoOrdemServicoKeys.VEICULO + "\".");
		}
		
		if (descontoOs.has(DescontoOrdemServicoKeys.SOLICITANTE)) {
			this.setSolicitante(descontoOs.getString(DescontoOrdemServicoKeys.SOLICITANTE));
		} else {
			throw new JSONException("Missing key: \"" + DescontoOrdemServicoKeys.SOLICITANTE + "\".");
		} 
	}
	
	public String getNomeCliente () {
		return this.nomeCliente;
	}
	
	public void setNomeCliente (String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}
	
	public String getCodigoOs () {
		return this.codigoOs;
	}
	
	public void setCodigoOs (String codigoOs) {
		this.codigoOs = codigoOs;
	}
	
	public String getPlaca () {
		return this.placa;
	}
	
	public void setPlaca (String placa) {
		this.placa = placa;
	}
	
	public String getVeiculo () {
		return this.veiculo;
	}
	
	public void setVeiculo (String veiculo) {
		this.veiculo = veiculo;
	}
	
	public String getSolicitante () {
		return this.solicitante;
	}
	
	public void setSolicitante (String solicitante) {
		this.solicitante = solicitante;
	}
	
	/**
	 * Each constant is used both for the lookup and in the error message, so renaming one changes
	 * both the key read and the name reported.
	 */
	private static class DescontoOrdemServicoKeys {
		public static final String NOME_CLIENTE = "NomeCliente";
		public static final String CODIGO_OS = "CodigoOs";
		public static final String PLACA = "Placa";
		public static final String VEICULO = "Veiculo";
		public static final String SOLICITANTE = "Solicitante";
	}
}
