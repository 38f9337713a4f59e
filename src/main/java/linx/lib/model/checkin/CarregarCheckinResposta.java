package linx.lib.model.checkin;

import java.text.ParseException;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to carregarCheckin: the check-in with its vehicle, requests, checklist and evidences.
 * "Checkin" is read only when present (it is absent on an error reply); a date that does not
 * parse is reported as a JSONException.
 */
public class CarregarCheckinResposta extends RespostaServico {

    private static class CarregarCheckinRespostaKeys {
        private static final String CHECKIN = "Checkin";
    }

    private Checkin checkin;

    public CarregarCheckinResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));
        JSONObject jsonCheckin = json.optJSONObject(CarregarCheckinRespostaKeys.CHECKIN);
        if (jsonCheckin != null) {
            try {
                checkin = new Checkin(jsonCheckin);
            } catch (ParseException e) {
                throw new JSONException("Data inválida no check-in: " + e.getMessage());
            }
        }
    }

    public Checkin getCheckin() {
        return checkin;
    }
}
