/*
 * Builds the request for the repairs of one evaluation, with code and bandeira nested under
 * "Filial" and the evaluation code at the top level.
 */
package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of carregarReparosAvaliacaoSeminovo: the repairs of one evaluation.
 */
public class CarregarReparosChamada {

	private String codigoFilial;
	private String bandeira;
	private String codigoAvaliacaoSeminovo;

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
	}

	public void setCodigoAvaliacaoSeminovo(String codigoAvaliacaoSeminovo) {
		this.codigoAvaliacaoSeminovo = codigoAvaliacaoSeminovo;
	}

	/**
	 * Builds the nested Filial object by hand from the two strings; any field still null is
	 * omitted from the JSON rather than sent.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject filial = new JSONObject();
		filial.put("CodigoFilial", codigoFilial);
		filial.put("Bandeira", bandeira);
		JSONObject json = new JSONObject();
		json.put("Filial", filial);
		json.put("CodigoAvaliacaoSeminovo", codigoAvaliacaoSeminovo);
		return json;
	}
}
