/*
 * Parses the model search reply: the superclass reads the "Resposta" envelope, then each element
 * of the models array becomes a ModeloVeiculo in order.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to buscarModelosVeiculo: the vehicle models matching the description searched. The list
 * is empty when "Modelos" is absent.
 */
public class BuscarModelosVeiculoResposta extends RespostaServico {

    private static class BuscarModelosVeiculoRespostaKeys {
        private static final String MODELOS = "Modelos";
    }

    private List<ModeloVeiculo> modelos = new ArrayList<>();

    public BuscarModelosVeiculoResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));
        // optJSONArray yields null when the key is missing or not an array, which leaves the list
        // empty rather than failing.
        JSONArray array = json.optJSONArray(BuscarModelosVeiculoRespostaKeys.MODELOS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                modelos.add(new ModeloVeiculo(array.getJSONObject(i)));
            }
        }
    }

    /**
     * Returns the internal list itself.
     */
    public List<ModeloVeiculo> getModelos() {
        return modelos;
    }
}
