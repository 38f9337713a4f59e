package linx.lib.model.fichaAtendimento;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of gerarFichaPorLeadMobile: turns the lead into a ficha de atendimento of the user.
 */
public class GerarFichaPorLeadMobileChamada {

	private Filial filial;
	private String codigoUsuario;
	private String codigoLead;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	public void setCodigoLead(String codigoLead) {
		this.codigoLead = codigoLead;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Filial", filial.toJsonObject());
		json.put("CodigoUsuario", codigoUsuario);
		json.put("CodigoLead", codigoLead);
		return json;
	}
}
