package linx.lib.model.fichaAtendimento;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of manterFichaAtendimento: opens a ficha for the client (CodigoCliente 0 for a client
 * not yet registered), with how the contact came in, the traffic origin, the vehicle family of
 * interest and the sales consultant who takes it.
 */
public class ManterFichaAtendimentoChamada {

	private Filial filial;
	private String codigoUsuario;
	private int codigoCliente;
	private String nomeCliente;
	private String cpfCnpj;
	private String dddTelefone;
	private String telefone;
	private String dddCelular;
	private String celular;
	private String email;
	private String codigoFormaContato;
	private String codigoOrigemTrafego;
	private String codigoFamiliaVeiculo;
	private String codigoConsultorVenda;
	private String observacao;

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

	public void setCodigoFormaContato(String codigoFormaContato) {
		this.codigoFormaContato = codigoFormaContato;
	}

	public void setCodigoOrigemTrafego(String codigoOrigemTrafego) {
		this.codigoOrigemTrafego = codigoOrigemTrafego;
	}

	public void setCodigoFamiliaVeiculo(String codigoFamiliaVeiculo) {
		this.codigoFamiliaVeiculo = codigoFamiliaVeiculo;
	}

	public void setCodigoConsultorVenda(String codigoConsultorVenda) {
		this.codigoConsultorVenda = codigoConsultorVenda;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject cliente = new JSONObject();
		cliente.put("CodigoCliente", codigoCliente);
		cliente.put("NomeCliente", nomeCliente);
		cliente.put("CPFCNPJ", cpfCnpj);
		cliente.put("DDDTelefone", dddTelefone);
		cliente.put("Telefone", telefone);
		cliente.put("DDDCelular", dddCelular);
		cliente.put("Celular", celular);
		cliente.put("Email", email);

		JSONObject json = new JSONObject();
		json.put("Filial", filial.toJsonObject());
		json.put("CodigoUsuario", codigoUsuario);
		json.put("Cliente", cliente);
		json.put("CodigoFormaContato", codigoFormaContato);
		json.put("CodigoOrigemTrafego", codigoOrigemTrafego);
		json.put("CodigoFamiliaVeiculo", codigoFamiliaVeiculo);
		json.put("CodigoConsultorVenda", codigoConsultorVenda);
		json.put("Observacao", observacao);
		return json;
	}
}
