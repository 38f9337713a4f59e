/*
 * Collects the buscarClientes search criteria through setters and serialises them with
 * toJsonObject into one flat object in which every criterion key is present. The branch is nested
 * through its own toJsonObject, and the paging interval is added only when it was set.
 */
package linx.lib.model.fichaAtendimento;

import linx.lib.model.Filial;
import linx.lib.model.IntervaloResultado;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of buscarClientes. Any combination of CPF/CNPJ, phone (DDD apart) and name may be
 * given; criteria left unset are sent blank.
 */
public class BuscarClientesChamada {

	private Filial filial;
	/**
	 * The blank defaults make every criterion key appear in the request as an empty string when it
	 * is not set; passing null to a setter instead drops that key, because put removes a key whose
	 * value is null.
	 */
	private String cpfCNPJ = "";
	private String dddTelefone = "";
	private String telefone = "";
	private String codigoCliente = "";
	private String nomeCliente = "";
	private IntervaloResultado intervaloResultado;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public void setCpfCNPJ(String cpfCNPJ) {
		this.cpfCNPJ = cpfCNPJ;
	}

	public void setDddTelefone(String dddTelefone) {
		this.dddTelefone = dddTelefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public void setCodigoCliente(String codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}

	public void setIntervaloResultado(IntervaloResultado intervaloResultado) {
		this.intervaloResultado = intervaloResultado;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		// filial has no default and is dereferenced here, so setFilial must be called before this.
		json.put(BuscarClientesChamadaKeys.FILIAL, filial.toJsonObject());
		json.put(BuscarClientesChamadaKeys.CPF_CNPJ, cpfCNPJ);
		json.put(BuscarClientesChamadaKeys.DDD_TELEFONE, dddTelefone);
		json.put(BuscarClientesChamadaKeys.TELEFONE, telefone);
		json.put(BuscarClientesChamadaKeys.CODIGO_CLIENTE, codigoCliente);
		json.put(BuscarClientesChamadaKeys.NOME_CLIENTE, nomeCliente);
		// Without an interval the IntervaloResultado key is left out rather than sent empty.
		if (intervaloResultado != null) {
			json.put(BuscarClientesChamadaKeys.INTERVALO_RESULTADO, intervaloResultado.toJsonObject());
		}
		return json;
	}

	private static class BuscarClientesChamadaKeys {
		private static final String FILIAL = "Filial";
		private static final String CPF_CNPJ = "CPFCNPJ";
		private static final String DDD_TELEFONE = "DDDTelefone";
		private static final String TELEFONE = "Telefone";
		private static final String CODIGO_CLIENTE = "CodigoCliente";
		private static final String NOME_CLIENTE = "NomeCliente";
		private static final String INTERVALO_RESULTADO = "IntervaloResultado";
	}
}
