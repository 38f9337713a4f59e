/*
 * Collects EvidenciaMarcacao entries for one check-in and branch, and turns them into a single
 * JSON object. Each entry's own JSON is embedded inside it.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.Filial;
import lombok.Getter;
import lombok.Setter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvidenciasHyundai {
	
	@Getter
	@Setter
	private int checkin;

	@Getter
	@Setter
	private Filial filial;

	/**
	 * Fixed value sent as IdParteVeiculo; it has no getter or setter, so every instance sends the
	 * same number.
	 */
	private int idParte = 186;

	@Getter
	@Setter
	private List<EvidenciaMarcacao> evidenciaList;

	public EvidenciasHyundai() {
		evidenciaList = new ArrayList<>();
	}

	public void addEvidencia(EvidenciaMarcacao evidencia) {
		this.evidenciaList.add(evidencia);
	}

	/**
	 * filial must be set first, since toJsonObject is called on it; an empty list still produces
	 * the text of an empty array.
	 */
	public JSONObject toJson() throws JSONException {

		JSONArray jsonArray = new JSONArray();

		for (EvidenciaMarcacao marcacao : evidenciaList) {
			jsonArray.put(marcacao.toJson());
		}

		JSONObject jsonObject = new JSONObject();

		jsonObject.put(EvidenciasHyundaiKeys.CHECKIN, this.checkin);
		jsonObject.put(EvidenciasHyundaiKeys.PARTE_VEICULO, this.idParte);
		// The array is put in its string form, so receivers get JsonParteVeiculo as a JSON-encoded
		// string rather than a nested array.
		jsonObject.put(EvidenciasHyundaiKeys.JSON_MARCACAO, jsonArray.toString());
		jsonObject.put(EvidenciasHyundaiKeys.FILIAL, filial.toJsonObject());

		return jsonObject;
	}
	
	private static class EvidenciasHyundaiKeys {
		
		private static final String CHECKIN = "NroCheckin";
		
		private static final String PARTE_VEICULO = "IdParteVeiculo";
		
		private static final String JSON_MARCACAO = "JsonParteVeiculo";

		private static final String FILIAL = "Filial";
	}
}
