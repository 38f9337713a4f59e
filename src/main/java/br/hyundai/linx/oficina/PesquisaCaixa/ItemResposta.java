/*
 * Carries one answer item (questao, escolha and descricao), which is filled through setters and
 * turned into a JSON object by toJson. Nothing here reads an item back from JSON.
 */
package br.hyundai.linx.oficina.PesquisaCaixa;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemResposta {
    private int questao;
    private int escolha;
    private String descricao;

    public ItemResposta(){
        super();
    }

    /**
     * Builds a new object on each call. In org.json, putting a null value removes the key, so an
     * item whose descricao was never set serialises with only "Questao" and "Escolha".
     */
    public JSONObject toJson() throws JSONException {
        JSONObject itemRespostaJO = new JSONObject();

        itemRespostaJO.put(ItemRespostaKeys.QUESTAO, this.questao);
        itemRespostaJO.put(ItemRespostaKeys.ESCOLHA, this.escolha);
        itemRespostaJO.put(ItemRespostaKeys.DESCRICAO, this.descricao);

        return itemRespostaJO;
    }

    /**
     * Getters e Setters
     */

    public int getQuestao() {
        return questao;
    }

    public void setQuestao(int questao) {
        this.questao = questao;
    }

    public int getEscolha() {
        return escolha;
    }

    public void setEscolha(int escolha) {
        this.escolha = escolha;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Classe auxiliar para paradigma de código
     */

    private static class ItemRespostaKeys {

        /**
         * Used only by toJson. MantemResposta.toJson places each item's object, built with these
         * keys, in its "ItemRespostas" array.
         */
        private static final String QUESTAO = "Questao";
        private static final String ESCOLHA = "Escolha";
        private static final String DESCRICAO = "Descricao";

    }
}
