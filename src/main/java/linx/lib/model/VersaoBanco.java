package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of BuscaVersao: the version of the DMS database, as "major.minor[.x]" (e.g. "5.14"). The
 * dashboard compares it with the app version to offer an update.
 */
public class VersaoBanco {

	private String codigoVersaoBD;

	/**
	 * A reply without "CodigoVersaoBD" throws JSONException.
	 */
	public VersaoBanco(JSONObject json) throws JSONException {
		this.codigoVersaoBD = json.getString(VersaoBancoKeys.CODIGO_VERSAO_BD);
	}

	public String getCodigoVersaoBD() {
		return codigoVersaoBD;
	}

	private static class VersaoBancoKeys {
		private static final String CODIGO_VERSAO_BD = "CodigoVersaoBD";
	}
}
