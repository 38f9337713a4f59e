package linx.lib.model.checkin;

import java.text.ParseException;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to buscarVeiculo: the vehicle found by plate or chassis, or null when "Veiculo" is absent
 * or null (vehicle not found). A date that does not parse is reported as a JSONException.
 */
public class BuscarVeiculoVWResposta extends RespostaServico {

    private static class BuscarVeiculoVWRespostaKeys {
        private static final String VEICULO = "Veiculo";
    }

    private VeiculoCheckin veiculo;

    public BuscarVeiculoVWResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));
        JSONObject jsonVeiculo = json.optJSONObject(BuscarVeiculoVWRespostaKeys.VEICULO);
        if (jsonVeiculo != null) {
            try {
                veiculo = new VeiculoCheckin(jsonVeiculo);
            } catch (ParseException e) {
                throw new JSONException("Data inválida no veículo: " + e.getMessage());
            }
        }
    }

    public VeiculoCheckin getVeiculo() {
        return veiculo;
    }
}
