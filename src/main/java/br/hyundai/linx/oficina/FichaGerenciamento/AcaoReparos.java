/*
 * Holds one repair action record and converts it to and from a JSON object keyed by the upper-case
 * strings in the nested key holder. The JSON constructor copies only the keys that are present, so
 * an absent int field stays 0 and an absent description stays null. toJson writes every field
 * back, which means a round trip turns missing numeric keys into explicit zeros. Diagnosticos
 * builds one instance from each element of its repair-action array and nests each instance's
 * toJson output in its own JSON.
 */
package br.hyundai.linx.oficina.FichaGerenciamento;

import org.json.JSONException;
import org.json.JSONObject;

public class AcaoReparos {
    /**
     * These constants are used both for reading in the constructor and for writing in toJson, so
     * renaming one changes the wire format in both directions at once.
     */
    private static class AcaoReparosKeys {
        private static final String EMPRESA = "EMPRESA";
        private static final String REVENDA = "REVENDA";
        private static final String CONTATO = "CONTATO";
        private static final String NRO_SOLICITACAO = "NRO_SOLICITACAO";
        private static final String NRO_DIAGNOSTICO = "NRO_DIAGNOSTICO";
        private static final String NRO_ACAO_REPARO = "NRO_ACAO_REPARO";
        private static final String DES_ACAO_REPARO = "DES_ACAO_REPARO";
    }

    private int empresa;

    private int revenda;

    private int contato;

    private int nroSolicitacao;

    private int nroDiagnostico;

    private String desAcaoReparo;

    private int nroAcaoReparo;

    public AcaoReparos() {
    }

    /**
     * getInt coerces numeric strings, so "EMPRESA":"12" yields 12, but a value such as "abc"
     * throws JSONException and aborts construction partway, leaving earlier fields already set.
     */
    public AcaoReparos(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(AcaoReparosKeys.EMPRESA)) setEmpresa(jsonObject.getInt(AcaoReparosKeys.EMPRESA));
        if (jsonObject.has(AcaoReparosKeys.REVENDA)) setRevenda(jsonObject.getInt(AcaoReparosKeys.REVENDA));
        if (jsonObject.has(AcaoReparosKeys.CONTATO)) setContato(jsonObject.getInt(AcaoReparosKeys.CONTATO));
        if (jsonObject.has(AcaoReparosKeys.NRO_SOLICITACAO))
            setNroSolicitacao(jsonObject.getInt(AcaoReparosKeys.NRO_SOLICITACAO));
        if (jsonObject.has(AcaoReparosKeys.NRO_DIAGNOSTICO))
            setNroDiagnostico(jsonObject.getInt(AcaoReparosKeys.NRO_DIAGNOSTICO));
        if (jsonObject.has(AcaoReparosKeys.DES_ACAO_REPARO))
            setDesAcaoReparo(jsonObject.getString(AcaoReparosKeys.DES_ACAO_REPARO));
        if (jsonObject.has(AcaoReparosKeys.NRO_ACAO_REPARO))
            setNroAcaoReparo(jsonObject.getInt(AcaoReparosKeys.NRO_ACAO_REPARO));
    }

    /**
     * All seven keys are written on every call, including int fields still at their default 0. A
     * null description is handed to put, which in org.json drops the key rather than storing a
     * value.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put(AcaoReparosKeys.EMPRESA, empresa);
        jsonObject.put(AcaoReparosKeys.REVENDA, revenda);
        jsonObject.put(AcaoReparosKeys.CONTATO, contato);
        jsonObject.put(AcaoReparosKeys.NRO_SOLICITACAO, nroSolicitacao);
        jsonObject.put(AcaoReparosKeys.NRO_DIAGNOSTICO, nroDiagnostico);
        jsonObject.put(AcaoReparosKeys.NRO_ACAO_REPARO, nroAcaoReparo);
        jsonObject.put(AcaoReparosKeys.DES_ACAO_REPARO, desAcaoReparo);

        return jsonObject;
    }


    public int getNroAcaoReparo() {
        return nroAcaoReparo;
    }

    public void setNroAcaoReparo(int nroAcaoReparo) {
        this.nroAcaoReparo = nroAcaoReparo;
    }

    public int getEmpresa() {
        return empresa;
    }

    public void setEmpresa(int empresa) {
        this.empresa = empresa;
    }

    public int getRevenda() {
        return revenda;
    }

    public void setRevenda(int revenda) {
        this.revenda = revenda;
    }

    public int getContato() {
        return contato;
    }

    public void setContato(int contato) {
        this.contato = contato;
    }

    public int getNroSolicitacao() {
        return nroSolicitacao;
    }

    public void setNroSolicitacao(int nroSolicitacao) {
        this.nroSolicitacao = nroSolicitacao;
    }

    public int getNroDiagnostico() {
        return nroDiagnostico;
    }

    public void setNroDiagnostico(int nroDiagnostico) {
        this.nroDiagnostico = nroDiagnostico;
    }

    public String getDesAcaoReparo() {
        return desAcaoReparo;
    }

    public void setDesAcaoReparo(String desAcaoReparo) {
        this.desAcaoReparo = desAcaoReparo;
    }
}
