/*
 * Parses the service search reply: after the envelope under "Resposta", each element of the
 * services array is turned into a Servico in order.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to buscarServicos: the services matching the description searched. The list is empty
 * when "Servicos" is absent.
 */
public class BuscarServicosResposta extends RespostaServico {

    private static class BuscarServicosRespostaKeys {
        private static final String SERVICOS = "Servicos";
    }

    private List<Servico> servicos = new ArrayList<>();

    public BuscarServicosResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));
        // A missing or non-array key gives null here and the list stays empty; a present but empty
        // array gives the same result.
        JSONArray array = json.optJSONArray(BuscarServicosRespostaKeys.SERVICOS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                servicos.add(new Servico(array.getJSONObject(i)));
            }
        }
    }

    public List<Servico> getServicos() {
        return servicos;
    }
}
