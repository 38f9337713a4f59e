/*
 * Builds the request for the evaluation fields of a filial, nesting code and bandeira as
 * {"Filial":{"CodigoFilial":...,"Bandeira":...}}; null values are left out of the nested object.
 */
package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of carregarCamposAvaliacaoSeminovo: the filial whose evaluation fields are loaded.
 */
public class CarregarCamposAvaliacaoSeminovoChamada {

	private String codigoFilial;
	private String bandeira;

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject filial = new JSONObject();
		filial.put("CodigoFilial", codigoFilial);
		filial.put("Bandeira", bandeira);
		JSONObject json = new JSONObject();
		json.put("Filial", filial);
		return json;
	}
}
