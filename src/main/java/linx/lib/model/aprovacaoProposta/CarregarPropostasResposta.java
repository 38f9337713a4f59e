/*
 * Parses the reply that lists propostas. The nested envelope goes to the superclass, and each
 * element of the optional array becomes a Proposta, so one date that fails to parse aborts the
 * whole reply with ParseException.
 */
package linx.lib.model.aprovacaoProposta;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of carregarPropostas: the propostas in server order. A missing "Propostas" key gives an
 * empty list.
 */
public class CarregarPropostasResposta extends RespostaServico {

	private List<Proposta> propostas = new ArrayList<Proposta>();

	public CarregarPropostasResposta(JSONObject output) throws JSONException, ParseException {
		super(output.getJSONObject(RespostaServicoKeys.RESPOSTA));

		JSONArray array = output.optJSONArray(CarregarPropostasRespostaKeys.PROPOSTAS);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				propostas.add(new Proposta(array.getJSONObject(i)));
			}
		}
	}

	/**
	 * Returns the internal list itself, so a caller that changes it changes this reply.
	 */
	public List<Proposta> getPropostas() {
		return propostas;
	}

	private static class CarregarPropostasRespostaKeys {
		private static final String PROPOSTAS = "Propostas";
	}
}
