package linx.lib.model.fichaAtendimento;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of carregarLeadsMobile ("Leads") or of carregarModelosLead ("Modelos"); a list that is not
 * in the reply comes back empty.
 */
public class CarregarLeadsMobileResposta extends RespostaServico {

	private List<Lead> leads = new ArrayList<Lead>();
	private List<LeadModelo> modelos = new ArrayList<LeadModelo>();

	public CarregarLeadsMobileResposta(JSONObject output) throws JSONException {
		super(output.getJSONObject(RespostaServicoKeys.RESPOSTA));

		JSONArray array = output.optJSONArray("Leads");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				leads.add(new Lead(array.getJSONObject(i)));
			}
		}
		array = output.optJSONArray("Modelos");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				modelos.add(new LeadModelo(array.getJSONObject(i)));
			}
		}
	}

	public List<Lead> getLeads() {
		return leads;
	}

	public List<LeadModelo> getModelos() {
		return modelos;
	}
}
