/*
 * Models the buscarClientes reply in both directions: the JSON constructor parses server or cached
 * JSON into a Resposta, a list of Cliente objects, a flag and a record count, and toJsonObject
 * writes them back. The private clienteFromJson and clienteToJson pair converts each client
 * between JSON and Cliente, with texto reading optional text. The no-argument constructor starts
 * with a Resposta.OK status, no messages and an empty client list, which setClientes can replace.
 */
package linx.lib.model.fichaAtendimento;

import java.util.ArrayList;
import java.util.Date;

import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;

import linx.lib.model.Resposta;
import linx.lib.model.TipoDado;
import linx.lib.util.ParserHelper;
import linx.lib.util.TextFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of buscarClientes: one page of clients, the total of records found and whether open
 * atendimentos must be checked before a ficha is opened. toJsonObject writes the same keys the
 * JSON constructor reads, so a reply kept in the local cache reads back the same.
 */
public class BuscarClientesResposta {

	private Resposta resposta;
	/**
	 * Initialised here so that both constructors start from an empty list; the JSON constructor
	 * appends to it and setClientes replaces it.
	 */
	private ArrayList<Cliente> clientes = new ArrayList<Cliente>();
	private boolean buscaAtendimentos;
	private int totalRegistros;

	public BuscarClientesResposta() {
		this.resposta = new Resposta(Resposta.OK, new ArrayList<String>());
	}

