/*
 * Parses the buscarAtendimentoAberto reply: the "Resposta" envelope goes to RespostaServico, and
 * each element of "Atendimentos" becomes an Atendimento, kept in array order.
 */
package linx.lib.model.fichaAtendimento;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of buscarAtendimentoAberto. Without an "Atendimentos" array the list stays null.
 */
public class BuscarAtendimentoAbertoResposta extends RespostaServico {

	private List<Atendimento> atendimentos;

	public BuscarAtendimentoAbertoResposta(JSONObject output) throws JSONException {
		super(output.getJSONObject(RespostaServicoKeys.RESPOSTA));

		// optJSONArray returns null for a missing key or a non-array value, and getAtendimentos
		// then returns null, while an empty array gives an empty list, so callers must handle
		// both.
		JSONArray array = output.optJSONArray(BuscarAtendimentoAbertoRespostaKeys.ATENDIMENTOS);
		if (array != null) {
			atendimentos = new ArrayList<Atendimento>();
			for (int i = 0; i < array.length(); i++) {
				atendimentos.add(new Atendimento(array.getJSONObject(i)));
			}
		}
	}

	public List<Atendimento> getAtendimentos() {
		return atendimentos;
	}

	private static class BuscarAtendimentoAbertoRespostaKeys {
		private static final String ATENDIMENTOS = "Atendimentos";
	}
}
