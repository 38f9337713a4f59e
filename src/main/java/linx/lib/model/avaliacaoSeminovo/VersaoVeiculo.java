/*
 * Pairs a vehicle version code with its description, built either from the two values directly or
 * from a JSON object that must contain both the CodigoVersao and Descricao keys.
 */
package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

public class VersaoVeiculo {
    private String codigoVersao;
    private String descricao;

    public VersaoVeiculo(String codigoVersao, String descricao) {
        this.codigoVersao = codigoVersao;
        this.descricao = descricao;
    }

    /**
     * The keys are checked in order, so when both are absent the JSONException names CodigoVersao.
     * A present key is read with getString.
     */
    public VersaoVeiculo(JSONObject json) throws JSONException {

        // Verifica se o objeto JSON contém todos os campos necessários para construção do modelo
        if (!json.has(VersaoVeiculoKeys.CODIGO_VERSAO_VEICULO))
            throw new JSONException("Missing key: \"" + VersaoVeiculoKeys.CODIGO_VERSAO_VEICULO + "\".");
        setCodigoVersao(json.getString(VersaoVeiculoKeys.CODIGO_VERSAO_VEICULO));

        if (!json.has(VersaoVeiculoKeys.DESCRICAO))
            throw new JSONException("Missing key: \"" + VersaoVeiculoKeys.DESCRICAO + "\".");
        setDescricao(json.getString(VersaoVeiculoKeys.DESCRICAO));
    }

    /**
     * Private key names used only by the JSON constructor; the class has no method that writes
     * JSON back.
     */
    private static class VersaoVeiculoKeys {
        public static final String CODIGO_VERSAO_VEICULO = "CodigoVersao";
        public static final String DESCRICAO = "Descricao";
    }

    public String getCodigoVersao() {
        return codigoVersao;
    }

    public void setCodigoVersao(String codigoVersao) {
        this.codigoVersao = codigoVersao;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
