/*
 * Wraps a list of ItemResposta that starts as an empty ArrayList, so the getter returns null only
 * after setItemRespostaList(null).
 */
package br.hyundai.linx.oficina.PesquisaCaixa;

import java.util.ArrayList;
import java.util.List;

public class RespostaQuestao {
    private List<ItemResposta> itemRespostaList = new ArrayList<>();

    public List<ItemResposta> getItemRespostaList() {
        return itemRespostaList;
    }

    public void setItemRespostaList(List<ItemResposta> itemRespostaList) {
        this.itemRespostaList = itemRespostaList;
    }
}
