package linx.lib.model.encerramentoOs;

import linx.lib.model.RespostaServico;
import linx.lib.model.valorizacaoOs.OrdemServicoDetalhada;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of CARREGAR_OS_ENCERRAR: the O.S. with its service types, and whether it was already sent
 * to the cashier.
 */
public class CarregarOsResposta extends RespostaServico {

	private OrdemServicoDetalhada ordemServicoDetalhada;
	private boolean enviadoCaixa;

	/**
	 * Missing or null keys leave their fields at the defaults (null, 0, false, empty list).
	 */
	public CarregarOsResposta(JSONObject json) throws JSONException {
		super(json.getJSONObject(RespostaServicoKeys.RESPOSTA));
		if (!json.isNull(CarregarOsRespostaKeys.ORDEM_SERVICO_DETALHADA))
			this.ordemServicoDetalhada = new OrdemServicoDetalhada(json.getJSONObject(CarregarOsRespostaKeys.ORDEM_SERVICO_DETALHADA));
		if (!json.isNull(CarregarOsRespostaKeys.ENVIADO_CAIXA))
			this.enviadoCaixa = json.getBoolean(CarregarOsRespostaKeys.ENVIADO_CAIXA);
	}

	public OrdemServicoDetalhada getOrdemServicoDetalhada() {
		return ordemServicoDetalhada;
	}

	public boolean isEnviadoCaixa() {
		return enviadoCaixa;
	}

	private static class CarregarOsRespostaKeys {
		private static final String ORDEM_SERVICO_DETALHADA = "OrdemServicoDetalhada";
		private static final String ENVIADO_CAIXA = "EnviadoCaixa";
	}
}
