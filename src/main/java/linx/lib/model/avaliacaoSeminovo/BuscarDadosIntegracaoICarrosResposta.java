/*
 * Parses a reply that holds a Codigos array: the Resposta object goes to RespostaServico, and each
 * object in the array becomes a DadosIcarros appended to codigos.
 */
package linx.lib.model.avaliacaoSeminovo;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscarDadosIntegracaoICarrosResposta extends RespostaServico {
    private static class BuscarDadosIntegracaoIcarrosRespostaKeys {
        private static final String CODIGOS = "Codigos";
    }

    private List<DadosIcarros> codigos = null;

    public BuscarDadosIntegracaoICarrosResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));

        // A missing Codigos key throws with a message naming it; getJSONArray also throws when the
        // value is not an array.
        if (!json.has(BuscarDadosIntegracaoIcarrosRespostaKeys.CODIGOS)) {
            throw new JSONException("Missing key: \"Codigos\".");
        }

        JSONArray jCodigos = json.getJSONArray(BuscarDadosIntegracaoIcarrosRespostaKeys.CODIGOS);

        if (jCodigos != null) {
            codigos = new ArrayList<DadosIcarros>();
            setCodigos(jCodigos);
        }
    }

    /**
     * Appends to the current codigos list instead of replacing it, so the list must already exist,
     * and a second call adds the same entries again. An element that is not an object makes
     * getJSONObject throw.
     */
    public void setCodigos(JSONArray jCodigos) throws JSONException {
        for (int i = 0; i < jCodigos.length(); i++) {
            JSONObject o = jCodigos.getJSONObject(i);

            if (o != null) {
                DadosIcarros c = new DadosIcarros(o);
                codigos.add(c);
            }
        }
    }

    public List<DadosIcarros> getCodigos() {
        return codigos;
    }

    public void setCodigos(List<DadosIcarros> codigos) {
        this.codigos = codigos;
    }
}
