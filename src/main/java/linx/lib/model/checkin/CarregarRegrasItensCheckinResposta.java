/*
 * Parses the checklist rules reply: the superclass takes the envelope from "Resposta", then each
 * array element is parsed into an ItemRegraCheckin kept in server order.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to carregarRegrasItensCheckin: per checklist category, the rules of its items for this
 * vehicle. The list is empty when "ItensRegraCheckin" is absent.
 */
public class CarregarRegrasItensCheckinResposta extends RespostaServico {

    private static class CarregarRegrasItensCheckinRespostaKeys {
        private static final String ITENS_REGRA_CHECKIN = "ItensRegraCheckin";
    }

    private List<ItemRegraCheckin> itensRegraCheckin = new ArrayList<>();

    public CarregarRegrasItensCheckinResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));
        // A missing key yields null and an empty list; parsing the envelope first means a reply
        // without "Resposta" throws before the items are read.
        JSONArray array = json.optJSONArray(CarregarRegrasItensCheckinRespostaKeys.ITENS_REGRA_CHECKIN);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                itensRegraCheckin.add(new ItemRegraCheckin(array.getJSONObject(i)));
            }
        }
    }

    /**
     * Returns the internal list, not a copy.
     */
    public List<ItemRegraCheckin> getItensRegraCheckin() {
        return itensRegraCheckin;
    }
}
