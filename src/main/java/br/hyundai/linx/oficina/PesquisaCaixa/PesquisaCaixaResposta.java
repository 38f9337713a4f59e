/*
 * Holds one parsed response made of NroOS, Cliente, Codigo, Descricao, Contato, a Retorno object,
 * a list of Questao and an Empresa object. The JSON constructor checks each key with has() before
 * reading it. Nested values go through the JSONObject and JSONArray overloads of the setters,
 * which build the Retorno, Questao and Empresa instances. A key that is absent leaves its int
 * field at 0 and its object field at null, so callers must handle both defaults.
 */
package br.hyundai.linx.oficina.PesquisaCaixa;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PesquisaCaixaResposta {
    private int codigo;
    private List<Questao> questaoList;
    private String descricao;
    private int contato;
    private int cliente;
    private int nroOS;
    private Retorno retorno;
    private Empresa empresa;

    public PesquisaCaixaResposta() {
    }

    /**
     * Every key is optional, and keys are read in a fixed order. When a present int key holds a
     * value that cannot be read as an int, getInt throws JSONException and construction stops at
     * that key.
     */
    public PesquisaCaixaResposta(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(PesquisaCaixaRespostaKeys.NRO_OS)) {
            this.setNroOS(jsonObject.getInt(PesquisaCaixaRespostaKeys.NRO_OS));
        }

        if (jsonObject.has(PesquisaCaixaRespostaKeys.CLIENTE)) {
            this.setCliente(jsonObject.getInt(PesquisaCaixaRespostaKeys.CLIENTE));
        }

        if (jsonObject.has(PesquisaCaixaRespostaKeys.RETORNO)) {
            this.setRetorno(jsonObject.optJSONObject(PesquisaCaixaRespostaKeys.RETORNO));
        }

        // optJSONArray returns null when the value is not an array, so the null check leaves
        // questaoList null in that case instead of failing.
        if (jsonObject.has(PesquisaCaixaRespostaKeys.QUESTOES)) {
            JSONArray jsonArray = jsonObject.optJSONArray(PesquisaCaixaRespostaKeys.QUESTOES);
            if (jsonArray != null) {
                this.setQuestaoList(jsonArray);
            }
        }
        // getJSONObject throws JSONException when Empresa is present but is not an object.
        // Questoes is handled more leniently.
        if (jsonObject.has(PesquisaCaixaRespostaKeys.EMPRESA)) {
            this.setEmpresa(jsonObject.getJSONObject(PesquisaCaixaRespostaKeys.EMPRESA));
        }
        if (jsonObject.has(PesquisaCaixaRespostaKeys.CODIGO)) {
            this.setCodigo(jsonObject.getInt(PesquisaCaixaRespostaKeys.CODIGO));
        }
        if (jsonObject.has(PesquisaCaixaRespostaKeys.DESCRICAO)) {
            this.setDescricao(jsonObject.getString(PesquisaCaixaRespostaKeys.DESCRICAO));
        }
        if (jsonObject.has(PesquisaCaixaRespostaKeys.CONTATO)) {
            this.setContato(jsonObject.getInt(PesquisaCaixaRespostaKeys.CONTATO));
        }
    }


    public int getNroOS() {
        return nroOS;
    }

    public void setNroOS(int nroOS) {
        this.nroOS = nroOS;
    }

    public int getCliente() {
        return cliente;
    }

    public void setCliente(int cliente) {
        this.cliente = cliente;
    }

    public Retorno getRetorno() {
        return retorno;
    }

    public void setRetorno(Retorno retorno) {
        this.retorno = retorno;
    }

    /**
     * Replaces any current Retorno with one newly built from the given JSON.
     */
    public void setRetorno(JSONObject jsonObject) throws JSONException {
        this.retorno = new Retorno(jsonObject);
    }

    public List<Questao> getQuestaoList() {
        return questaoList;
    }

    public void setQuestaoList(List<Questao> questaoList) {
        this.questaoList = questaoList;
    }

    /**
     * Always starts a fresh ArrayList, so an empty array gives an empty list, not null. Order is
     * kept, so an array of three objects yields three Questao at indexes 0 to 2. A non-object
     * element makes getJSONObject throw after the earlier elements are already added.
     */
    public void setQuestaoList(JSONArray jsonArray) throws JSONException {
        this.questaoList = new ArrayList<>();
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            this.questaoList.add(new Questao(jsonArray.getJSONObject(i)));
        }
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public void setEmpresa(JSONObject jsonObject) throws JSONException {
        this.empresa = new Empresa(jsonObject);
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getContato() {
        return contato;
    }

    public void setContato(int contato) {
        this.contato = contato;
    }

    /**
     * Names must match the JSON keys exactly, including case, because has() and the getters
     * compare them as given.
     */
    private static class PesquisaCaixaRespostaKeys {
        private static final String NRO_OS = "NroOS";
        private static final String CLIENTE = "Cliente";
        private static final String RETORNO = "Retorno";
        private static final String QUESTOES = "Questoes";
        private static final String EMPRESA = "Empresa";
        private static final String CODIGO = "Codigo";
        private static final String DESCRICAO = "Descricao";
        private static final String CONTATO = "Contato";
    }
}
