package linx.lib.model.checkin;

import linx.lib.model.Filial;
import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of carregarRegrasItensCheckin: the checklist rules for the vehicle (chassis) at its
 * current mileage.
 */
@Setter
public class CarregarRegrasItensCheckin {

    private Filial filial;
    private String chassi;
    private int kmAtual;

    /**
     * A null value drops its key from the object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(CarregarRegrasItensCheckinKeys.FILIAL, filial != null ? filial.toJsonObject() : null);
        obj.put(CarregarRegrasItensCheckinKeys.CHASSI, chassi);
        obj.put(CarregarRegrasItensCheckinKeys.KM_ATUAL, kmAtual);
        return obj;
    }

    private static class CarregarRegrasItensCheckinKeys {
        private static final String FILIAL = "Filial";
        private static final String CHASSI = "Chassi";
        private static final String KM_ATUAL = "KmAtual";
    }
}
