/*
 * Parses the manterEvidenciaCheckin reply. The Resposta envelope goes to RespostaServico, and the
 * evidence sequence is read from the top-level object beside it.
 */
package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to manterEvidenciaCheckin: the sequence the server gave the evidence (0 when absent, as
 * after a delete).
 */
public class ManterEvidenciaCheckinResposta extends RespostaServico {

    private static class ManterEvidenciaCheckinRespostaKeys {
        private static final String SEQUENCIA_EVIDENCIA = "SequenciaEvidencia";
    }

    private int sequenciaEvidencia;

    public ManterEvidenciaCheckinResposta(JSONObject json) throws JSONException {
        super(json.getJSONObject("Resposta"));
        // The has and isNull checks leave the field at 0 when the key is absent or JSON null,
        // instead of letting getInt throw.
        if (json.has(ManterEvidenciaCheckinRespostaKeys.SEQUENCIA_EVIDENCIA) && !json.isNull(ManterEvidenciaCheckinRespostaKeys.SEQUENCIA_EVIDENCIA)) {
            sequenciaEvidencia = json.getInt(ManterEvidenciaCheckinRespostaKeys.SEQUENCIA_EVIDENCIA);
        }
    }

    public int getSequenciaEvidencia() {
        return sequenciaEvidencia;
    }
}
