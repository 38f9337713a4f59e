/*
 * Collects everything the close call needs through setters: branch, O.S. and service type, user,
 * payer, franchise flag and the two REINF codes. toJson then writes them as one flat object, with
 * the branch nested as produced by Filial.toJsonObject. No setter checks its value, and toJson
 * does not require the REINF codes to be set.
 */
package linx.lib.model.encerramentoOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of ENCERRAR_OS: closes one service type of an O.S. with the chosen payer.
 */
public class EncerrarOsChamada {

	private Filial filial;
	private String codigoOs;
	private String codigoUsuario;
	private String fontePagadora;
	private String tipoServico;
	/**
	 * Always sent, false by default.
	 */
	private boolean franquiaChecked;
	/**
	 * Single codes here, unlike the plural code strings in CondPagtoREINFChamada; null when unset,
	 * in which case the key is omitted.
	 */
	private String codigoPagtoIRReinf;
	private String codigoPagtoPCCReinf;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public void setCodigoOs(String codigoOs) {
		this.codigoOs = codigoOs;
	}

	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	public void setFontePagadora(String fontePagadora) {
		this.fontePagadora = fontePagadora;
	}

	public void setTipoServico(String tipoServico) {
		this.tipoServico = tipoServico;
	}

	public void setFranquiaChecked(boolean franquiaChecked) {
		this.franquiaChecked = franquiaChecked;
	}

	public void setCodigoPagtoIRReinf(String codigoPagtoIRReinf) {
		this.codigoPagtoIRReinf = codigoPagtoIRReinf;
	}

	public void setCodigoPagtoPCCReinf(String codigoPagtoPCCReinf) {
		this.codigoPagtoPCCReinf = codigoPagtoPCCReinf;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// Throws NullPointerException if setFilial was not called, before any other key is
		// written.
		json.put(EncerrarOsChamadaKeys.FILIAL, this.filial.toJsonObject());
		json.put(EncerrarOsChamadaKeys.CODIGO_OS, this.codigoOs);
		json.put(EncerrarOsChamadaKeys.CODIGO_USUARIO, this.codigoUsuario);
		json.put(EncerrarOsChamadaKeys.FONTE_PAGADORA, this.fontePagadora);
		json.put(EncerrarOsChamadaKeys.TIPO_SERVICO, this.tipoServico);
		// The boolean is written even when never set, so the request always carries
		// FranquiaChecked.
		json.put(EncerrarOsChamadaKeys.FRANQUIA_CHECKED, this.franquiaChecked);
		json.put(EncerrarOsChamadaKeys.CODIGO_PAGTO_IRREINF, this.codigoPagtoIRReinf);
		json.put(EncerrarOsChamadaKeys.CODIGO_PAGTO_PCCREINF, this.codigoPagtoPCCReinf);
		return json;
	}

	private static class EncerrarOsChamadaKeys {
		private static final String FILIAL = "Filial";
		private static final String CODIGO_OS = "CodigoOs";
		private static final String CODIGO_USUARIO = "CodigoUsuario";
		private static final String FONTE_PAGADORA = "FontePagadora";
		private static final String TIPO_SERVICO = "TipoServico";
		private static final String FRANQUIA_CHECKED = "FranquiaChecked";
		private static final String CODIGO_PAGTO_IRREINF = "CodigoPagtoIRReinf";
		private static final String CODIGO_PAGTO_PCCREINF = "CodigoPagtoPCCReinf";
	}
}
