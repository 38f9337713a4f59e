/*
 * Holds one request: empresa, revenda, contato, request number, description, client-confirmation
 * flag and its nested Diagnosticos. It converts to and from JSON. The JSONObject constructor reads
 * only keys that are present, so absent ints stay 0 and absent strings stay null. toJson writes
 * every key, and writes an empty Diagnosticos array when the list is null. Key names come from the
 * nested constant class. The nested array uses "Diagnosticos", while the other keys are upper
 * case.
 */
package br.hyundai.linx.oficina.FichaGerenciamento;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolicitacoesFichaGerenciamento {

    private int empresa;
    private int revenda;
    private int contato;

    private String confirmadoCliente;
    private int nroSolicitacao;
    private String desSolicitacao;
    private List<Diagnosticos> diagnosticosList;

    public SolicitacoesFichaGerenciamento() {
    }

    public SolicitacoesFichaGerenciamento(JSONObject object) throws JSONException {
        // getInt also accepts numeric strings such as "12". A non-numeric value throws
        // JSONException and aborts the whole construction.
        if (object.has(SolicitacoesFichaGerenciamentoKeys.EMPRESA))
            setEmpresa(object.getInt(SolicitacoesFichaGerenciamentoKeys.EMPRESA));

        if (object.has(SolicitacoesFichaGerenciamentoKeys.REVENDA))
            setRevenda(object.getInt(SolicitacoesFichaGerenciamentoKeys.REVENDA));

        if (object.has(SolicitacoesFichaGerenciamentoKeys.CONTATO))
            setContato(object.getInt(SolicitacoesFichaGerenciamentoKeys.CONTATO));

        if (object.has(SolicitacoesFichaGerenciamentoKeys.NRO_SOLICITACAO))
            setNroSolicitacao(object.getInt(SolicitacoesFichaGerenciamentoKeys.NRO_SOLICITACAO));

        if (object.has(SolicitacoesFichaGerenciamentoKeys.DES_SOLICITACAO))
            setDesSolicitacao(object.getString(SolicitacoesFichaGerenciamentoKeys.DES_SOLICITACAO));

        if (object.has(SolicitacoesFichaGerenciamentoKeys.CONFIRMADO_CLIENTE))
            setConfirmadoCliente(object.getString(SolicitacoesFichaGerenciamentoKeys.CONFIRMADO_CLIENTE));


        // optJSONArray returns null when the value is not an array, for example JSON null. In that
        // case diagnosticosList stays null.
        if (object.has(SolicitacoesFichaGerenciamentoKeys.DIAGNOSTICOS)) {
            JSONArray commands = object.optJSONArray(SolicitacoesFichaGerenciamentoKeys.DIAGNOSTICOS);
            if (commands != null)
                setDiagnosticosList(commands);
        }




    }

    /**
     * The nested array is built first by calling Diagnosticos.toJson on each entry. With a null or
     * empty list, it is written as [].
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        JSONArray diagnosticos = new JSONArray();

        if (diagnosticosList != null) {
            for (Diagnosticos diagnostico : diagnosticosList) {
                diagnosticos.put(diagnostico.toJson());
            }
        }

        obj.put(SolicitacoesFichaGerenciamentoKeys.EMPRESA, empresa);
        obj.put(SolicitacoesFichaGerenciamentoKeys.REVENDA, revenda);
        obj.put(SolicitacoesFichaGerenciamentoKeys.CONTATO, contato);
        // JSONObject.put with a null value removes the key. So a null confirmadoCliente or
        // desSolicitacao is left out of the output instead of being written as null.
        obj.put(SolicitacoesFichaGerenciamentoKeys.CONFIRMADO_CLIENTE, confirmadoCliente);
        obj.put(SolicitacoesFichaGerenciamentoKeys.NRO_SOLICITACAO, nroSolicitacao);
        obj.put(SolicitacoesFichaGerenciamentoKeys.DES_SOLICITACAO, desSolicitacao);
        obj.put(SolicitacoesFichaGerenciamentoKeys.DIAGNOSTICOS, diagnosticos);

        return obj;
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

    public String getDesSolicitacao() {
        return desSolicitacao;
    }

    public void setDesSolicitacao(String desSolicitacao) {
        this.desSolicitacao = desSolicitacao;
    }

    public String getConfirmadoCliente() {
        return confirmadoCliente;
    }

    public void setConfirmadoCliente(String confirmadoCliente) {
        this.confirmadoCliente = confirmadoCliente;
    }

    public List<Diagnosticos> getDiagnosticosList() {
        return diagnosticosList;
    }

    public void setDiagnosticosList(List<Diagnosticos> diagnosticosList) {
        this.diagnosticosList = diagnosticosList;
    }

    /**
     * Replaces any existing list with a new one. An element that is not an object makes
     * getJSONObject throw, leaving the entries parsed so far.
     */
    public void setDiagnosticosList(JSONArray array) throws JSONException {
        diagnosticosList = new ArrayList<>();
        for (int i = 0, len = array.length(); i < len; ++i) {
            diagnosticosList.add(new Diagnosticos(array.getJSONObject(i)));
        }
    }

    /**
     * Creates the list on first use, so adding works after either constructor.
     */
    public void addDiagnostico(Diagnosticos solicitacao) {
        if (diagnosticosList == null) {
            diagnosticosList = new ArrayList<>();
        }
        diagnosticosList.add(solicitacao);

    }

    /**
     * Requires a non-null list and a position from 0 to size minus one. Otherwise the call throws.
     */
    public void deleteDiagnostico(int position) {
        diagnosticosList.remove(position);
    }

    private static class SolicitacoesFichaGerenciamentoKeys {
        private static final String EMPRESA = "EMPRESA";
        private static final String REVENDA = "REVENDA";
        private static final String CONTATO = "CONTATO";
        private static final String CONFIRMADO_CLIENTE = "CONFIRMADO_CLIENTE";
        private static final String NRO_SOLICITACAO = "NRO_SOLICITACAO";
        private static final String DES_SOLICITACAO = "DES_SOLICITACAO";
        private static final String DIAGNOSTICOS = "Diagnosticos";
    }
}
