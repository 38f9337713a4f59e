/*
 * Vehicle model with a code and a description. It is built either from a JSON object that must
 * hold both keys or directly from two strings.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeloVeiculo {

    private static class ModeloVeiculoKeys {
        public static final String CODIGO_MODELO_VEICULO = "CodigoModelo";
        public static final String DESCRICAO = "Descricao";
    }

    private String codigoModelo;
    private String descricao;

    /**
     * Both keys are required, and the code key is checked first. The first missing key raises
     * JSONException naming it.
     */
    public ModeloVeiculo(JSONObject json) throws JSONException {
        if (json.has(ModeloVeiculoKeys.CODIGO_MODELO_VEICULO)) {
            setCodigoModeloVeiculo(json.getString(ModeloVeiculoKeys.CODIGO_MODELO_VEICULO));
        } else {
            throw new JSONException("Missing key: \"" + ModeloVeiculoKeys.CODIGO_MODELO_VEICULO + "\".");
        }
        if (json.has(ModeloVeiculoKeys.DESCRICAO)) {
            setDescricao(json.getString(ModeloVeiculoKeys.DESCRICAO));
        } else {
            throw new JSONException("Missing key: \"" + ModeloVeiculoKeys.DESCRICAO + "\".");
        }
    }

    /**
     * Assigns the two values without checking them, so nulls are accepted.
     */
    public ModeloVeiculo(String codigoModeloVeiculo, String descricao)
            throws JSONException {
        setCodigoModeloVeiculo(codigoModeloVeiculo);
        setDescricao(descricao);
    }

    /**
     * Exposes the codigoModelo field; the accessor name and the JSON key "CodigoModelo" differ
     * from the field name.
     */
    public String getCodigoModeloVeiculo() {
        return codigoModelo;
    }

    public void setCodigoModeloVeiculo(String codigoModeloVeiculo) {
        this.codigoModelo = codigoModeloVeiculo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        return "ModeloVeiculo [codigoModeloVeiculo=" + codigoModelo
                + ", descricao=" + descricao + "]";
    }

}
