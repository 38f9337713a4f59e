/*
 * Builds the request body for listing transactions, holding only the branch serialized under
 * Filial.
 */
package linx.lib.model.encerramentoOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of BUSCAR_TRANSACOES: the branch whose transactions are listed.
 */
public class BuscarTransacoesChamada {

	private Filial filial;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// Throws NullPointerException if setFilial was never called, since the branch has no
		// default.
		json.put(BuscarTransacoesChamadaKeys.FILIAL, this.filial.toJsonObject());
		return json;
	}

	private static class BuscarTransacoesChamadaKeys {
		private static final String FILIAL = "Filial";
	}
}
