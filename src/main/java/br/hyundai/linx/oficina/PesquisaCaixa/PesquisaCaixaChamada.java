/*
 * Builds a JSON object with a single "Dispositivo" entry; toJson always puts the fixed text
 * "TESTE" there, and the key sits in a private nested holder class.
 */
package br.hyundai.linx.oficina.PesquisaCaixa;

import org.json.JSONException;
import org.json.JSONObject;

public class PesquisaCaixaChamada {
    private String dispositivo;

    private static class PesquisaCaixaChamadaKeys{
        private static final String DISPOSITIVO = "Dispositivo";
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(PesquisaCaixaChamadaKeys.DISPOSITIVO, "TESTE");
        return  jsonObject;
    }
}
