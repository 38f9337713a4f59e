/*
 * Parses a quotation reply: the Resposta object goes to RespostaServico, and the required Cotacao
 * object becomes a CotacaoIcarros.
 */
package linx.lib.model.avaliacaoSeminovo;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscarCotacaoIcarrosResposta extends RespostaServico {
    //region keys
    private static class BuscarCotacaoIcarrosRespostaKeys
    {
        private static final String COTACAO = "Cotacao";
    }
    //endregion

    //region fields
    private CotacaoIcarros cotacao;
    //endregion

    //region getters & setters
    public CotacaoIcarros getCotacao() {
        return cotacao;
    }
    public void setCotacao(CotacaoIcarros cotacao) {
        this.cotacao = cotacao;
    }
    //endregion

    //region constructors
    public BuscarCotacaoIcarrosResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));

        // This check makes an absent key fail with a message that names it; a JSON null passes
        // has() and then fails in getJSONObject.
        if (!json.has(BuscarCotacaoIcarrosRespostaKeys.COTACAO)) {
            throw new JSONException("Missing key: \"Cotacao\".");
        }

        this.setCotacao(new CotacaoIcarros(json.getJSONObject(BuscarCotacaoIcarrosRespostaKeys.COTACAO)));
    }
    //endregion
}
