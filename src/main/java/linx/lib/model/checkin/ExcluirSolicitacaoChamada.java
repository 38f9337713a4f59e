/*
 * Builds a JSON request object from a branch and four string fields, with Lombok-generated getters
 * and setters. toJson is the only conversion the class offers.
 */
package linx.lib.model.checkin;

import linx.lib.model.Filial;
import lombok.Getter;
import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

@Setter
@Getter
public class ExcluirSolicitacaoChamada {

    private Filial filial;

    private String codigoSolicitacao;

    private String codigoExclusao;

    private String codigoCheckin;

    private String descricaoExclusao;

    /**
     * filial has to be set beforehand, because its toJsonObject is called directly. String fields
     * left null are dropped from the object, since Android's org.json removes a key that is put
     * with null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ExcluirSolicitacaoChamadaKeys.FILIAL, this.filial.toJsonObject());
        // The field codigoSolicitacao goes out under the key CodigoSolicitacaoAutomatica, so the
        // field and key names differ.
        json.put(ExcluirSolicitacaoChamadaKeys.CODIGO_SOLICITACAO, this.codigoSolicitacao);
        json.put(ExcluirSolicitacaoChamadaKeys.CODIGO_EXCLUSAO, this.codigoExclusao);
        json.put(ExcluirSolicitacaoChamadaKeys.CODIGO_CHECKIN, this.codigoCheckin);
        json.put(ExcluirSolicitacaoChamadaKeys.DESCRICAO_EXCLUSAO, this.descricaoExclusao);

        return json;
    }

    @Override
    public String toString() {
        return "ExcluirSolicitacaoChamada [filial=" + filial + ", codigoSolicitacao=" + codigoSolicitacao
                + ", codigoExclusao=" + codigoExclusao + ", codigoCheckin=" + codigoCheckin + ", descricaoExclusao="
                + descricaoExclusao + "]";
    }

    private static class ExcluirSolicitacaoChamadaKeys {
        private static final String FILIAL = "Filial";

        private static final String CODIGO_SOLICITACAO = "CodigoSolicitacaoAutomatica";

        private static final String CODIGO_EXCLUSAO = "CodigoExclusao";

        private static final String CODIGO_CHECKIN = "CodigoCheckin";

        private static final String DESCRICAO_EXCLUSAO = "DescricaoExclusao";
    }
}
