/*
 * Builds the JSON request that names one lookup table in nomeTabela and narrows it by brand id,
 * model id and model year. The public TABELA_ constants are the table names callers put in
 * nomeTabela, and toJsonObject writes the four fields under their keys.
 */
package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscarDadosIntegracaoICarrosChamada {
    //region attributes
    private String nomeTabela;
    private String idMarca;
    private String idModelo;
    private int anoModelo;
    //endregion

    //region static constants
    public static String TABELA_MARCA = "MARCA";
    public static String TABELA_MODELO = "MODELO";
    public static String TABELA_VERSAO = "VERSAO";
    //endregion

    //region constants - keys
    private static class BuscarDadosIntegracaoIcarrosChamadaKeys {
        private static final String NOME_TABELA = "NomeTabela";
        private static final String ID_MARCA = "IdMarca";
        private static final String ID_MODELO = "IdModelo";
        private static final String ANO_MODELO = "AnoModelo";
    }
    //endregion

    //region getters & setters
    public String getNomeTabela() {
        return nomeTabela;
    }
    public void setNomeTabela(String nomeTabela) {
        this.nomeTabela = nomeTabela;
    }
    public String getIdMarca() {
        return idMarca;
    }
    public void setIdMarca(String idMarca) {
        this.idMarca = idMarca;
    }
    public String getIdModelo() {
        return idModelo;
    }
    public void setIdModelo(String idModelo) {
        this.idModelo = idModelo;
    }
    public int getAnoModelo() {
        return anoModelo;
    }
    public void setAnoModelo(int anoModelo) {
        this.anoModelo = anoModelo;
    }
    //endregion

    //region public methods
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();

        // JSONObject.put with a null value removes the key, so unset string fields are left out of
        // the JSON rather than sent as null.
        json.put(BuscarDadosIntegracaoIcarrosChamadaKeys.NOME_TABELA, this.getNomeTabela());
        json.put(BuscarDadosIntegracaoIcarrosChamadaKeys.ID_MARCA, this.getIdMarca());
        json.put(BuscarDadosIntegracaoIcarrosChamadaKeys.ID_MODELO, this.getIdModelo());
        // anoModelo is an int, so it is always sent, as 0 when never set.
        json.put(BuscarDadosIntegracaoIcarrosChamadaKeys.ANO_MODELO, this.getAnoModelo());

        return json;
    }
    //endregion
}
