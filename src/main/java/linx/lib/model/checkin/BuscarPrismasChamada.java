package linx.lib.model.checkin;

import linx.lib.model.Filial;
import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of buscarPrismas: the prisms of a consultant.
 */
@Setter
public class BuscarPrismasChamada {

    private Filial filial;
    private int codigoConsultor;

    /**
     * A null value drops its key from the object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(BuscarPrismasChamadaKeys.FILIAL, filial != null ? filial.toJsonObject() : null);
        obj.put(BuscarPrismasChamadaKeys.CODIGO_CONSULTOR, codigoConsultor);
        return obj;
    }

    private static class BuscarPrismasChamadaKeys {
        private static final String FILIAL = "Filial";
        private static final String CODIGO_CONSULTOR = "CodigoConsultor";
    }
}
