/*
 * Gathers the O.S., service type, user and franchise flag for a payment-form query; toJson writes
 * each one under its own key next to the serialized branch.
 */
package linx.lib.model.encerramentoOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of BUSCAR_FORMAS_PGTO: the payment forms available for a service type of an O.S.
 */
public class CarregarFormasPagamentoChamada {

	private Filial filial;
	private String codigoOs;
	private String tipoServico;
	private String usuario;
	/**
	 * Defaults to false and is always sent, even when setFranquiaChecked was never called.
	 */
	private boolean franquiaChecked;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public void setCodigoOs(String codigoOs) {
		this.codigoOs = codigoOs;
	}

	public void setTipoServico(String tipoServico) {
		this.tipoServico = tipoServico;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public void setFranquiaChecked(boolean franquiaChecked) {
		this.franquiaChecked = franquiaChecked;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// Fails with NullPointerException unless setFilial ran; codigoOs, tipoServico and usuario
		// left null are omitted from the object rather than sent as JSON null.
		json.put(CarregarFormasPagamentoChamadaKeys.FILIAL, this.filial.toJsonObject());
		json.put(CarregarFormasPagamentoChamadaKeys.CODIGO_OS, this.codigoOs);
		json.put(CarregarFormasPagamentoChamadaKeys.TIPO_SERVICO, this.tipoServico);
		json.put(CarregarFormasPagamentoChamadaKeys.USUARIO, this.usuario);
		json.put(CarregarFormasPagamentoChamadaKeys.FRANQUIA_CHECKED, this.franquiaChecked);
		return json;
	}

	private static class CarregarFormasPagamentoChamadaKeys {
		private static final String FILIAL = "Filial";
		private static final String CODIGO_OS = "CodigoOs";
		private static final String TIPO_SERVICO = "TipoServico";
		private static final String USUARIO = "Usuario";
		private static final String FRANQUIA_CHECKED = "FranquiaChecked";
	}
}
