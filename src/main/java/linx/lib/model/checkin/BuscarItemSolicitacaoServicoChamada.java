/*
 * Builds the JSON body of a service search: fields come in through the generated setters and
 * toJson writes them under the keys of the nested holder class.
 */
package linx.lib.model.checkin;

import linx.lib.model.Filial;
import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of buscarServicos: services whose description matches, for the vehicle model.
 */
@Setter
public class BuscarItemSolicitacaoServicoChamada {

    private Filial filial;
    private String descricao;
    private String codigoModeloVeiculo;

    /**
     * A null value drops its key from the object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        // An unset branch yields null and drops the key; a set one is nested as the object its
        // toJsonObject returns.
        obj.put(BuscarItemSolicitacaoServicoChamadaKeys.FILIAL, filial != null ? filial.toJsonObject() : null);
        obj.put(BuscarItemSolicitacaoServicoChamadaKeys.DESCRICAO, descricao);
        obj.put(BuscarItemSolicitacaoServicoChamadaKeys.CODIGO_MODELO_VEICULO, codigoModeloVeiculo);
        return obj;
    }

    private static class BuscarItemSolicitacaoServicoChamadaKeys {
        private static final String FILIAL = "Filial";
        private static final String DESCRICAO = "Descricao";
        private static final String CODIGO_MODELO_VEICULO = "CodigoModeloVeiculo";
    }
}
