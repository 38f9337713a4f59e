/*
 * Builds the JSON body of an item search: callers set the fields through the generated setters,
 * then toJson copies each into its keyed slot, nesting the branch as its own object.
 */
package linx.lib.model.checkin;

import linx.lib.model.Filial;
import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search by description for the items of a request (vehicle models, packages). The vehicle
 * fields narrow the search when set.
 */
@Setter
public class BuscarItemSolicitacaoChamada {

    private Filial filial;
    private String descricao;
    private String codigoModeloVeiculo;
    private String chassi;
    /**
     * Integer rather than int, so an unset user code stays null and its key is omitted instead of
     * being sent as 0.
     */
    private Integer codigoUsuario;
    private String descricaoServico;
    /**
     * Boxed for the same reason: a null mileage leaves the key out of the request.
     */
    private Integer kilometragem;
    private String codigoAgenda;

    /**
     * A null value drops its key from the object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        // The branch is serialized through its own toJsonObject; without the null check an unset
        // branch would throw a NullPointerException here.
        obj.put(BuscarItemSolicitacaoChamadaKeys.FILIAL, filial != null ? filial.toJsonObject() : null);
        obj.put(BuscarItemSolicitacaoChamadaKeys.DESCRICAO, descricao);
        obj.put(BuscarItemSolicitacaoChamadaKeys.CODIGO_MODELO_VEICULO, codigoModeloVeiculo);
        obj.put(BuscarItemSolicitacaoChamadaKeys.CHASSI, chassi);
        obj.put(BuscarItemSolicitacaoChamadaKeys.CODIGO_USUARIO, codigoUsuario);
        obj.put(BuscarItemSolicitacaoChamadaKeys.DESCRICAO_SERVICO, descricaoServico);
        obj.put(BuscarItemSolicitacaoChamadaKeys.KILOMETRAGEM, kilometragem);
        obj.put(BuscarItemSolicitacaoChamadaKeys.CODIGO_AGENDA, codigoAgenda);
        return obj;
    }

    /**
     * Key names must match what the server reads.
     */
    private static class BuscarItemSolicitacaoChamadaKeys {
        private static final String FILIAL = "Filial";
        private static final String DESCRICAO = "Descricao";
        private static final String CODIGO_MODELO_VEICULO = "CodigoModeloVeiculo";
        private static final String CHASSI = "Chassi";
        private static final String CODIGO_USUARIO = "CodigoUsuario";
        private static final String DESCRICAO_SERVICO = "DescricaoServico";
        private static final String KILOMETRAGEM = "Kilometragem";
        private static final String CODIGO_AGENDA = "CodigoAgenda";
    }
}
