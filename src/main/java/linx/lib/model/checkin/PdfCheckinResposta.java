package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to manterPdfCheckin: the server path of the generated PDF, fetched afterwards through
 * recuperarpdf. Absent when the request failed.
 */
public class PdfCheckinResposta extends RespostaServico {

    private static class PdfCheckinRespostaKeys {
        private static final String PDF_URL = "PdfUrl";
    }

    private String pdfUrl;

    public PdfCheckinResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));
        if (json.has(PdfCheckinRespostaKeys.PDF_URL) && !json.isNull(PdfCheckinRespostaKeys.PDF_URL)) {
            pdfUrl = json.getString(PdfCheckinRespostaKeys.PDF_URL);
        }
    }

    public String getPdfUrl() {
        return pdfUrl;
    }
}
