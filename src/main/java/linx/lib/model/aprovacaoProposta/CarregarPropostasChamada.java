package linx.lib.model.aprovacaoProposta;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of carregarPropostas. An empty CodigoProposta asks for the whole list of the branch;
 * a code asks for that proposta only, with its details.
 */
public class CarregarPropostasChamada {

	private Filial filial;
	private String codigoProposta;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public void setCodigoProposta(String codigoProposta) {
		this.codigoProposta = codigoProposta;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(CarregarPropostasChamadaKeys.FILIAL, filial.toJsonObject());
		json.put(CarregarPropostasChamadaKeys.CODIGO_PROPOSTA, codigoProposta == null ? "" : codigoProposta);
		return json;
	}

	private static class CarregarPropostasChamadaKeys {
		private static final String FILIAL = "Filial";
		private static final String CODIGO_PROPOSTA = "CodigoProposta";
	}
}
