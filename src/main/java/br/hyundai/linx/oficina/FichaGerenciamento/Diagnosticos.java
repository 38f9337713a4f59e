/*
 * Represents one diagnosis, made up of identifying numbers, a description and a nested list of
 * AcaoReparos. Both directions delegate to the child class: the JSON constructor builds an
 * AcaoReparos from each element of the "AcaoReparos" array, and toJson calls each child's toJson
 * into a fresh array. Repair actions can also be added one at a time through addAcaoReparo, which
 * creates the list on first use.
 */
package br.hyundai.linx.oficina.FichaGerenciamento;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Diagnosticos {
    private static class DiagnosticosKeys {
        private static final String EMPRESA = "EMPRESA";
        private static final String REVENDA = "REVENDA";
        private static final String CONTATO = "CONTATO";
        private static final String NRO_SOLICITACAO = "NRO_SOLICITACAO";
        private static final String DES_DIAGNOSTICO = "DES_DIAGNOSTICO";
        private static final String NRO_DIAGNOSTICO = "NRO_DIAGNOSTICO";
        /**
         * Unlike the other keys, this one is mixed-case. Its value must be an array of objects in
         * the AcaoReparos format.
         */
        private static final String ACAO_REPARO_LIST = "AcaoReparos";
    }

    private int empresa;

    private int revenda;

    private int contato;

    private int nroSolicitacao;

    private int nroDiagnostico;

    private String desDiagnostico;

    private List<AcaoReparos> acaoReparosList;

    public Diagnosticos() {
    }

    public Diagnosticos(JSONObject jsonObject) throws JSONException {
        if(jsonObject.has(DiagnosticosKeys.EMPRESA)) setEmpresa(jsonObject.getInt(DiagnosticosKeys.EMPRESA));
        if(jsonObject.has(DiagnosticosKeys.REVENDA)) setRevenda(jsonObject.getInt(DiagnosticosKeys.REVENDA));
        if(jsonObject.has(DiagnosticosKeys.CONTATO)) setContato(jsonObject.getInt(DiagnosticosKeys.CONTATO));
        if(jsonObject.has(DiagnosticosKeys.NRO_SOLICITACAO)) setNroSolicitacao(jsonObject.getInt(DiagnosticosKeys.NRO_SOLICITACAO));
        if(jsonObject.has(DiagnosticosKeys.DES_DIAGNOSTICO)) setDesDiagnostico(jsonObject.getString(DiagnosticosKeys.DES_DIAGNOSTICO));
        if(jsonObject.has(DiagnosticosKeys.NRO_DIAGNOSTICO)) setNroDiagnostico(jsonObject.getInt(DiagnosticosKeys.NRO_DIAGNOSTICO));
        // optJSONArray returns null when the value is not an array, so a key holding a string or
        // object is silently ignored and the list stays null instead of throwing.
        if(jsonObject.has(DiagnosticosKeys.ACAO_REPARO_LIST)) {
            JSONArray array = jsonObject.optJSONArray(DiagnosticosKeys.ACAO_REPARO_LIST);

            if(array != null) {
                setAcaoReparosList(array);
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        // A null list still writes the key, producing "AcaoReparos":[].
        if(acaoReparosList != null) {
            for(AcaoReparos acaoReparos: acaoReparosList) {
                jsonArray.put(acaoReparos.toJson());
            }
        }

        jsonObject.put(DiagnosticosKeys.EMPRESA, empresa);
        jsonObject.put(DiagnosticosKeys.REVENDA, revenda);
        jsonObject.put(DiagnosticosKeys.CONTATO, contato);
        jsonObject.put(DiagnosticosKeys.NRO_SOLICITACAO, nroSolicitacao);
        jsonObject.put(DiagnosticosKeys.NRO_DIAGNOSTICO, nroDiagnostico);
        jsonObject.put(DiagnosticosKeys.DES_DIAGNOSTICO, desDiagnostico);
        jsonObject.put(DiagnosticosKeys.ACAO_REPARO_LIST, jsonArray);

        return jsonObject;
    }

    public int getNroDiagnostico() {
        return nroDiagnostico;
    }

    public void setNroDiagnostico(int nroDiagnostico) {
        this.nroDiagnostico = nroDiagnostico;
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

    public String getDesDiagnostico() {
        return desDiagnostico;
    }

    public void setDesDiagnostico(String desDiagnostico) {
        this.desDiagnostico = desDiagnostico;
    }

    public List<AcaoReparos> getAcaoReparosList() {
        return acaoReparosList;
    }

    public void setAcaoReparosList(List<AcaoReparos> acaoReparosList) {
        this.acaoReparosList = acaoReparosList;
    }

    /**
     * getJSONObject throws if an element is not an object. Because the list is assigned before the
     * loop, the list keeps whatever was parsed so far; for example, [{…},5] leaves one action and
     * then throws.
     */
    public void setAcaoReparosList(JSONArray acaoReparosArray) throws JSONException {
        acaoReparosList = new ArrayList<>();
        for(int i = 0, size = acaoReparosArray.length(); i < size; i++) {
            acaoReparosList.add(new AcaoReparos(acaoReparosArray.getJSONObject(i)));
        }
    }

    /**
     * The list is created lazily, so this works on an instance from the no-arg constructor. If the
     * list was supplied through the List setter, the item is appended to the caller's own list.
     */
    public void addAcaoReparo(AcaoReparos acaoReparos) {
        if(acaoReparosList == null) {
            acaoReparosList = new ArrayList<>();
        }

        acaoReparosList.add(acaoReparos);
    }
}
