package linx.lib.model.checkin;

import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of buscarVeiculo: the vehicle by plate (7 characters, no hyphen) or chassis.
 */
@Setter
public class BuscarVeiculoVWChamada {

    private String codigoFilial;
    private String chassi;
    private String placa;

    /**
     * A null value drops its key from the object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(BuscarVeiculoVWChamadaKeys.CODIGO_FILIAL, codigoFilial);
        obj.put(BuscarVeiculoVWChamadaKeys.CHASSI, chassi);
        obj.put(BuscarVeiculoVWChamadaKeys.PLACA, placa);
        return obj;
    }

    private static class BuscarVeiculoVWChamadaKeys {
        private static final String CODIGO_FILIAL = "CodigoFilial";
        private static final String CHASSI = "Chassi";
        private static final String PLACA = "Placa";
    }
}
