package linx.lib.model.checkin;

import linx.lib.model.Filial;
import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of carregarCheckin: the check-in by its code, plus the schedule code (null for a
 * walk-in).
 */
@Setter
public class CarregarCheckinChamada {

    private Filial filial;
    private int codigoCheckin;
    private String codigoAgenda;

    /**
     * A null value drops its key from the object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(CarregarCheckinChamadaKeys.FILIAL, filial != null ? filial.toJsonObject() : null);
        obj.put(CarregarCheckinChamadaKeys.CODIGO_CHECKIN, codigoCheckin);
        obj.put(CarregarCheckinChamadaKeys.CODIGO_AGENDA, codigoAgenda);
        return obj;
    }

    private static class CarregarCheckinChamadaKeys {
        private static final String FILIAL = "Filial";
        private static final String CODIGO_CHECKIN = "CodigoCheckin";
        private static final String CODIGO_AGENDA = "CodigoAgenda";
    }
}
