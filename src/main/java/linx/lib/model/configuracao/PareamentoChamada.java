/*
 * Builds the JSON body for device pairing from two strings filled through setters; toJsonObject
 * writes them under CodigoDispositivo and Pin.
 */
package linx.lib.model.configuracao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of parearDispositivo: the device id (ANDROID_ID) and the PIN typed in the settings screen.
 */
public class PareamentoChamada {

	private String codigoDispositivo;
	private String pin;

	public PareamentoChamada() {
	}

	public void setCodigoDispositivo(String codigoDispositivo) {
		this.codigoDispositivo = codigoDispositivo;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		// put with a null value removes the key, so a field that was never set is left out of the
		// body instead of being sent as null.
		json.put(PareamentoChamadaKeys.CODIGO_DISPOSITIVO, this.codigoDispositivo);
		json.put(PareamentoChamadaKeys.PIN, this.pin);
		return json;
	}

	private static class PareamentoChamadaKeys {
		private static final String CODIGO_DISPOSITIVO = "CodigoDispositivo";
		private static final String PIN = "Pin";
	}
}
