package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page of a search request: the position of the first record and how many records to return, both
 * sent as text.
 */
public class IntervaloResultado {

	private String inicio;
	private String quantidade;

	public IntervaloResultado() {
	}

	public void setInicio(String inicio) {
		this.inicio = inicio;
	}

	public void setQuantidade(String quantidade) {
		this.quantidade = quantidade;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(IntervaloResultadoKeys.INICIO, this.inicio);
		json.put(IntervaloResultadoKeys.QUANTIDADE, this.quantidade);
		return json;
	}

	private static class IntervaloResultadoKeys {
		private static final String INICIO = "Inicio";
		private static final String QUANTIDADE = "Quantidade";
	}
}
