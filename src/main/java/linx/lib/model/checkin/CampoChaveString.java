/*
 * Pairs a text code with its description, built directly or from a JSON object; unlike CampoChave
 * it cannot be put in a Parcel.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text code with its description (colours, fuel types, street types, request classifications).
 * Shown in spinners through toString, which returns the description.
 */
public class CampoChaveString {

    private static class CampoChaveStringKeys {
        private static final String CODIGO = "Codigo";
        private static final String DESCRICAO = "Descricao";
    }

    private String codigo;
    private String descricao;

    /**
     * Either argument may be null; nothing here checks them.
     */
    public CampoChaveString(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Both keys are required: getString throws JSONException on a missing one, so no object comes
     * out of a partial JSON entry.
     */
    public CampoChaveString(JSONObject json) throws JSONException {
        setCodigo(json.getString(CampoChaveStringKeys.CODIGO));
        setDescricao(json.getString(CampoChaveStringKeys.DESCRICAO));
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
