/*
 * Reply to the check-in save. It passes the "Resposta" object to the superclass, then reads the
 * required check-in code and an optional agenda code.
 */
package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

public class ManterCheckinResposta extends RespostaServico {

    private static class ManterCheckinRespostaKeys {
        private static final String CODIGO_CHECKIN = "CodigoCheckin";
        private static final String CODIGO_AGENDA = "CodigoAgenda";
    }

    private int codigoCheckin;
    /**
     * Filled from the "CodigoAgenda" key; it stays null when that key is absent.
     */
    private String codigoAgendaManter;

    /**
     * A missing "CodigoCheckin" raises JSONException naming the key, and getInt also throws when
     * the value is not a number. Without "CodigoAgenda", the agenda code stays null.
     */
    public ManterCheckinResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));

        if (json.has(ManterCheckinRespostaKeys.CODIGO_CHECKIN)) {
            setCodigoCheckin(json.getInt(ManterCheckinRespostaKeys.CODIGO_CHECKIN));
        } else {
            throw new JSONException("Missing key: \"" + ManterCheckinRespostaKeys.CODIGO_CHECKIN + "\".");
        }

        if (json.has(ManterCheckinRespostaKeys.CODIGO_AGENDA)) {
            setCodigoAgendaManter(json.getString(ManterCheckinRespostaKeys.CODIGO_AGENDA));
        }
    }

    public String getCodigoAgendaManter() {
        return codigoAgendaManter;
    }

    public void setCodigoAgendaManter(String codigoAgenda) {
        this.codigoAgendaManter = codigoAgenda;
    }

    public int getCodigoCheckin() {
        return codigoCheckin;
    }

    public void setCodigoCheckin(int codigoCheckin) {
        this.codigoCheckin = codigoCheckin;
    }

}
