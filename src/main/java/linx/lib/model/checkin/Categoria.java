/*
 * Holds a category code and description read once from a JSON object; there are no setters, so the
 * values stay as parsed.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product category used to filter service packages.
 */
public class Categoria {

    private static class CategoriaKeys {
        private static final String CODIGO_CATEGORIA = "CodigoCategoria";
        private static final String DESCRICAO_CATEGORIA = "DescricaoCategoria";
    }

    private int codigoCategoria;
    private String descricaoCategoria;

    /**
     * Both keys are required; a missing key or non-numeric code makes the constructor throw
     * JSONException.
     */
    public Categoria(JSONObject json) throws JSONException {
        this.codigoCategoria = json.getInt(CategoriaKeys.CODIGO_CATEGORIA);
        this.descricaoCategoria = json.getString(CategoriaKeys.DESCRICAO_CATEGORIA);
    }

    public int getCodigoCategoria() {
        return codigoCategoria;
    }

    public String getDescricaoCategoria() {
        return descricaoCategoria;
    }
}
