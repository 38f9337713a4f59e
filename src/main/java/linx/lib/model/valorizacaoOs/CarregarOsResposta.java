package linx.lib.model.valorizacaoOs;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of CARREGAR_OS: the envelope "Resposta" plus the detailed service order (complaints with
 * their parts and services, franquia and ICMS retido totals).
 */
public class CarregarOsResposta extends RespostaServico {

	private OrdemServicoDetalhada ordemServicoDetalhada;

	/**
	 * OrdemServicoDetalhada is optional: an error answer carries only "Resposta", and then the
	 * order stays null.
	 */
	public CarregarOsResposta(JSONObject output) throws JSONException {
		super(output.getJSONObject(RespostaServicoKeys.RESPOSTA));

		if (output.has(CarregarOsRespostaKeys.ORDEM_SERVICO_DETALHADA)) {
			this.setOrdemServicoDetalhada(new OrdemServicoDetalhada(
					output.getJSONObject(CarregarOsRespostaKeys.ORDEM_SERVICO_DETALHADA)));
		}
	}

	public OrdemServicoDetalhada getOrdemServicoDetalhada() {
		return ordemServicoDetalhada;
	}

	public void setOrdemServicoDetalhada(OrdemServicoDetalhada ordemServicoDetalhada) {
		this.ordemServicoDetalhada = ordemServicoDetalhada;
	}

	@Override
	public String toString() {
		return "CarregarOsResposta [resposta=" + getResposta() + ", ordemServicoDetalhada="
				+ ordemServicoDetalhada + "]";
	}

	private static class CarregarOsRespostaKeys {
		private static final String ORDEM_SERVICO_DETALHADA = "OrdemServicoDetalhada";
	}
}
