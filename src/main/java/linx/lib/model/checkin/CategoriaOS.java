package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service-order category offered when the OS is generated (listaCategoriaOS): a numeric code and
 * the description shown in the spinner.
 */
public class CategoriaOS {

	private int categoriaOS;
	private String desCategoria;

	public CategoriaOS(int categoriaOS, String desCategoria) {
		this.categoriaOS = categoriaOS;
		this.desCategoria = desCategoria;
	}

	/**
	 * Both keys are required. Whichever one is missing first raises JSONException naming it.
	 */
	public CategoriaOS(JSONObject json) throws JSONException {
		if (!json.has(CategoriaOSKeys.CATEGORIA_OS))
			throw new JSONException("Missing key: \"" + CategoriaOSKeys.CATEGORIA_OS + "\".");
		setCategoriaOS(json.getInt(CategoriaOSKeys.CATEGORIA_OS));
		if (!json.has(CategoriaOSKeys.DES_CATEGORIA))
			throw new JSONException("Missing key: \"" + CategoriaOSKeys.DES_CATEGORIA + "\".");
		setDesCategoria(json.getString(CategoriaOSKeys.DES_CATEGORIA));
	}

	public int getCategoriaOS() {
		return categoriaOS;
	}

	public void setCategoriaOS(int categoriaOS) {
		this.categoriaOS = categoriaOS;
	}

	public String getDesCategoria() {
		return desCategoria;
	}

	public void setDesCategoria(String desCategoria) {
		this.desCategoria = desCategoria;
	}

	@Override
	public String toString() {
		return desCategoria;
	}

	private static class CategoriaOSKeys {
		public static final String CATEGORIA_OS = "CategoriaOS";
		public static final String DES_CATEGORIA = "DesCategoria";
	}
}
