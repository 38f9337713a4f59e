package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to ImpressaoOS: the server path of the generated OS PDF, fetched afterwards through
 * recuperarpdf. Absent when the request failed.
 */
public class PdfOSResposta extends RespostaServico {

    private static class PdfOSRespostaKeys {
        private static final String PDF_URL = "PdfUrl";
    }

    private String pdfUrl;

    public PdfOSResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));
        if (json.has(PdfOSRespostaKeys.PDF_URL) && !json.isNull(PdfOSRespostaKeys.PDF_URL)) {
            pdfUrl = json.getString(PdfOSRespostaKeys.PDF_URL);
        }
    }

    public String getPdfUrl() {
        return pdfUrl;
    }
}
