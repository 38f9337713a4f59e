package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database instance the login reply points the device at ("InstanciaBd"). The app reads none of
 * its fields: it only stores the object with the rest of RespostaLogin and writes it back, so the
 * object keeps every key the server sent and toJson returns them unchanged.
 */
public class InstanciaBd {

	private final JSONObject dados;

	/**
	 * Keeps a copy of the object, so later changes to the caller's JSON don't reach it.
	 */
	public InstanciaBd(JSONObject json) throws JSONException {
		this.dados = new JSONObject(json.toString());
	}

	/**
	 * Returns a copy of the keys read by the constructor.
	 */
	public JSONObject toJson() throws JSONException {
		return new JSONObject(dados.toString());
	}

	@Override
	public String toString() {
		return "InstanciaBd " + dados;
	}
}
