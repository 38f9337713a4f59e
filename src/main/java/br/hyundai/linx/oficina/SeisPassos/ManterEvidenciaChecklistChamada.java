/*
 * Builds the request body for saving one evidence file of a checklist item, made of the branch,
 * OrdemServico, Passo, the item number, the file content, its name and an observation. toJson
 * writes each value under the keys in the inner key class.
 */
package br.hyundai.linx.oficina.SeisPassos;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class ManterEvidenciaChecklistChamada {
    private Filial filial;
    private int ordemServico;
    private int passo;
    private int itemCheckList;
    private String arquivo;
    private String nomeArquivo;
    private String observacao;

    public int getItemCheckList() {
        return itemCheckList;
    }

    public void setItemCheckList(int itemCheckList) {
        this.itemCheckList = itemCheckList;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getNomeArquivo() {
        return nomeArquivo;
    }

    public void setNomeArquivo(String nomeArquivo) {
        this.nomeArquivo = nomeArquivo;
    }

    public String getArquivo() {
        return arquivo;
    }

    public void setArquivo(String arquivo) {
        this.arquivo = arquivo;
    }

    public Filial getFilial() {
        return filial;
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public int getOrdemServico() {
        return ordemServico;
    }

    public void setOrdemServico(int ordemServico) {
        this.ordemServico = ordemServico;
    }


    public int getPasso() {
        return passo;
    }

    public void setPasso(int passo) {
        this.passo = passo;
    }

    /**
     * filial must be non-null, or toJsonObject throws NullPointerException. org.json drops keys
     * whose value is null, so a null arquivo, nomeArquivo or observacao is left out of the object
     * rather than sent as null.
     */
    public  JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(ManterEvidenciaChecklistChamadaKeys.FILIAL, this.filial.toJsonObject());
        jsonObject.put(ManterEvidenciaChecklistChamadaKeys.ORDEM_SERVICO, this.ordemServico);
        jsonObject.put(ManterEvidenciaChecklistChamadaKeys.PASSO, this.passo);
        jsonObject.put(ManterEvidenciaChecklistChamadaKeys.ITEM_CHECKLIST, this.itemCheckList);
        jsonObject.put(ManterEvidenciaChecklistChamadaKeys.ARQUIVO, this.arquivo);
        jsonObject.put(ManterEvidenciaChecklistChamadaKeys.NOME_ARQUIVO, this.nomeArquivo);
        jsonObject.put(ManterEvidenciaChecklistChamadaKeys.OBSERVACAO, this.observacao);
        return jsonObject;
    }

    @Override
    public String toString() {
        // Includes only filial, passo and ordemServico, so the file content and the other fields
        // never appear in this text.
        return "ManterEvidencia [filial=" + this.filial + ", passo=" + this.passo + ", ordemServico=" + this.ordemServico + "]";
    }

    /**
     * ItemCheckList uses a capital L in the middle, and the server keys must match it exactly.
     */
    public class ManterEvidenciaChecklistChamadaKeys {
        public static final String FILIAL = "Filial";
        public static final String ORDEM_SERVICO = "OrdemServico";
        public static final String PASSO = "Passo";
        public static final String ITEM_CHECKLIST = "ItemCheckList";
        public static final String ARQUIVO = "Arquivo";
        public static final String NOME_ARQUIVO = "NomeArquivo";
        public static final String OBSERVACAO = "Observacao";
    }
}
