/*
 * Parses the repairs reply: the envelope goes to the superclass, and each element of the optional
 * array becomes a Reparo, in server order.
 */
package linx.lib.model.avaliacaoSeminovo;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of carregarReparosAvaliacaoSeminovo: the repairs saved for an evaluation.
 */
public class CarregarReparosResposta extends RespostaServico {

	private List<Reparo> reparos = new ArrayList<Reparo>();

	public CarregarReparosResposta(JSONObject json) throws JSONException {
		super(json.getJSONObject("Resposta"));
		JSONArray array = json.optJSONArray("Reparos");
		// A missing array leaves the list empty; a bad element throws JSONException out of the
		// constructor.
		for (int i = 0; array != null && i < array.length(); i++) {
			reparos.add(new Reparo(array.getJSONObject(i)));
		}
	}

	public List<Reparo> getReparos() {
		return reparos;
	}
}
