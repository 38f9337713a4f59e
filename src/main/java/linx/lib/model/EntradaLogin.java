package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of efetuarLogin: the user's login and password and the device id (ANDROID_ID) the server
 * checks against the paired devices.
 */
public class EntradaLogin {

	private String login;
	private String senha;
	private String codigoDispositivo;

	public EntradaLogin() {
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public void setCodigoDispositivo(String codigoDispositivo) {
		this.codigoDispositivo = codigoDispositivo;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(EntradaLoginKeys.LOGIN, this.login);
		json.put(EntradaLoginKeys.SENHA, this.senha);
		json.put(EntradaLoginKeys.CODIGO_DISPOSITIVO, this.codigoDispositivo);
		return json;
	}

	private static class EntradaLoginKeys {
		private static final String LOGIN = "Login";
		private static final String SENHA = "Senha";
		private static final String CODIGO_DISPOSITIVO = "CodigoDispositivo";
	}
}
