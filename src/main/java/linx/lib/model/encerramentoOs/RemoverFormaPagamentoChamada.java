/*
 * Builds the JSON body for removing one payment condition from a service type. Callers set each
 * field and then call toJson, which writes the five keys into a fresh object on every call.
 */
package linx.lib.model.encerramentoOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of REMOVER_FORMA_PAGAMENTO: removes one payment condition from a service type.
 */
public class RemoverFormaPagamentoChamada {

	private Filial filial;
	private String codigoOs;
	private String tipoServico;
	private int usuario;
	/**
	 * Sent as a JSON number; it is 0 when never set.
	 */
	private int condicaoPagamento;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public void setCodigoOs(String codigoOs) {
		this.codigoOs = codigoOs;
	}

	public void setTipoServico(String tipoServico) {
		this.tipoServico = tipoServico;
	}

	public void setUsuario(int usuario) {
		this.usuario = usuario;
	}

	public void setCondicaoPagamento(int condicaoPagamento) {
		this.condicaoPagamento = condicaoPagamento;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// filial must be set first, because toJsonObject is called on it directly. A null codigoOs
		// or tipoServico is omitted, because JSONObject.put drops a key whose value is null.
		json.put(RemoverFormaPagamentoChamadaKeys.FILIAL, this.filial.toJsonObject());
		json.put(RemoverFormaPagamentoChamadaKeys.CODIGO_OS, this.codigoOs);
		json.put(RemoverFormaPagamentoChamadaKeys.TIPO_SERVICO, this.tipoServico);
		json.put(RemoverFormaPagamentoChamadaKeys.USUARIO, this.usuario);
		json.put(RemoverFormaPagamentoChamadaKeys.CONDICAO_PAGAMENTO, this.condicaoPagamento);
		return json;
	}

	private static class RemoverFormaPagamentoChamadaKeys {
		private static final String FILIAL = "Filial";
		private static final String CODIGO_OS = "CodigoOs";
		private static final String TIPO_SERVICO = "TipoServico";
		private static final String USUARIO = "Usuario";
		private static final String CONDICAO_PAGAMENTO = "CondicaoPagamento";
	}
}
