/*
 * Builds the JSON body for changing the transaction of a service type. Callers set the fields
 * through setters, and toJson then writes them as five flat keys.
 */
package linx.lib.model.encerramentoOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of TROCAR_TRANSACAO_OS: sets the transaction of a service type; the server revalues the items.
 */
public class TrocaTransacaoChamada {

	private Filial filial;
	private String codigoOS;
	private String tipoServico;
	private String codigoTransacao;
	/**
	 * Kept as a String, so the user code is sent as JSON text, unlike the payment-form requests
	 * here that send Usuario as a number.
	 */
	private String codigoUsuario;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public void setCodigoOS(String codigoOS) {
		this.codigoOS = codigoOS;
	}

	public void setTipoServico(String tipoServico) {
		this.tipoServico = tipoServico;
	}

	public void setCodigoTransacao(String codigoTransacao) {
		this.codigoTransacao = codigoTransacao;
	}

	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// filial must be set first, because toJsonObject is called on it directly. Any null string
		// field is omitted, since JSONObject.put removes a key given null.
		json.put(TrocaTransacaoChamadaKeys.FILIAL, this.filial.toJsonObject());
		json.put(TrocaTransacaoChamadaKeys.CODIGO_OS, this.codigoOS);
		json.put(TrocaTransacaoChamadaKeys.TIPO_SERVICO, this.tipoServico);
		json.put(TrocaTransacaoChamadaKeys.CODIGO_TRANSACAO, this.codigoTransacao);
		json.put(TrocaTransacaoChamadaKeys.CODIGO_USUARIO, this.codigoUsuario);
		return json;
	}

	private static class TrocaTransacaoChamadaKeys {
		private static final String FILIAL = "Filial";
		/**
		 * Spelled CodigoOS with a capital S, whereas the other requests use CodigoOs; the key is
		 * sent exactly as written.
		 */
		private static final String CODIGO_OS = "CodigoOS";
		private static final String TIPO_SERVICO = "TipoServico";
		private static final String CODIGO_TRANSACAO = "CodigoTransacao";
		private static final String CODIGO_USUARIO = "CodigoUsuario";
	}
}
