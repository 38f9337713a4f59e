/*
 * Holds one gradable vehicle component, built either from a reply element or empty through the
 * no-argument constructor and setters.
 */
package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vehicle component that the evaluation grades (CarregarCamposAvaliacaoSeminovoResposta).
 */
public class ComponenteVeiculo {

	private String codigoComponenteVeiculo;
	private String descricaoComponenteVeiculo;

	public ComponenteVeiculo() {
	}

	/**
	 * Both keys are mandatory: getString throws JSONException when either is missing, which aborts
	 * the CarregarCamposAvaliacaoSeminovoResposta being parsed.
	 */
	public ComponenteVeiculo(JSONObject json) throws JSONException {
		codigoComponenteVeiculo = json.getString("CodigoComponenteVeiculo");
		descricaoComponenteVeiculo = json.getString("DescricaoComponenteVeiculo");
	}

	public String getCodigoComponenteVeiculo() {
		return codigoComponenteVeiculo;
	}

	public void setCodigoComponenteVeiculo(String codigoComponenteVeiculo) {
		this.codigoComponenteVeiculo = codigoComponenteVeiculo;
	}

	public String getDescricaoComponenteVeiculo() {
		return descricaoComponenteVeiculo;
	}

	public void setDescricaoComponenteVeiculo(String descricaoComponenteVeiculo) {
		this.descricaoComponenteVeiculo = descricaoComponenteVeiculo;
	}
}
