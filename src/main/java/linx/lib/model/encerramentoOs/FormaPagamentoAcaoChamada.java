/*
 * Carries the action request for a service type's payment forms in both directions. Callers fill
 * it through setters and serialize it with toJson; the JSON constructor rebuilds it from such an
 * object and exposes the action through getAcao. Reading and writing share the same key constants,
 * so renaming a key changes both sides together.
 */
package linx.lib.model.encerramentoOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of FORMA_PAGAMENTO_ACAO: applies (1) or removes (2) the payment forms of a service type.
 * The answer handler parses the sent request back to read the action.
 */
public class FormaPagamentoAcaoChamada {

	private Filial filial;
	private String codigoOs;
	private int usuario;
	private String tipoServico;
	/**
	 * The action code; it is 0 when never set or when Acao is absent from parsed JSON.
	 */
	private int acao;
	private boolean franquiaChecked;

	/**
	 * Used when building a request to send; the fields are then filled one by one through the
	 * setters.
	 */
	public FormaPagamentoAcaoChamada() {
	}

	/**
	 * Missing or null keys leave their fields at the defaults.
	 */
	public FormaPagamentoAcaoChamada(JSONObject json) throws JSONException {
		// Filial is read as a nested object, and getJSONObject throws JSONException if the key
		// holds anything other than an object.
		if (!json.isNull(FormaPagamentoAcaoChamadaKeys.FILIAL))
			this.filial = new Filial(json.getJSONObject(FormaPagamentoAcaoChamadaKeys.FILIAL));
		if (!json.isNull(FormaPagamentoAcaoChamadaKeys.CODIGO_OS))
			this.codigoOs = json.getString(FormaPagamentoAcaoChamadaKeys.CODIGO_OS);
		if (!json.isNull(FormaPagamentoAcaoChamadaKeys.USUARIO))
			this.usuario = json.getInt(FormaPagamentoAcaoChamadaKeys.USUARIO);
		if (!json.isNull(FormaPagamentoAcaoChamadaKeys.TIPO_SERVICO))
			this.tipoServico = json.getString(FormaPagamentoAcaoChamadaKeys.TIPO_SERVICO);
		if (!json.isNull(FormaPagamentoAcaoChamadaKeys.ACAO))
			this.acao = json.getInt(FormaPagamentoAcaoChamadaKeys.ACAO);
		if (!json.isNull(FormaPagamentoAcaoChamadaKeys.FRANQUIA_CHECKED))
			this.franquiaChecked = json.getBoolean(FormaPagamentoAcaoChamadaKeys.FRANQUIA_CHECKED);
	}

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public void setCodigoOs(String codigoOs) {
		this.codigoOs = codigoOs;
	}

	public void setUsuario(int usuario) {
		this.usuario = usuario;
	}

	public void setTipoServico(String tipoServico) {
		this.tipoServico = tipoServico;
	}

	public int getAcao() {
		return acao;
	}

	public void setAcao(int acao) {
		this.acao = acao;
	}

	public void setFranquiaChecked(boolean franquiaChecked) {
		this.franquiaChecked = franquiaChecked;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// filial must be set before this call, because toJsonObject is called on it directly and a
		// null filial throws NullPointerException. A null codigoOs or tipoServico is left out of
		// the object, because JSONObject.put removes a key whose value is null.
		json.put(FormaPagamentoAcaoChamadaKeys.FILIAL, this.filial.toJsonObject());
		json.put(FormaPagamentoAcaoChamadaKeys.CODIGO_OS, this.codigoOs);
		json.put(FormaPagamentoAcaoChamadaKeys.USUARIO, this.usuario);
		json.put(FormaPagamentoAcaoChamadaKeys.TIPO_SERVICO, this.tipoServico);
		json.put(FormaPagamentoAcaoChamadaKeys.ACAO, this.acao);
		json.put(FormaPagamentoAcaoChamadaKeys.FRANQUIA_CHECKED, this.franquiaChecked);
		return json;
	}

	private static class FormaPagamentoAcaoChamadaKeys {
		private static final String FILIAL = "Filial";
		private static final String CODIGO_OS = "CodigoOs";
		private static final String USUARIO = "Usuario";
		private static final String TIPO_SERVICO = "TipoServico";
		private static final String ACAO = "Acao";
		private static final String FRANQUIA_CHECKED = "FranquiaChecked";
	}
}
