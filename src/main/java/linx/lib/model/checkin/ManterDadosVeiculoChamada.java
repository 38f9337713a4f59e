/*
 * Builds the JSON request body for manterDadosVeiculo from fields filled through the Lombok
 * setters. toJson nests the branch and the vehicle as objects made by their own serializers.
 */
package linx.lib.model.checkin;

import linx.lib.model.Filial;
import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of manterDadosVeiculo: inserts ("I") or changes ("A") the client's vehicle.
 */
@Setter
public class ManterDadosVeiculoChamada {

    private Filial filial;
    /**
     * codigoUsuario is a String here, so it goes out as a JSON string.
     */
    private String codigoUsuario;
    private String modo;
    private VeiculoCheckin veiculo;

    /**
     * A null value drops its key from the object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        // Each nested object is built only when its field is set, so calling toJson before
        // setFilial or setVeiculo does not dereference null.
        obj.put(ManterDadosVeiculoChamadaKeys.FILIAL, filial != null ? filial.toJsonObject() : null);
        obj.put(ManterDadosVeiculoChamadaKeys.CODIGO_USUARIO, codigoUsuario);
        obj.put(ManterDadosVeiculoChamadaKeys.MODO, modo);
        obj.put(ManterDadosVeiculoChamadaKeys.VEICULO, veiculo != null ? veiculo.toJsonObject() : null);
        return obj;
    }

    private static class ManterDadosVeiculoChamadaKeys {
        private static final String FILIAL = "Filial";
        private static final String CODIGO_USUARIO = "CodigoUsuario";
        private static final String MODO = "Modo";
        private static final String VEICULO = "Veiculo";
    }
}
