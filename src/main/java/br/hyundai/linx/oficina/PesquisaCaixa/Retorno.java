package br.hyundai.linx.oficina.PesquisaCaixa;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Retorno" object of the survey reply. The app reads none of its keys: the answers go back in
 * MantemResposta, so this only records that the reply carried one.
 */
public class Retorno {

    /**
     * Accepts null (PesquisaCaixaResposta passes null when "Retorno" is not an object).
     */
    public Retorno(JSONObject jsonObject) throws JSONException {
    }
}