	/**
	 * Resposta is required; Clientes, BuscaAtendimentos and TotalRegistros default to empty,
	 * false and 0. An empty CodigoCliente gives a client without code.
	 */
	public BuscarClientesResposta(JSONObject json) throws JSONException {
		this.resposta = new Resposta(json.getJSONObject(BuscarClientesRespostaKeys.RESPOSTA));
		// A missing or non-array "Clientes" leaves the list empty; each element must be an object,
		// or getJSONObject throws and the whole reply is rejected.
		JSONArray array = json.optJSONArray(BuscarClientesRespostaKeys.CLIENTES);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				clientes.add(clienteFromJson(array.getJSONObject(i)));
			}
		}
		this.buscaAtendimentos = json.optBoolean(BuscarClientesRespostaKeys.BUSCA_ATENDIMENTOS, false);
		// optInt also takes a numeric string, so "37" gives 37; an absent or unreadable value
		// gives 0.
		this.totalRegistros = json.optInt(BuscarClientesRespostaKeys.TOTAL_REGISTROS, 0);
	}

	public Resposta getResposta() {
		return resposta;
	}

	public ArrayList<Cliente> getClientes() {
		return clientes;
	}

	public void setClientes(ArrayList<Cliente> clientes) {
		this.clientes = clientes;
	}

	public boolean isBuscaAtendimentos() {
		return buscaAtendimentos;
	}

	public int getTotalRegistros() {
		return totalRegistros;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		// Writes the same four keys that the JSON constructor reads; an empty client list still
		// produces an empty "Clientes" array rather than no key.
		json.put(BuscarClientesRespostaKeys.RESPOSTA, resposta.toJsonObject());
		JSONArray array = new JSONArray();
		for (Cliente cliente : clientes) {
			array.put(clienteToJson(cliente));
		}
		json.put(BuscarClientesRespostaKeys.CLIENTES, array);
		json.put(BuscarClientesRespostaKeys.BUSCA_ATENDIMENTOS, buscaAtendimentos);
		json.put(BuscarClientesRespostaKeys.TOTAL_REGISTROS, totalRegistros);
		return json;
	}

	/**
	 * Builds one Cliente from a client object. The code and the extension arrive as text and are
	 * trimmed before conversion, so " 1024 " becomes 1024 and "" becomes null; text that is not a
	 * whole number makes Integer.valueOf throw NumberFormatException, which is not a
	 * JSONException.
	 */
	private static Cliente clienteFromJson(JSONObject json) throws JSONException {
		String codigo = json.optString(ClienteKeys.CODIGO_CLIENTE, "").trim();
		String ramal = json.optString(ClienteKeys.RAMAL, "").trim();
		Date dataNascimento = null;
		// The birth date is parsed only when the text is non-empty, so an absent or empty date
		// stays null and never reaches ParserHelper.parseDate.
		String nascimento = json.optString(ClienteKeys.DATA_NASCIMENTO, "");
		if (!nascimento.isEmpty()) {
			dataNascimento = ParserHelper.parseDate(nascimento, TipoDado.DATA);
		}
		// The arguments are positional, so their order must match the Cliente constructor;
		// NroNegocio and FormaContato default to 0 when absent.
		return new Cliente(
				codigo.isEmpty() ? null : Integer.valueOf(codigo),
				texto(json, ClienteKeys.NOME_CLIENTE),
				texto(json, ClienteKeys.SEXO),
				texto(json, ClienteKeys.CPF_CNPJ),
				texto(json, ClienteKeys.TELEFONE),
				texto(json, ClienteKeys.DDD_TELEFONE),
				texto(json, ClienteKeys.CELULAR),
				texto(json, ClienteKeys.DDD_CELULAR),
				texto(json, ClienteKeys.COMERCIAL),
				ramal.isEmpty() ? null : Integer.valueOf(ramal),
				texto(json, ClienteKeys.EMAIL),
				texto(json, ClienteKeys.ENDERECO),
				texto(json, ClienteKeys.CIDADE),
				texto(json, ClienteKeys.TIPO_VIA),
				texto(json, ClienteKeys.ESTADO),
				texto(json, ClienteKeys.CONSULTOR),
				json.optInt(ClienteKeys.NRO_NEGOCIO, 0),
				texto(json, ClienteKeys.CLIENTE_MARCA),
				texto(json, ClienteKeys.CEP),
				dataNascimento,
				texto(json, ClienteKeys.BAIRRO),
				json.optInt(ClienteKeys.FORMA_CONTATO, 0),
				texto(json, ClienteKeys.TP_PESSOA),
				texto(json, ClienteKeys.COMPLEMENTO_ENDERECO),
				true);
	}

	/**
	 * Absent or JSON null text stays null, so callers can tell it from an empty value.
	 */
	private static String texto(JSONObject json, String key) throws JSONException {
		return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
	}

	/**
	 * Mirror of clienteFromJson: a null code is written as an empty string, which clienteFromJson
	 * reads back as null, and null text fields are dropped by put, so texto reads them back as
	 * null again.
	 */
	private static JSONObject clienteToJson(Cliente cliente) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(ClienteKeys.CODIGO_CLIENTE, cliente.getCodigoCliente() == null ? "" : String.valueOf(cliente.getCodigoCliente()));
		json.put(ClienteKeys.NOME_CLIENTE, cliente.getNomeCliente());
		json.put(ClienteKeys.SEXO, cliente.getSexo());
		json.put(ClienteKeys.CPF_CNPJ, cliente.getCpfCNPJ());
		json.put(ClienteKeys.TELEFONE, cliente.getTelefone());
		json.put(ClienteKeys.DDD_TELEFONE, cliente.getdddTelefone());
		json.put(ClienteKeys.CELULAR, cliente.getCelular());
		json.put(ClienteKeys.DDD_CELULAR, cliente.getdddCelular());
		json.put(ClienteKeys.COMERCIAL, cliente.getComercial());
		// An extension of 0 is not written, so on reading Ramal comes back as "" and the extension
		// becomes null.
		if (cliente.getRamal() != 0) {
			json.put(ClienteKeys.RAMAL, String.valueOf(cliente.getRamal()));
		}
		json.put(ClienteKeys.EMAIL, cliente.getEmail());
		json.put(ClienteKeys.ENDERECO, cliente.getEndereco());
		json.put(ClienteKeys.CIDADE, cliente.getCidade());
		json.put(ClienteKeys.TIPO_VIA, cliente.getTipoVia());
		json.put(ClienteKeys.ESTADO, cliente.getEstado());
		json.put(ClienteKeys.CONSULTOR, cliente.getConsultor());
		json.put(ClienteKeys.NRO_NEGOCIO, cliente.getNroNegocio());
		json.put(ClienteKeys.CLIENTE_MARCA, cliente.getClienteMarca());
		json.put(ClienteKeys.CEP, cliente.getCep());
		// The date is written only when present and in the TextFormatter format, which must be one
		// that ParserHelper.parseDate accepts with TipoDado.DATA for the round trip to hold.
		if (cliente.getDataNascimento() != null) {
			json.put(ClienteKeys.DATA_NASCIMENTO, TextFormatter.formatDate(cliente.getDataNascimento()));
		}
		json.put(ClienteKeys.BAIRRO, cliente.getBairro());
		json.put(ClienteKeys.FORMA_CONTATO, cliente.getFormaContato());
		json.put(ClienteKeys.TP_PESSOA, cliente.getTpPessoa());
		json.put(ClienteKeys.COMPLEMENTO_ENDERECO, cliente.getComplementoEndereco());
		return json;
	}

	private static class BuscarClientesRespostaKeys {
		private static final String RESPOSTA = "Resposta";
		private static final String CLIENTES = "Clientes";
		private static final String BUSCA_ATENDIMENTOS = "BuscaAtendimentos";
		private static final String TOTAL_REGISTROS = "TotalRegistros";
	}

	private static class ClienteKeys {
		private static final String CODIGO_CLIENTE = "CodigoCliente";
		private static final String NOME_CLIENTE = "NomeCliente";
		private static final String SEXO = "Sexo";
		private static final String CPF_CNPJ = "CPFCNPJ";
		private static final String TELEFONE = "Telefone";
		private static final String DDD_TELEFONE = "DDDTelefone";
		private static final String CELULAR = "Celular";
		private static final String DDD_CELULAR = "DDDCelular";
		private static final String COMERCIAL = "Comercial";
		private static final String RAMAL = "Ramal";
		private static final String EMAIL = "Email";
		private static final String ENDERECO = "Endereco";
		private static final String CIDADE = "Cidade";
		private static final String TIPO_VIA = "TipoVia";
		private static final String ESTADO = "Estado";
		private static final String CONSULTOR = "Consultor";
		private static final String NRO_NEGOCIO = "NroNegocio";
		private static final String CLIENTE_MARCA = "ClienteMarca";
		private static final String CEP = "Cep";
		private static final String DATA_NASCIMENTO = "DataNascimento";
		private static final String BAIRRO = "Bairro";
		private static final String FORMA_CONTATO = "FormaContato";
		private static final String TP_PESSOA = "TpPessoa";
		private static final String COMPLEMENTO_ENDERECO = "ComplementoEndereco";
	}
}
