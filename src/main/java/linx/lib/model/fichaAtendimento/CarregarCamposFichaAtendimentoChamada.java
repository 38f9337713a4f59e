package linx.lib.model.fichaAtendimento;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that carries only the branch: carregarCamposFichaAtendimento,
 * carregarStatusConsultorVenda, carregarLeadsMobile and carregarModelosLead.
 */
public class CarregarCamposFichaAtendimentoChamada {

	private Filial filial;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Filial", filial.toJsonObject());
		return json;
	}
}
