/*
 * Parses a service type from JSON. CodigoTipoServico and DescricaoTipoServico are both required,
 * and getString throws JSONException when either is missing.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service type a check-in request can be classified under.
 */
public class TipoServico {

    private static class TipoServicoKeys {
        private static final String CODIGO_TIPO_SERVICO = "CodigoTipoServico";
        private static final String DESCRICAO_TIPO_SERVICO = "DescricaoTipoServico";
    }

    private String codigoTipoServico;
    private String descricaoTipoServico;

    /**
     * Values go through the setters, so the parsed object can still be changed afterwards.
     */
    public TipoServico(JSONObject json) throws JSONException {
        setCodigoTipoServico(json.getString(TipoServicoKeys.CODIGO_TIPO_SERVICO));
        setDescricaoTipoServico(json.getString(TipoServicoKeys.DESCRICAO_TIPO_SERVICO));
    }

    public String getCodigoTipoServico() {
        return codigoTipoServico;
    }

    public void setCodigoTipoServico(String codigoTipoServico) {
        this.codigoTipoServico = codigoTipoServico;
    }

    public String getDescricaoTipoServico() {
        return descricaoTipoServico;
    }

    public void setDescricaoTipoServico(String descricaoTipoServico) {
        this.descricaoTipoServico = descricaoTipoServico;
    }

    @Override
    public String toString() {
        // Only the description is returned, e.g. a type with code "01" and description "Revisao"
        // prints as Revisao. Anything that shows this object through toString therefore shows the
        // description alone.
        return descricaoTipoServico;
    }
}
