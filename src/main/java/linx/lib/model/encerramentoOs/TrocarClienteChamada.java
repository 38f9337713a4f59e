/*
 * Builds the JSON body for changing one client of a service type. The caller fills the fields,
 * including which kind of client is changed through tipoCliente, and toJson then writes them as
 * six flat keys.
 */
package linx.lib.model.encerramentoOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of TROCAR_CLIENTE: sets the invoice ("N") or billing ("F") client of a service type.
 */
public class TrocarClienteChamada {

	private Filial filial;
	private String codigoOs;
	private String tipoServico;
	private String codigoCliente;
	/**
	 * Sent as given: toJson does not check it against the two kinds, so any other string passes
	 * through unchanged.
	 */
	private String tipoCliente;
	/**
	 * Stored as a String, so Usuario goes out as JSON text.
	 */
	private String usuario;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public void setCodigoOs(String codigoOs) {
		this.codigoOs = codigoOs;
	}

	public void setTipoServico(String tipoServico) {
		this.tipoServico = tipoServico;
	}

	public void setCodigoCliente(String codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public void setTipoCliente(String tipoCliente) {
		this.tipoCliente = tipoCliente;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// filial must be set before this call, because toJsonObject is called on it directly. Null
		// string fields are omitted, because put removes a key given null.
		json.put(TrocarClienteChamadaKeys.FILIAL, this.filial.toJsonObject());
		json.put(TrocarClienteChamadaKeys.CODIGO_OS, this.codigoOs);
		json.put(TrocarClienteChamadaKeys.TIPO_SERVICO, this.tipoServico);
		json.put(TrocarClienteChamadaKeys.CODIGO_CLIENTE, this.codigoCliente);
		json.put(TrocarClienteChamadaKeys.TIPO_CLIENTE, this.tipoCliente);
		json.put(TrocarClienteChamadaKeys.USUARIO, this.usuario);
		return json;
	}

	private static class TrocarClienteChamadaKeys {
		private static final String FILIAL = "Filial";
		private static final String CODIGO_OS = "CodigoOs";
		private static final String TIPO_SERVICO = "TipoServico";
		private static final String CODIGO_CLIENTE = "CodigoCliente";
		private static final String TIPO_CLIENTE = "TipoCliente";
		private static final String USUARIO = "Usuario";
	}
}
