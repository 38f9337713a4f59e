package br.hyundai.linx.oficina.PesquisaCaixa;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of the survey: its code, text, 1-based position (ordem), type ("U" single choice,
 * "M" multiple choice, "D" free text), whether it is a key question ("S"), whose lowest chosen
 * grade becomes the survey grade, and its choices (a free-text question carries one choice, whose
 * code goes with the typed text).
 */
public class Questao {

    private int codigo;
    private String descricao;
    private int ordem;
    private String tipo;
    private String chave;
    private List<Escolha> escolhaList = new ArrayList<>();

    /**
     * A missing key leaves its field at the default (0, null, or an empty list of choices). A
     * present value of the wrong JSON type throws JSONException.
     */
    public Questao(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(QuestaoKeys.CODIGO))
            this.codigo = jsonObject.getInt(QuestaoKeys.CODIGO);
        if (jsonObject.has(QuestaoKeys.DESCRICAO))
            this.descricao = jsonObject.getString(QuestaoKeys.DESCRICAO);
        if (jsonObject.has(QuestaoKeys.ORDEM))
            this.ordem = jsonObject.getInt(QuestaoKeys.ORDEM);
        if (jsonObject.has(QuestaoKeys.TIPO))
            this.tipo = jsonObject.getString(QuestaoKeys.TIPO);
        if (jsonObject.has(QuestaoKeys.CHAVE))
            this.chave = jsonObject.getString(QuestaoKeys.CHAVE);
        if (jsonObject.has(QuestaoKeys.ESCOLHAS)) {
            JSONArray escolhas = jsonObject.getJSONArray(QuestaoKeys.ESCOLHAS);
            for (int i = 0, size = escolhas.length(); i < size; i++) {
                this.escolhaList.add(new Escolha(escolhas.getJSONObject(i)));
            }
        }
    }

    public int getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public int getOrdem() {
        return ordem;
    }

    public String getTipo() {
        return tipo;
    }

    public String getChave() {
        return chave;
    }

    public List<Escolha> getEscolhaList() {
        return escolhaList;
    }

    /**
     * Key names must match the server's JSON exactly, including case.
     */
    private static class QuestaoKeys {
        private static final String CODIGO = "Codigo";
        private static final String DESCRICAO = "Descricao";
        private static final String ORDEM = "Ordem";
        private static final String TIPO = "Tipo";
        private static final String CHAVE = "Chave";
        private static final String ESCOLHAS = "Escolhas";
    }
}
