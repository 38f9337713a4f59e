package linx.lib.model.encerramentoOs;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of SELECIONAR_FORMA_PAGAMENTO; with erro 2708 it lists the advances to choose from.
 */
public class SelecionarFormaPagamentoResposta extends RespostaServico {

	private List<Adiantamento> adiantamentos = new ArrayList<>();

	/**
	 * Missing or null keys leave their fields at the defaults (null, 0, false, empty list).
	 */
	public SelecionarFormaPagamentoResposta(JSONObject json) throws JSONException {
		super(json.getJSONObject(RespostaServicoKeys.RESPOSTA));
		if (!json.isNull(SelecionarFormaPagamentoRespostaKeys.ADIANTAMENTOS)) {
			JSONArray array = json.getJSONArray(SelecionarFormaPagamentoRespostaKeys.ADIANTAMENTOS);
			for (int i = 0; i < array.length(); i++) {
				this.adiantamentos.add(new Adiantamento(array.getJSONObject(i)));
			}
		}
	}

	public List<Adiantamento> getAdiantamentos() {
		return adiantamentos;
	}

	private static class SelecionarFormaPagamentoRespostaKeys {
		private static final String ADIANTAMENTOS = "Adiantamentos";
	}
}
