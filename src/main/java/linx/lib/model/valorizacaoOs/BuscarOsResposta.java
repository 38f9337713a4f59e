package linx.lib.model.valorizacaoOs;

import java.util.ArrayList;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of BUSCAR_OS: the envelope "Resposta" plus the service orders found, in the order the
 * server sent them.
 */
public class BuscarOsResposta extends RespostaServico {

	private ArrayList<OrdemServico> ordensServico;

	/**
	 * OrdensServico is optional: when it is absent (or not an array) the list is empty, never
	 * null, so callers can read its size directly.
	 */
	public BuscarOsResposta(JSONObject output) throws JSONException {
		super(output.getJSONObject(RespostaServicoKeys.RESPOSTA));

		this.ordensServico = new ArrayList<OrdemServico>();
		JSONArray js = output.optJSONArray(BuscarOsRespostaKeys.ORDENS_SERVICO);
		if (js != null) this.setOrdensServico(js);
	}

	public ArrayList<OrdemServico> getOrdensServico() {
		return ordensServico;
	}

	public void setOrdensServico(ArrayList<OrdemServico> ordensServico) {
		this.ordensServico = ordensServico;
	}

	/**
	 * Replaces the current list with one built in array order. Each element must be a JSON object.
	 */
	public void setOrdensServico(JSONArray jsonArray) throws JSONException {
		this.ordensServico = new ArrayList<OrdemServico>();
		for (int i = 0; i < jsonArray.length(); i++) {
			this.ordensServico.add(new OrdemServico(jsonArray.getJSONObject(i)));
		}
	}

	@Override
	public String toString() {
		return "BuscarOsResposta [resposta=" + getResposta() + ", ordensServico=" + ordensServico + "]";
	}

	private static class BuscarOsRespostaKeys {
		private static final String ORDENS_SERVICO = "OrdensServico";
	}
}
