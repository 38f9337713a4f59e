/*
 * Builds a plain value object from a JSON object holding an observation, a vehicle-part code, an
 * evidence sequence number and a photo path. Only reading from JSON is supported; there is no
 * conversion back.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

public class EvidenciasAssinatura {

    private String caminhoFoto;

    private int codigoParte;

    private String observacao;

    private int sequenciaEvidencia;

    public EvidenciasAssinatura() {
    }

    /**
     * Each key is copied only when present, so absent keys leave strings null and ints 0. For
     * example, {"Observacao":"x"} gives codigoParte 0 and caminhoFoto null. getInt throws
     * JSONException when a present value cannot be read as an int.
     */
    public EvidenciasAssinatura(JSONObject obj) throws JSONException {
        if (obj.has(EvidenciasAssinaturaKeys.OBSERVACAO))
            this.setObservacao(obj.getString(EvidenciasAssinaturaKeys.OBSERVACAO));
        // The JSON key CodigoParteVeiculo feeds the field named codigoParte, so the key and field
        // names differ.
        if (obj.has(EvidenciasAssinaturaKeys.CODIGO_PARTE_VEICULO))
            this.setCodigoParte(obj.getInt(EvidenciasAssinaturaKeys.CODIGO_PARTE_VEICULO));
        if (obj.has(EvidenciasAssinaturaKeys.SEQUENCIA_EVIDENCIA))
            this.setSequenciaEvidencia(obj.getInt(EvidenciasAssinaturaKeys.SEQUENCIA_EVIDENCIA));
        if (obj.has(EvidenciasAssinaturaKeys.CAMINHO_FOTO))
            this.setCaminhoFoto(obj.getString(EvidenciasAssinaturaKeys.CAMINHO_FOTO));
    }


    public String getCaminhoFoto() {
        return caminhoFoto;
    }

    public void setCaminhoFoto(String caminhoFoto) {
        this.caminhoFoto = caminhoFoto;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public int getCodigoParte() {
        return codigoParte;
    }

    public void setCodigoParte(int codigoParte) {
        this.codigoParte = codigoParte;
    }

    public int getSequenciaEvidencia() {
        return sequenciaEvidencia;
    }

    public void setSequenciaEvidencia(int sequenciaEvidencia) {
        this.sequenciaEvidencia = sequenciaEvidencia;
    }

    /**
     * Key names as they appear in the incoming JSON; they are private, so only the constructor
     * uses them.
     */
    private static class EvidenciasAssinaturaKeys {
        private static final String OBSERVACAO = "Observacao";

        private static final String CODIGO_PARTE_VEICULO = "CodigoParteVeiculo";

        private static final String SEQUENCIA_EVIDENCIA = "SequenciaEvidencia";

        private static final String CAMINHO_FOTO = "CaminhoFoto";
    }
}
