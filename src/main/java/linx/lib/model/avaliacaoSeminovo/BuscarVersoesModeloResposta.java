/*
 * Parses a reply that lists vehicle versions: Resposta goes to RespostaServico, and each object in
 * Versoes becomes a VersaoVeiculo.
 */
package linx.lib.model.avaliacaoSeminovo;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscarVersoesModeloResposta extends RespostaServico {
    //region keys
    private static class BuscarVersoesModeloRespostaKeys
    {
        private static final String VERSOES = "Versoes";
    }
    //endregion

    //region fields
    private List<VersaoVeiculo> versoes;
    //endregion

    //region getters & setters
    public List<VersaoVeiculo> getVersoes() {
        return versoes;
    }
    public void setVersoes(List<VersaoVeiculo> versoes) {
        this.versoes = versoes;
    }
    /**
     * Replaces versoes with a new list holding one VersaoVeiculo per element, in order; an empty
     * array gives an empty list.
     */
    public void setVersoes(JSONArray json) throws JSONException {
        this.versoes = new ArrayList<>();
        int length = json.length();

        for(int i = 0 ; i < length; i++){
            this.versoes.add(new VersaoVeiculo(json.getJSONObject(i)));
        }
    }
    //endregion

    //region constructors
    public BuscarVersoesModeloResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));

        if (!json.has(BuscarVersoesModeloRespostaKeys.VERSOES)) {
            throw new JSONException("Missing key: \"Versoes\".");
        }

        // optJSONArray returns null when the key holds something other than an array, such as a
        // JSON null, and versoes then stays null even though the key is present.
        JSONArray jVersoes = json.optJSONArray(BuscarVersoesModeloRespostaKeys.VERSOES);

        if (jVersoes != null) {
            this.setVersoes(jVersoes);
        }
    }
    //endregion
}
