/*
 * Carries the client identification sent in the open-atendimento lookup: the fields are filled
 * through setters, and toJsonObject writes them as one flat object. Only the name has a getter, so
 * the other fields cannot be read back.
 */
package linx.lib.model.fichaAtendimento;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client whose open atendimentos are looked up before a new ficha is opened. Phones travel
 * without their DDD, which has its own key.
 */
public class ClienteAtendimentoAberto {

	/**
	 * Stays 0 until setCodigoCliente runs, and 0 is sent as is, because an int is always written.
	 */
	private int codigoCliente;
	private String nomeCliente;
	private String cPFCNPJ;
	private String dDDTelefone;
	private String telefone;
	private String dDDCelular;
	private String celular;

	public ClienteAtendimentoAberto() {
	}

	public void setCodigoCliente(int codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public String getNomeCliente() {
		return nomeCliente;
	}

	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}

	public void setcPFCNPJ(String cPFCNPJ) {
		this.cPFCNPJ = cPFCNPJ;
	}

	public void setdDDTelefone(String dDDTelefone) {
		this.dDDTelefone = dDDTelefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public void setdDDCelular(String dDDCelular) {
		this.dDDCelular = dDDCelular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	/**
	 * Any String field left unset or set to null is omitted, because put with null removes the
	 * key, while CodigoCliente is always present. For example, a client with only a name and code
	 * 0 gives the object with just CodigoCliente 0 and NomeCliente.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(ClienteAtendimentoAbertoKeys.CODIGO_CLIENTE, codigoCliente);
		json.put(ClienteAtendimentoAbertoKeys.NOME_CLIENTE, nomeCliente);
		json.put(ClienteAtendimentoAbertoKeys.CPF_CNPJ, cPFCNPJ);
		json.put(ClienteAtendimentoAbertoKeys.DDD_TELEFONE, dDDTelefone);
		json.put(ClienteAtendimentoAbertoKeys.TELEFONE, telefone);
		json.put(ClienteAtendimentoAbertoKeys.DDD_CELULAR, dDDCelular);
		json.put(ClienteAtendimentoAbertoKeys.CELULAR, celular);
		return json;
	}

	private static class ClienteAtendimentoAbertoKeys {
		private static final String CODIGO_CLIENTE = "CodigoCliente";
		private static final String NOME_CLIENTE = "NomeCliente";
		private static final String CPF_CNPJ = "CPFCNPJ";
		private static final String DDD_TELEFONE = "DDDTelefone";
		private static final String TELEFONE = "Telefone";
		private static final String DDD_CELULAR = "DDDCelular";
		private static final String CELULAR = "Celular";
	}
}
