package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to gravaOS: the number of the service order created. Absent when the request failed.
 */
public class GeraOSResposta extends RespostaServico {

    private static class GeraOSRespostaKeys {
        private static final String NRO_OS = "NroOS";
    }

    private Integer nroOS;

    public GeraOSResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));
        if (json.has(GeraOSRespostaKeys.NRO_OS) && !json.isNull(GeraOSRespostaKeys.NRO_OS)) {
            nroOS = json.getInt(GeraOSRespostaKeys.NRO_OS);
        }
    }

    public Integer getNroOS() {
        return nroOS;
    }
}
