/*
 * Parses the REINF condition answer into two lists, IR and PCC, each element built by the JSON
 * constructor of CondPagtoREINF after RespostaServico takes the nested Resposta.
 */
package linx.lib.model.encerramentoOs;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of BUSCAR_CONDICAO_PAGTO_REINF.
 */
public class CondPagtoREINFResposta extends RespostaServico {

	/**
	 * Both lists start empty and are only appended to in the constructor, so a missing array still
	 * gives an empty list.
	 */
	private List<CondPagtoREINF> condPagtoIR = new ArrayList<>();
	private List<CondPagtoREINF> condPagtoPCC = new ArrayList<>();

	/**
	 * Missing or null keys leave their fields at the defaults (null, 0, false, empty list).
	 */
	public CondPagtoREINFResposta(JSONObject json) throws JSONException {
		super(json.getJSONObject(RespostaServicoKeys.RESPOSTA));
		if (!json.isNull(CondPagtoREINFRespostaKeys.COND_PAGTO_IR)) {
			JSONArray array = json.getJSONArray(CondPagtoREINFRespostaKeys.COND_PAGTO_IR);
			for (int i = 0; i < array.length(); i++) {
				this.condPagtoIR.add(new CondPagtoREINF(array.getJSONObject(i)));
			}
		}
		// The PCC array is read independently of the IR one; either may be absent without
		// affecting the other.
		if (!json.isNull(CondPagtoREINFRespostaKeys.COND_PAGTO_PCC)) {
			JSONArray array = json.getJSONArray(CondPagtoREINFRespostaKeys.COND_PAGTO_PCC);
			for (int i = 0; i < array.length(); i++) {
				this.condPagtoPCC.add(new CondPagtoREINF(array.getJSONObject(i)));
			}
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<CondPagtoREINF> getCondPagtoIR() {
		return condPagtoIR;
	}

	public List<CondPagtoREINF> getCondPagtoPCC() {
		return condPagtoPCC;
	}

	private static class CondPagtoREINFRespostaKeys {
		private static final String COND_PAGTO_IR = "CondPagtoIR";
		private static final String COND_PAGTO_PCC = "CondPagtoPCC";
	}
}
