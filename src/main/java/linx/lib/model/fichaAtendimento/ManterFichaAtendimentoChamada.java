/*
 * Builds the manterFichaAtendimento request from values set one at a time. toJsonObject gathers
 * the client data into a nested "Cliente" object and places it beside the branch, the requesting
 * user code and the consultant code at the top level, so the client's keys never mix with the
 * top-level ones.
 */
package linx.lib.model.fichaAtendimento;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of manterFichaAtendimento: opens a ficha in the filial for the client (CodigoCliente 0
 * for a client not yet registered) with the sales consultant who takes it. Phones travel without
 * their DDD, which has its own key.
 */
public class ManterFichaAtendimentoChamada {

	private Filial filial;
	private String codigoUsuario;
	/**
	 * Defaults to 0 if setCodigoCliente is never called, so a request built without it goes out as
	 * a client not yet registered.
	 */
	private int codigoCliente;
	private String nomeCliente;
	private String cpfCnpj;
	/**
	 * Sent exactly as set: no date parsing or formatting happens here, so the caller must supply
	 * the text in the form the server expects.
	 */
	private String dataNascimento;
	private String cep;
	private String tipoVia;
	private String endereco;
	private String bairro;
	private String cidade;
	private String estado;
	private String dddTelefone;
	private String telefone;
	private String dddCelular;
	private String celular;
	private String email;
	private String codigoConsultorVenda;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	public void setCodigoCliente(int codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public void setDataNascimento(String dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public void setTipoVia(String tipoVia) {
		this.tipoVia = tipoVia;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public void setDddTelefone(String dddTelefone) {
		this.dddTelefone = dddTelefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public void setDddCelular(String dddCelular) {
		this.dddCelular = dddCelular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCodigoConsultorVenda(String codigoConsultorVenda) {
		this.codigoConsultorVenda = codigoConsultorVenda;
	}

	/**
	 * The client keys are filled first into their own object; String fields left null are dropped
	 * by put, so only set values appear, while CodigoCliente, being an int, is always written.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject cliente = new JSONObject();
		cliente.put(ManterFichaAtendimentoChamadaKeys.CODIGO_CLIENTE, codigoCliente);
		cliente.put(ManterFichaAtendimentoChamadaKeys.NOME_CLIENTE, nomeCliente);
		cliente.put(ManterFichaAtendimentoChamadaKeys.CPF_CNPJ, cpfCnpj);
		cliente.put(ManterFichaAtendimentoChamadaKeys.DATA_NASCIMENTO, dataNascimento);
		cliente.put(ManterFichaAtendimentoChamadaKeys.CEP, cep);
		cliente.put(ManterFichaAtendimentoChamadaKeys.TIPO_VIA, tipoVia);
		cliente.put(ManterFichaAtendimentoChamadaKeys.ENDERECO, endereco);
		cliente.put(ManterFichaAtendimentoChamadaKeys.BAIRRO, bairro);
		cliente.put(ManterFichaAtendimentoChamadaKeys.CIDADE, cidade);
		cliente.put(ManterFichaAtendimentoChamadaKeys.ESTADO, estado);
		cliente.put(ManterFichaAtendimentoChamadaKeys.DDD_TELEFONE, dddTelefone);
		cliente.put(ManterFichaAtendimentoChamadaKeys.TELEFONE, telefone);
		cliente.put(ManterFichaAtendimentoChamadaKeys.DDD_CELULAR, dddCelular);
		cliente.put(ManterFichaAtendimentoChamadaKeys.CELULAR, celular);
		cliente.put(ManterFichaAtendimentoChamadaKeys.EMAIL, email);

		// filial must be set, since it is dereferenced here; a null user or consultant code simply
		// omits that key. For example, with code 0 and only a name set, the result holds Filial,
		// plus Cliente containing CodigoCliente 0 and NomeCliente, plus whichever codes were set.
		JSONObject json = new JSONObject();
		json.put(ManterFichaAtendimentoChamadaKeys.FILIAL, filial.toJsonObject());
		json.put(ManterFichaAtendimentoChamadaKeys.CODIGO_USUARIO, codigoUsuario);
		json.put(ManterFichaAtendimentoChamadaKeys.CLIENTE, cliente);
		json.put(ManterFichaAtendimentoChamadaKeys.CODIGO_CONSULTOR_VENDA, codigoConsultorVenda);
		return json;
	}

	/**
	 * One key class serves both levels: CodigoCliente through Email go into the nested client
	 * object, and the first four keys go at the top level.
	 */
	private static class ManterFichaAtendimentoChamadaKeys {
		private static final String FILIAL = "Filial";
		private static final String CODIGO_USUARIO = "CodigoUsuario";
		private static final String CLIENTE = "Cliente";
		private static final String CODIGO_CONSULTOR_VENDA = "CodigoConsultorVenda";
		private static final String CODIGO_CLIENTE = "CodigoCliente";
		private static final String NOME_CLIENTE = "NomeCliente";
		private static final String CPF_CNPJ = "CPFCNPJ";
		private static final String DATA_NASCIMENTO = "DataNascimento";
		private static final String CEP = "Cep";
		private static final String TIPO_VIA = "TipoVia";
		private static final String ENDERECO = "Endereco";
		private static final String BAIRRO = "Bairro";
		private static final String CIDADE = "Cidade";
		private static final String ESTADO = "Estado";
		private static final String DDD_TELEFONE = "DDDTelefone";
		private static final String TELEFONE = "Telefone";
		private static final String DDD_CELULAR = "DDDCelular";
		private static final String CELULAR = "Celular";
		private static final String EMAIL = "Email";
	}
}
