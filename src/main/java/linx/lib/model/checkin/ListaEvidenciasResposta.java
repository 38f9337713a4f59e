/*
 * Reply listing signature evidences. The required "Resposta" object goes to the superclass, and an
 * optional "Evidencias" array becomes EvidenciasAssinatura objects.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaEvidenciasResposta extends RespostaServico {

    private static class ListaEvidenciasRespostaKeys {
        private static final String EVIDENCIAS = "Evidencias";
    }

    private List<EvidenciasAssinatura> evidenciasAssinaturaList;

    /**
     * A missing "Resposta" object makes getJSONObject throw before any evidence is read. A missing
     * or non-array "Evidencias" leaves the list null.
     */
    public ListaEvidenciasResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));

        JSONArray array;

        if (json.has(ListaEvidenciasRespostaKeys.EVIDENCIAS)) {
            array = json.optJSONArray(ListaEvidenciasRespostaKeys.EVIDENCIAS);

            if(array != null) {
                setEvidenciasAssinaturaList(array);
            }
        }
    }

    public List<EvidenciasAssinatura> getEvidenciasAssinaturaList() {
        return evidenciasAssinaturaList;
    }

    /**
     * Stores the given list as is, whereas the JSONArray overload builds a new one.
     */
    public void setEvidenciasAssinaturaList(List<EvidenciasAssinatura> evidenciasAssinaturaList) {
        this.evidenciasAssinaturaList = evidenciasAssinaturaList;
    }

    /**
     * Builds the list in array order, and any element that is not a JSON object stops parsing with
     * JSONException.
     */
    public void setEvidenciasAssinaturaList(JSONArray array) throws JSONException {
        evidenciasAssinaturaList = new ArrayList<EvidenciasAssinatura>();
        for (int i = 0, length = array.length(); i < length; i++) {
            evidenciasAssinaturaList.add(new EvidenciasAssinatura(array.getJSONObject(i)));
        }
    }
}
