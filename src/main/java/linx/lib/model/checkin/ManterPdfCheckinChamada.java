/*
 * Request for a check-in PDF, carrying a branch code, a check-in code, four boolean flags and a
 * free-text e-mail field. Callers set the fields through setters, and toJson writes all seven
 * under fixed keys.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

public class ManterPdfCheckinChamada {

    /**
     * Some key names differ from the field names: utilizarEmailCadastro is sent as
     * "EnviarEmailCadastro" and outrosEmails as "OutrosEmails".
     */
    private static class ManterPdfCheckinChamadaKeys {
        private static final String CODIGO_FILIAL = "CodigoFilial";
        private static final String CODIGO_CHECKIN = "CodigoCheckin";
        private static final String FOTOS = "Fotos";
        private static final String SOLICITACOES = "Solicitacoes";
        private static final String ENVIAR_EMAIL = "EnviarEmail";
        private static final String OUTROS_EMAIL = "OutrosEmails";
        private static final String UTILIZA_EMAIL_CADASTRO = "EnviarEmailCadastro";
    }

    private String codigoFilial;
    private String codigoCheckin;
    /**
     * The booleans default to false, so a flag that was never set is still sent as false.
     */
    private boolean fotos;
    private boolean solicitacoes;
    private boolean enviarEmail;
    private boolean utilizarEmailCadastro;
    /**
     * Sent as one string, without any splitting or checking here.
     */
    private String outrosEmails;

    public String getCodigoFilial() {
        return codigoFilial;
    }

    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    public String getCodigoCheckin() {
        return codigoCheckin;
    }

    public void setCodigoCheckin(String codigoCheckin) {
        this.codigoCheckin = codigoCheckin;
    }

    public boolean isFotos() {
        return fotos;
    }

    public void setFotos(boolean fotos) {
        this.fotos = fotos;
    }

    public boolean isSolicitacoes() {
        return solicitacoes;
    }

    public void setSolicitacoes(boolean solicitacoes) {
        this.solicitacoes = solicitacoes;
    }

    public boolean isEnviarEmail() {
        return enviarEmail;
    }

    public void setEnviarEmail(boolean enviarEmail) {
        this.enviarEmail = enviarEmail;
    }

    public boolean isUtilizarEmailCadastro() {
        return utilizarEmailCadastro;
    }

    public void setUtilizarEmailCadastro(boolean utilizarEmailCadastro) {
        this.utilizarEmailCadastro = utilizarEmailCadastro;
    }

    public String getOutrosEmails() {
        return outrosEmails;
    }

    public void setOutrosEmails(String outrosEmails) {
        this.outrosEmails = outrosEmails;
    }

    /**
     * The booleans always appear in the output. The two codes and outrosEmails are left out when
     * null, since org.json's put drops the key for a null value.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put(ManterPdfCheckinChamadaKeys.CODIGO_FILIAL, this.codigoFilial);
        json.put(ManterPdfCheckinChamadaKeys.CODIGO_CHECKIN, this.codigoCheckin);
        json.put(ManterPdfCheckinChamadaKeys.FOTOS, this.fotos);
        json.put(ManterPdfCheckinChamadaKeys.SOLICITACOES, this.solicitacoes);
        json.put(ManterPdfCheckinChamadaKeys.ENVIAR_EMAIL, this.enviarEmail);
        json.put(ManterPdfCheckinChamadaKeys.UTILIZA_EMAIL_CADASTRO, this.utilizarEmailCadastro);
        json.put(ManterPdfCheckinChamadaKeys.OUTROS_EMAIL, this.outrosEmails);

        return json;
    }

}
