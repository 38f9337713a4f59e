/*
 * Builds the request payload for sending a management sheet: a Filial plus check-in number,
 * service order number, an email flag and an email list string. The class only serializes; it has
 * no JSON constructor, so callers fill it through setters and then call toJson. toJson
 * dereferences filial, so setFilial must run first or the call throws NullPointerException.
 */
package br.hyundai.linx.oficina.FichaGerenciamento;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class EnviaFichaGerenciamento {

    private static final class EnviaFichaGerenciamentoKeys {
        private static final String FILIAL = "Filial";
        private static final String NRO_CHECKIN = "NroCheckin";
        private static final String NRO_OS = "NroOS";
        private static final String EMAIL = "Email";
        private static final String LISTA_EMAILS = "ListaEmails";
    }
    private Filial filial;

    private String nroCheckin;
    private String nroOS;
    private boolean email;
    /**
     * Sent as a single string; no splitting or validation of addresses happens here.
     */
    private String listaEmails;

    public EnviaFichaGerenciamento() {
    }

    /**
     * Null string fields go to put unchanged, and in org.json that omits those keys, while email
     * is always written as true or false.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(EnviaFichaGerenciamentoKeys.FILIAL, filial.toJsonObject());
        jsonObject.put(EnviaFichaGerenciamentoKeys.LISTA_EMAILS, listaEmails);
        jsonObject.put(EnviaFichaGerenciamentoKeys.EMAIL, email);
        jsonObject.put(EnviaFichaGerenciamentoKeys.NRO_CHECKIN, nroCheckin);
        jsonObject.put(EnviaFichaGerenciamentoKeys.NRO_OS, nroOS);

        return jsonObject;
    }

    public Filial getFilial() {
        return filial;
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public String getListaEmails() {
        return listaEmails;
    }

    public void setListaEmails(String listaEmails) {
        this.listaEmails = listaEmails;
    }

    public boolean isEmail() {
        return email;
    }

    public void setEmail(boolean email) {
        this.email = email;
    }

    public String getNroCheckin() {
        return nroCheckin;
    }

    public void setNroCheckin(String nroCheckin) {
        this.nroCheckin = nroCheckin;
    }

    public String getNroOS() {
        return nroOS;
    }

    public void setNroOS(String nroOS) {
        this.nroOS = nroOS;
    }
}
