/*
 * Holds the branch, the user code and two code strings, one for IR and one for PCC; toJson sends
 * them as one request object.
 */
package linx.lib.model.encerramentoOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of BUSCAR_CONDICAO_PAGTO_REINF: the REINF payment codes of the O.S. for IR and PCC.
 */
public class CondPagtoREINFChamada {

	private Filial filial;
	/**
	 * Kept as a String here, while CalcularLimparDescontoChamada holds its user code as an int.
	 */
	private String codigoUsuario;
	/**
	 * Passed through as one string, with no parsing or splitting here.
	 */
	private String codigosPagtoIRReinf;
	private String codigosPagtoPCCReinf;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	public void setCodigosPagtoIRReinf(String codigosPagtoIRReinf) {
		this.codigosPagtoIRReinf = codigosPagtoIRReinf;
	}

	public void setCodigosPagtoPCCReinf(String codigosPagtoPCCReinf) {
		this.codigosPagtoPCCReinf = codigosPagtoPCCReinf;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// Requires setFilial beforehand; the three strings are dropped from the object when null,
		// because put with a null value removes the key.
		json.put(CondPagtoREINFChamadaKeys.FILIAL, this.filial.toJsonObject());
		json.put(CondPagtoREINFChamadaKeys.CODIGO_USUARIO, this.codigoUsuario);
		json.put(CondPagtoREINFChamadaKeys.CODIGOS_PAGTO_IRREINF, this.codigosPagtoIRReinf);
		json.put(CondPagtoREINFChamadaKeys.CODIGOS_PAGTO_PCCREINF, this.codigosPagtoPCCReinf);
		return json;
	}

	private static class CondPagtoREINFChamadaKeys {
		private static final String FILIAL = "Filial";
		private static final String CODIGO_USUARIO = "CodigoUsuario";
		private static final String CODIGOS_PAGTO_IRREINF = "CodigosPagtoIRReinf";
		private static final String CODIGOS_PAGTO_PCCREINF = "CodigosPagtoPCCReinf";
	}
}
