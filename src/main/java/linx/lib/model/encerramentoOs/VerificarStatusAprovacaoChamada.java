/*
 * Builds the VERIFICAR_STATUS_APROVACAO request body: the caller sets the branch and the approval
 * request code through the setters, then toJson turns them into a two-key JSON object.
 */
package linx.lib.model.encerramentoOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of VERIFICAR_STATUS_APROVACAO: the state of a discount approval request.
 */
public class VerificarStatusAprovacaoChamada {

	private Filial filial;
	private String codigoRequisicaoAprovacao;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public void setCodigoRequisicaoAprovacao(String codigoRequisicaoAprovacao) {
		this.codigoRequisicaoAprovacao = codigoRequisicaoAprovacao;
	}

	/**
	 * setFilial must run first, since filial is dereferenced here; an unset request code is a null
	 * put, which drops the key from the object.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(VerificarStatusAprovacaoChamadaKeys.FILIAL, this.filial.toJsonObject());
		json.put(VerificarStatusAprovacaoChamadaKeys.CODIGO_REQUISICAO_APROVACAO, this.codigoRequisicaoAprovacao);
		return json;
	}

	private static class VerificarStatusAprovacaoChamadaKeys {
		private static final String FILIAL = "Filial";
		private static final String CODIGO_REQUISICAO_APROVACAO = "CodigoRequisicaoAprovacao";
	}
}
