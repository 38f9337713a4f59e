package linx.lib.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row of the ValidadeOperacao table: the stored reply (dados) of an operation, for a user and a
 * branch, and the date until which it is valid.
 */
public class ValidadeOperacao extends ModelBase {

	private String operacao;
	private String codigoUsuario;
	private JSONObject dados;
	private Date validade;
	private String codigoFilial;

	public ValidadeOperacao() {
	}

	public ValidadeOperacao(String operacao, String codigoUsuario, JSONObject dados, Date validade, String codigoFilial) {
		this.operacao = operacao;
		this.codigoUsuario = codigoUsuario;
		this.dados = dados;
		this.validade = validade;
		this.codigoFilial = codigoFilial;
	}

	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	public String getCodigoUsuario() {
		return codigoUsuario;
	}

	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	public JSONObject getDados() {
		return dados;
	}

	/**
	 * Takes the text stored in the dados column. Text that is not a JSON object leaves dados null.
	 */
	public void setDados(String dados) {
		try {
			this.dados = new JSONObject(dados);
		} catch (JSONException e) {
			this.dados = null;
		}
	}

	public Date getValidade() {
		return validade;
	}

	public void setValidade(Date validade) {
		this.validade = validade;
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}
}
