/*
 * Reads one associated problem from JSON. Both CodigoProblema and DescricaoProblema are required:
 * getInt or getString throws JSONException when either is missing, which also fails the
 * ItemRegraCheckinItem being parsed. Only getters are exposed, so the values stay fixed after
 * construction.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Problem that a check-in rule associates to a checklist item.
 */
public class SolicitacaoAssociada {

    private static class SolicitacaoAssociadaKeys {
        private static final String CODIGO_PROBLEMA = "CodigoProblema";
        private static final String DESCRICAO_PROBLEMA = "DescricaoProblema";
    }

    private int codigoProblema;
    private String descricaoProblema;

    public SolicitacaoAssociada(JSONObject json) throws JSONException {
        this.codigoProblema = json.getInt(SolicitacaoAssociadaKeys.CODIGO_PROBLEMA);
        this.descricaoProblema = json.getString(SolicitacaoAssociadaKeys.DESCRICAO_PROBLEMA);
    }

    public int getCodigoProblema() {
        return codigoProblema;
    }

    public String getDescricaoProblema() {
        return descricaoProblema;
    }
}
