/*
 * Builds the JSON body of a quotation request from a version code, model year, mileage and branch;
 * toJsonObject nests the branch's own JSON under the Filial key.
 */
package linx.lib.model.avaliacaoSeminovo;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscarCotacaoIcarrosChamada {

    //region keys
    private static class BuscarCotacaoIcarrosChamadaKeys
    {
        private static final String VERSAO = "Versao";
        private static final String ANO_MODELO = "AnoModelo";
        private static final String QUILOMETRAGEM = "Quilometragem";
        private static final String FILIAL = "Filial";
    }
    //endregion

    //region fields
    private int versao;
    private int anoModelo;
    private int quilometragem;
    private Filial filial;
    //endregion

    //region getters & setters
    public Filial getFilial() {
        return filial;
    }
    public void setFilial(Filial filial) {
        this.filial = filial;
    }
    public int getVersao() {
        return versao;
    }
    public void setVersao(int versao) {
        this.versao = versao;
    }
    public int getAnoModelo() {
        return anoModelo;
    }
    public void setAnoModelo(int anoModelo) {
        this.anoModelo = anoModelo;
    }
    public int getQuilometragem() {
        return quilometragem;
    }
    public void setQuilometragem(int quilometragem) {
        this.quilometragem = quilometragem;
    }
    //endregion

    //region public methods
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();

        // setFilial must be called before toJsonObject, since this line calls
        // filial.toJsonObject() directly.
        json.put(BuscarCotacaoIcarrosChamadaKeys.FILIAL, this.filial.toJsonObject());
        // The int fields are always written, and any that were never set go out as 0.
        json.put(BuscarCotacaoIcarrosChamadaKeys.VERSAO, this.getVersao());
        json.put(BuscarCotacaoIcarrosChamadaKeys.ANO_MODELO, this.getAnoModelo());
        json.put(BuscarCotacaoIcarrosChamadaKeys.QUILOMETRAGEM, this.getQuilometragem());

        return json;
    }
    //endregion
}
