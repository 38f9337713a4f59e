/*
 * Holds one grade code and its description, built either from a JSON object or empty and filled
 * through the setters.
 */
package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A conservation grade that a vehicle component may get (CarregarCamposAvaliacaoSeminovoResposta).
 */
public class NotaComponenteVeiculo {

	private String codigoNotaEstadoConservacao;
	private String descricaoNotaEstadoConservacao;

	/**
	 * Leaves both fields null until the setters fill them.
	 */
	public NotaComponenteVeiculo() {
	}

	/**
	 * Both keys are required; getString throws JSONException when either is missing, so one bad
	 * entry fails the parse.
	 */
	public NotaComponenteVeiculo(JSONObject json) throws JSONException {
		codigoNotaEstadoConservacao = json.getString("CodigoNotaEstadoConservacao");
		descricaoNotaEstadoConservacao = json.getString("DescricaoNotaEstadoConservacao");
	}

	public String getCodigoNotaEstadoConservacao() {
		return codigoNotaEstadoConservacao;
	}

	public void setCodigoNotaEstadoConservacao(String codigoNotaEstadoConservacao) {
		this.codigoNotaEstadoConservacao = codigoNotaEstadoConservacao;
	}

	public String getDescricaoNotaEstadoConservacao() {
		return descricaoNotaEstadoConservacao;
	}

	public void setDescricaoNotaEstadoConservacao(String descricaoNotaEstadoConservacao) {
		this.descricaoNotaEstadoConservacao = descricaoNotaEstadoConservacao;
	}
}
