package linx.lib.model.encerramentoOs;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of CALCULAR_LIMPAR_DESCONTO. When the discount needs approval (erro 54697) it carries the
 * approval function and a suggested note; after a request for approval, its code.
 */
public class CalcularLimparDescontosResposta extends RespostaServico {

	private String codigoRequisicaoAprovacao;
	private int funcaoAprovacao;
	private String preObservacao;

	/**
	 * Missing or null keys leave their fields at the defaults (null, 0, false, empty list).
	 */
	public CalcularLimparDescontosResposta(JSONObject json) throws JSONException {
		super(json.getJSONObject(RespostaServicoKeys.RESPOSTA));
		if (!json.isNull(CalcularLimparDescontosRespostaKeys.CODIGO_REQUISICAO_APROVACAO))
			this.codigoRequisicaoAprovacao = json.getString(CalcularLimparDescontosRespostaKeys.CODIGO_REQUISICAO_APROVACAO);
		if (!json.isNull(CalcularLimparDescontosRespostaKeys.FUNCAO_APROVACAO))
			this.funcaoAprovacao = json.getInt(CalcularLimparDescontosRespostaKeys.FUNCAO_APROVACAO);
		if (!json.isNull(CalcularLimparDescontosRespostaKeys.PRE_OBSERVACAO))
			this.preObservacao = json.getString(CalcularLimparDescontosRespostaKeys.PRE_OBSERVACAO);
	}

	public String getCodigoRequisicaoAprovacao() {
		return codigoRequisicaoAprovacao;
	}

	public int getFuncaoAprovacao() {
		return funcaoAprovacao;
	}

	public String getPreObservacao() {
		return preObservacao;
	}

	private static class CalcularLimparDescontosRespostaKeys {
		private static final String CODIGO_REQUISICAO_APROVACAO = "CodigoRequisicaoAprovacao";
		private static final String FUNCAO_APROVACAO = "FuncaoAprovacao";
		private static final String PRE_OBSERVACAO = "PreObservacao";
	}
}
