/*
 * Parses the payment-form answer: RespostaServico takes the nested Resposta, each
 * FormasDisponiveis element becomes a FormaPagamento, and the PossuiAdiantamento flag is read.
 */
package linx.lib.model.encerramentoOs;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of BUSCAR_FORMAS_PGTO.
 */
public class CarregarFormasPagamentoResposta extends RespostaServico {

	private List<FormaPagamento> formasDisponiveis = new ArrayList<>();
	/**
	 * Stays false when the key is missing or null, so absence reads the same as an explicit false.
	 */
	private boolean possuiAdiantamento;

	/**
	 * Missing or null keys leave their fields at the defaults (null, 0, false, empty list).
	 */
	public CarregarFormasPagamentoResposta(JSONObject json) throws JSONException {
		super(json.getJSONObject(RespostaServicoKeys.RESPOSTA));
		if (!json.isNull(CarregarFormasPagamentoRespostaKeys.FORMAS_DISPONIVEIS)) {
			JSONArray array = json.getJSONArray(CarregarFormasPagamentoRespostaKeys.FORMAS_DISPONIVEIS);
			for (int i = 0; i < array.length(); i++) {
				// One non-object element makes getJSONObject throw, discarding everything parsed
				// so far.
				this.formasDisponiveis.add(new FormaPagamento(array.getJSONObject(i)));
			}
		}
		if (!json.isNull(CarregarFormasPagamentoRespostaKeys.POSSUI_ADIANTAMENTO))
			this.possuiAdiantamento = json.getBoolean(CarregarFormasPagamentoRespostaKeys.POSSUI_ADIANTAMENTO);
	}

	/**
	 * Returns the live list; it is empty, never null, when no forms came back.
	 */
	public List<FormaPagamento> getFormasDisponiveis() {
		return formasDisponiveis;
	}

	public boolean isPossuiAdiantamento() {
		return possuiAdiantamento;
	}

	private static class CarregarFormasPagamentoRespostaKeys {
		private static final String FORMAS_DISPONIVEIS = "FormasDisponiveis";
		private static final String POSSUI_ADIANTAMENTO = "PossuiAdiantamento";
	}
}
