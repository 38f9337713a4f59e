/*
 * Parses one complaint of a service order from JSON; OrdemServicoDetalhada builds one of these for
 * each element of its Reclamacoes array. The constructor checks keys in a fixed order and throws
 * JSONException naming the first missing one among NroReclamacao, DescricaoReclamacao,
 * ResponsavelServico, Pecas and Servicos. TipoServico and the four discount values are optional
 * and stay null when absent. Part and service lines both go through one shared helper that turns
 * each array element into an ItemOrdemServico.
 */
package linx.lib.model.valorizacaoOs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reclamacao {
    private String nroReclamacao;
    private String descricaoReclamacao;
    private String tipoServico;
    private String responsavelServico;
    private ArrayList<ItemOrdemServico> pecas;
    private ArrayList<ItemOrdemServico> servicos;
    /**
     * The discount values are kept as the raw text from JSON; nothing here parses or checks them
     * as numbers, so callers must convert them themselves.
     */
    private String porcentagemDescPecas;
    private String valorDescPecas;
    private String porcentagemDescServ;
    private String valorDescServ;

    public Reclamacao(JSONObject jsonObj) throws JSONException {
        if (!jsonObj.has(ReclamacaoKeys.NRO_RECLAMACAO))
            throw new JSONException("Missing key: \"" + ReclamacaoKeys.NRO_RECLAMACAO + "\".");
        this.setNroReclamacao(jsonObj.getString(ReclamacaoKeys.NRO_RECLAMACAO));
        if (!jsonObj.has(ReclamacaoKeys.DESCRICAO_RECLAMACAO))
            throw new JSONException("Missing key: \"" + ReclamacaoKeys.DESCRICAO_RECLAMACAO + "\".");
        this.setDescricaoReclamacao(jsonObj.getString(ReclamacaoKeys.DESCRICAO_RECLAMACAO));
        if (jsonObj.has(ReclamacaoKeys.TIPO_SERVICO))
            this.setTipoServico(jsonObj.getString(ReclamacaoKeys.TIPO_SERVICO));
        // ResponsavelServico is required even though TipoServico just before it is not; when it is
        // missing the constructor throws, so the partly filled object is never returned.
        if (!jsonObj.has(ReclamacaoKeys.RESPONSAVEL_SERVICO))
            throw new JSONException("Missing key: \"" + ReclamacaoKeys.RESPONSAVEL_SERVICO + "\".");
        this.setResponsavelServico(jsonObj.getString(ReclamacaoKeys.RESPONSAVEL_SERVICO));
        if (jsonObj.has(ReclamacaoKeys.PORCENTAGEM_DESC_PECAS))
            this.setPorcentagemDescPecas(jsonObj.getString(ReclamacaoKeys.PORCENTAGEM_DESC_PECAS));
        if (jsonObj.has(ReclamacaoKeys.VALOR_DESC_PECAS))
            this.setValorDescPecas(jsonObj.getString(ReclamacaoKeys.VALOR_DESC_PECAS));
        if (jsonObj.has(ReclamacaoKeys.PORCENTAGEM_DESC_SERV))
            this.setPorcentagemDescServ(jsonObj.getString(ReclamacaoKeys.PORCENTAGEM_DESC_SERV));
        if (jsonObj.has(ReclamacaoKeys.VALOR_DESC_SERV))
            this.setValorDescServ(jsonObj.getString(ReclamacaoKeys.VALOR_DESC_SERV));
        // The Pecas key must be present, but its value need not be an array: optJSONArray returns
        // null for any other value and pecas then stays null. An empty array and a non-array value
        // therefore give getPecas different results, an empty list and null.
        if (!jsonObj.has(ReclamacaoKeys.PECAS))
            throw new JSONException("Missing key: \"" + ReclamacaoKeys.PECAS + "\".");
        JSONArray pecas = jsonObj.optJSONArray(ReclamacaoKeys.PECAS);
        if (pecas != null) this.pecas = this.setItemOrdemServico(pecas);
        // Same rule as Pecas: the key is required, and a value that is not an array leaves
        // servicos null.
        if (!jsonObj.has(ReclamacaoKeys.SERVICOS))
            throw new JSONException("Missing key: \"" + ReclamacaoKeys.SERVICOS + "\".");
        JSONArray servicos = jsonObj.optJSONArray(ReclamacaoKeys.SERVICOS);
        if (servicos != null) this.servicos = this.setItemOrdemServico(servicos);
    }

    public String getNroReclamacao() {
        return nroReclamacao;
    }

    public void setNroReclamacao(String nroReclamacao) {
        this.nroReclamacao = nroReclamacao;
    }

    public String getDescricaoReclamacao() {
        return descricaoReclamacao;
    }

    public void setDescricaoReclamacao(String descricaoReclamacao) {
        this.descricaoReclamacao = descricaoReclamacao;
    }

    public String getTipoServico() {
        return tipoServico;
    }

    public void setTipoServico(String tipoServico) {
        this.tipoServico = tipoServico;
    }

    public String getResponsavelServico() {
        return responsavelServico;
    }

    public void setResponsavelServico(String responsavelServico) {
        this.responsavelServico = responsavelServico;
    }

    /**
     * Null, not empty, when the Pecas value was not a JSON array; returns the stored list itself,
     * not a copy.
     */
    public ArrayList<ItemOrdemServico> getPecas() {
        return pecas;
    }

    public void setPecas(ArrayList<ItemOrdemServico> pecas) {
        this.pecas = pecas;
    }

    /**
     * Builds and returns a new list with one ItemOrdemServico per element and assigns no field;
     * the caller stores the result. An empty array yields an empty list, and an element that is
     * not an object makes getJSONObject throw, which aborts the constructor.
     */
    private ArrayList<ItemOrdemServico> setItemOrdemServico(JSONArray jsonArray) throws JSONException {
        ArrayList<ItemOrdemServico> itemOrdemServico = new ArrayList<>();
        int tam = jsonArray.length();
        for (int i = 0; i < tam; i++) {
            itemOrdemServico.add(new ItemOrdemServico(jsonArray.getJSONObject(i)));
        }
        return itemOrdemServico;
    }

    public ArrayList<ItemOrdemServico> getServicos() {
        return servicos;
    }

    public void setServicos(ArrayList<ItemOrdemServico> servicos) {
        this.servicos = servicos;
    }

    public String getPorcentagemDescPecas() {
        return porcentagemDescPecas;
    }

    public void setPorcentagemDescPecas(String porcentagemDescPecas) {
        this.porcentagemDescPecas = porcentagemDescPecas;
    }

    public String getValorDescPecas() {
        return valorDescPecas;
    }

    public void setValorDescPecas(String valorDescPecas) {
        this.valorDescPecas = valorDescPecas;
    }

    public String getPorcentagemDescServ() {
        return porcentagemDescServ;
    }

    public void setPorcentagemDescServ(String porcentagemDescServ) {
        this.porcentagemDescServ = porcentagemDescServ;
    }

    public String getValorDescServ() {
        return valorDescServ;
    }

    public void setValorDescServ(String valorDescServ) {
        this.valorDescServ = valorDescServ;
    }

    /**
     * Prints all ten fields, with pecas and servicos rendered through ItemOrdemServico's own
     * toString.
     */
    @Override
    public String toString() {
        return "Reclamacao [nroReclamacao=" + nroReclamacao + ", descricaoReclamacao=" + descricaoReclamacao + ", tipoServico=" + tipoServico
                + ", responsavelServico=" + responsavelServico + ", porcentagemDescPecas=" + porcentagemDescPecas + ", valorDescPecas="
                + valorDescPecas + ", porcentagemDescServ=" + porcentagemDescServ + ", valorDescServ=" + valorDescServ + ", pecas=" + pecas
                + ", servicos=" + servicos + "]";
    }

    /**
     * Key spellings must match the payload exactly, because org.json lookups are case-sensitive.
     */
    private static class ReclamacaoKeys {
        public static final String NRO_RECLAMACAO = "NroReclamacao";
        public static final String DESCRICAO_RECLAMACAO = "DescricaoReclamacao";
        public static final String TIPO_SERVICO = "TipoServico";
        public static final String RESPONSAVEL_SERVICO = "ResponsavelServico";
        public static final String PECAS = "Pecas";
        public static final String SERVICOS = "Servicos";
        public static final String PORCENTAGEM_DESC_PECAS = "PorcentagemDescPecas";
        public static final String VALOR_DESC_PECAS = "ValorDescPecas";
        public static final String PORCENTAGEM_DESC_SERV = "PorcentagemDescServ";
        public static final String VALOR_DESC_SERV = "ValorDescServ";
    }
}
