package linx.lib.model.checkin;

import linx.lib.model.Filial;
import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of listaCategoriaOS: the OS categories available for the check-in's contact.
 */
@Setter
public class ListaCategoriaOSChamada {

    private Filial filial;
    private int contato;

    /**
     * A null value drops its key from the object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(ListaCategoriaOSChamadaKeys.FILIAL, filial != null ? filial.toJsonObject() : null);
        obj.put(ListaCategoriaOSChamadaKeys.CONTATO, contato);
        return obj;
    }

    private static class ListaCategoriaOSChamadaKeys {
        private static final String FILIAL = "Filial";
        private static final String CONTATO = "Contato";
    }
}
