package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logged-in user returned by efetuarLogin. codigoUsuario is a numeric string (callers parseInt
 * it); nomeUsuario is the name shown on screen.
 */
public class Usuario {

	private String codigoUsuario;
	private String nomeUsuario;

	public Usuario() {
	}

	/**
	 * Both keys are required. Whichever one is missing first raises JSONException naming it.
	 */
	public Usuario(JSONObject json) throws JSONException {
		if (!json.has(UsuarioKeys.CODIGO_USUARIO))
			throw new JSONException("Missing key: \"" + UsuarioKeys.CODIGO_USUARIO + "\".");
		setCodigoUsuario(json.getString(UsuarioKeys.CODIGO_USUARIO));
		if (!json.has(UsuarioKeys.NOME_USUARIO))
			throw new JSONException("Missing key: \"" + UsuarioKeys.NOME_USUARIO + "\".");
		setNomeUsuario(json.getString(UsuarioKeys.NOME_USUARIO));
	}

	public String getCodigoUsuario() {
		return codigoUsuario;
	}

	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	public String getNomeUsuario() {
		return nomeUsuario;
	}

	public void setNomeUsuario(String nomeUsuario) {
		this.nomeUsuario = nomeUsuario;
	}

	/**
	 * Writes the same keys the JSON constructor reads, so a stored RespostaLogin parses back.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(UsuarioKeys.CODIGO_USUARIO, getCodigoUsuario());
		json.put(UsuarioKeys.NOME_USUARIO, getNomeUsuario());
		return json;
	}

	@Override
	public String toString() {
		return "Usuario [codigoUsuario=" + codigoUsuario + ", nomeUsuario=" + nomeUsuario + "]";
	}

	private static class UsuarioKeys {
		public static final String CODIGO_USUARIO = "CodigoUsuario";
		public static final String NOME_USUARIO = "NomeUsuario";
	}
}
