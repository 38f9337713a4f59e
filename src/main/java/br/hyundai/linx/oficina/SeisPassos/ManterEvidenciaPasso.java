/*
 * Builds the request body that saves a whole step, made of the branch, OrdemServico, the Passo
 * object and its checklist items. toJson nests Filial and Passo through their own serializers and
 * turns the item list into a JSON array.
 */
package br.hyundai.linx.oficina.SeisPassos;

import java.util.List;

import linx.lib.model.Filial;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManterEvidenciaPasso {
    private Passo passo;
    private int ordemServico;
    private Filial filial;
    private List<ItensChecklist> itensChecklist;

    public Passo getPasso() {
        return passo;
    }

    public void setPasso(Passo passo) {
        this.passo = passo;
    }

    public int getOrdemServico() {
        return ordemServico;
    }

    public void setOrdemServico(int ordemServico) {
        this.ordemServico = ordemServico;
    }

    public Filial getFilial() {
        return filial;
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public List<ItensChecklist> getItensChecklist() {
        return itensChecklist;
    }

    public void setItensChecklist(List<ItensChecklist> itensChecklist) {
        this.itensChecklist = itensChecklist;
    }

    /**
     * filial and passo must both be non-null, because their serializers are called on them
     * directly. Each item's toJson also needs that item's evidence list to be non-null.
     */
    public  JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(ManterPassoKeys.FILIAL, this.filial.toJsonObject());
        jsonObject.put(ManterPassoKeys.ORDEM_SERVICO, this.ordemServico);
        jsonObject.put(ManterPassoKeys.PASSO, this.passo.toJson());
        // Each item is serialized with its own toJson into a JSON array.
        JSONArray itens = null;
        // A null list leaves itens null, while an empty list produces an empty array.
        if (this.itensChecklist != null) {
            itens = new JSONArray();
            for (ItensChecklist item : this.itensChecklist) {
                itens.put(item.toJson());
            }
        }
        // The cast selects put(String, Object). When itens is null, org.json removes the key, so
        // ItensCheckList is absent rather than set to null.
        jsonObject.put(ManterPassoKeys.ITENS_CHECKLIST, (Object) itens);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "ManterPassoChamada [Filial=" + this.filial + ", OrdemServico=" + this.ordemServico + ", Passo=" + this.passo + "]";
    }

    private static class ManterPassoKeys {
        private static final String FILIAL = "Filial";
        private static final String ORDEM_SERVICO = "OrdemServico";
        private static final String PASSO = "Passo";
        private static final String ITENS_CHECKLIST = "ItensCheckList";
    }
}
