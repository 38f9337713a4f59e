package linx.lib.model.encerramentoOs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user who may approve a discount.
 */
public class UsuarioAprovacao {

	private int codigoUsuario;
	private String nomeUsuario;

	/**
	 * Missing or null keys leave their fields at the defaults.
	 */
	public UsuarioAprovacao(JSONObject json) throws JSONException {
		if (!json.isNull(UsuarioAprovacaoKeys.CODIGO_USUARIO))
			this.codigoUsuario = json.getInt(UsuarioAprovacaoKeys.CODIGO_USUARIO);
		if (!json.isNull(UsuarioAprovacaoKeys.NOME_USUARIO))
			this.nomeUsuario = json.getString(UsuarioAprovacaoKeys.NOME_USUARIO);
	}

	public int getCodigoUsuario() {
		return codigoUsuario;
	}

	public String getNomeUsuario() {
		return nomeUsuario;
	}

	private static class UsuarioAprovacaoKeys {
		private static final String CODIGO_USUARIO = "CodigoUsuario";
		private static final String NOME_USUARIO = "NomeUsuario";
	}
}
