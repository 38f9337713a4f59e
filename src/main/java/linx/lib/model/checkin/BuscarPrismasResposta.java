/*
 * Parses the prism search reply: the envelope comes from "Resposta", and each array element
 * becomes a Prisma, kept in server order.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.Prisma;
import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to buscarPrismas: the consultant's prisms. The list is empty when "Prismas" is absent.
 */
public class BuscarPrismasResposta extends RespostaServico {

    private static class BuscarPrismasRespostaKeys {
        private static final String PRISMAS = "Prismas";
    }

    private List<Prisma> prismas = new ArrayList<>();

    public BuscarPrismasResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));
        JSONArray array = json.optJSONArray(BuscarPrismasRespostaKeys.PRISMAS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException for an element that is not an object, so one
                // bad entry fails the whole reply.
                prismas.add(new Prisma(array.getJSONObject(i)));
            }
        }
    }

    /**
     * Returns the internal list, not a copy.
     */
    public List<Prisma> getPrismas() {
        return prismas;
    }
}
