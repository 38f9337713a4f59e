/*
 * Request for saving a check-in, holding the branch, user, mode, consultant and the check-in
 * itself. Callers fill the fields through setters and then call toJson, which needs the branch to
 * be set.
 */
package linx.lib.model.checkin;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class ManterCheckinChamada {

    private static class ManterCheckinChamadaKeys {
        private static final String FILIAL = "Filial";
        private static final String CODIGO_USUARIO = "CodigoUsuario";
        private static final String MODO = "Modo";
        private static final String CODIGO_CONSULTOR = "CodigoConsultor";
        private static final String CHECKIN = "Checkin";
    }

    /**
     * Mode values offered to callers; setModo stores any string without checking it against these.
     */
    public static final String MODO_INCLUIR = "I";
    public static final String MODO_ALTERAR = "A";

    private Filial filial;
    private String codigoUsuario;
    private String modo;
    private String codigoConsultor;
    private Checkin checkin;

    public String getCodigoUsuario() {
        return codigoUsuario;
    }

    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public String getModo() {
        return modo;
    }

    public void setModo(String modo) {
        this.modo = modo;
    }

    public Checkin getCheckin() {
        return checkin;
    }

    public void setCheckin(Checkin checkin) {
        this.checkin = checkin;
    }

    public Filial getFilial() {
        return filial;
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public String getCodigoConsultor() {
        return codigoConsultor;
    }

    public void setCodigoConsultor(String codigoConsultor) {
        this.codigoConsultor = codigoConsultor;
    }

    /**
     * filial is dereferenced here, so it must be non-null. A null check-in is written as an
     * explicit JSON null so its key is still present, while a null text field loses its key
     * because org.json's put removes the key for null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ManterCheckinChamadaKeys.FILIAL, this.filial.toJsonObject());
        json.put(ManterCheckinChamadaKeys.CODIGO_USUARIO, this.codigoUsuario);
        json.put(ManterCheckinChamadaKeys.MODO, this.modo);
        // The check-in is serialized through toJsonManter rather than a general toJson.
        json.put(ManterCheckinChamadaKeys.CHECKIN, this.checkin == null ? JSONObject.NULL : this.checkin.toJsonManter());
        json.put(ManterCheckinChamadaKeys.CODIGO_CONSULTOR, this.codigoConsultor);

        return json;
    }

    /**
     * Relies on the toString of Filial and Checkin, and null fields print as "null".
     */
    @Override
    public String toString() {
        return "ManterCheckinChamada [filial=" + filial + ", codigoUsuario="
                + codigoUsuario + ", modo=" + modo + ", codigoConsultor="
                + codigoConsultor + ", checkin=" + checkin + "]";
    }

}
