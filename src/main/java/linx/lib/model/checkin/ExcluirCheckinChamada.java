/*
 * Builds a JSON request object pairing a branch with a check-in code; Lombok generates the
 * accessors.
 */
package linx.lib.model.checkin;

import linx.lib.model.Filial;
import lombok.Getter;
import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

@Setter
@Getter
public class ExcluirCheckinChamada {

	private Integer codigoCheckin;

	private Filial filial;

	public JSONObject toJsonObject() throws JSONException {

		JSONObject obj = new JSONObject();

		obj.put(ExcluirCheckinChamadaKeys.FILIAL, filial.toJsonObject());

		// codigoCheckin is a boxed Integer, so a null goes to put as null. Android's org.json then
		// drops the key instead of writing 0.
		obj.put(ExcluirCheckinChamadaKeys.CODIGO_CHECKIN, codigoCheckin);

		return obj;
	}

	@Override
	public String toString() {
		return "ExcluirCheckinChamada [codigoCheckin=" + codigoCheckin
				+ ", filial=" + filial + "]";
	}

	private static class ExcluirCheckinChamadaKeys {

		private static final String FILIAL = "Filial";

		private static final String CODIGO_CHECKIN = "CodigoCheckin";
	}
}
