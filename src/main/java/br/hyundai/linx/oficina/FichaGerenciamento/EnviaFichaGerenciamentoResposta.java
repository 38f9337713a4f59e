/*
 * Parses the reply to the send request by passing the nested "Resposta" object to the
 * RespostaServico constructor and reading PdfUrl from the top level. getJSONObject throws if
 * "Resposta" is missing, while pdfUrl simply stays null when its key is absent.
 */
package br.hyundai.linx.oficina.FichaGerenciamento;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

public class EnviaFichaGerenciamentoResposta extends RespostaServico {

    private static final class EnviaFichaGerenciamentoRespostaKeys {
        private static final String PDF_URL = "PdfUrl";
    }

    private String pdfUrl;

    public EnviaFichaGerenciamentoResposta(JSONObject jsonObject) throws JSONException {
        super(jsonObject.getJSONObject("Resposta"));

        if(jsonObject.has(EnviaFichaGerenciamentoRespostaKeys.PDF_URL)) setPdfUrl(jsonObject.getString(EnviaFichaGerenciamentoRespostaKeys.PDF_URL));
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }
}
