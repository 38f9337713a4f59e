/*
 * Builds the request body for listing payers: a single Filial entry, serialized by the branch's
 * own toJsonObject.
 */
package linx.lib.model.encerramentoOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of BUSCAR_FONTES_PAGADORAS: the branch whose payers are listed.
 */
public class BuscarFontesPagadorasChamada {

	private Filial filial;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// setFilial must run first; an unset branch makes this throw NullPointerException.
		json.put(BuscarFontesPagadorasChamadaKeys.FILIAL, this.filial.toJsonObject());
		return json;
	}

	private static class BuscarFontesPagadorasChamadaKeys {
		private static final String FILIAL = "Filial";
	}
}
