package br.hyundai.linx.oficina.PesquisaCaixa;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One choice of a question: its code, text and grade. The grade is null when the choice carries
 * none (absent or JSON null); the choices of key questions must carry one.
 */
public class Escolha {

    private int codigo;
    private String descricao;
    private Integer nota;

    public Escolha(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(EscolhaKeys.CODIGO))
            this.codigo = jsonObject.getInt(EscolhaKeys.CODIGO);
        if (jsonObject.has(EscolhaKeys.DESCRICAO))
            this.descricao = jsonObject.getString(EscolhaKeys.DESCRICAO);
        if (jsonObject.has(EscolhaKeys.NOTA) && !jsonObject.isNull(EscolhaKeys.NOTA))
            this.nota = jsonObject.getInt(EscolhaKeys.NOTA);
    }

    public int getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public Integer getNota() {
        return nota;
    }

    private static class EscolhaKeys {
        private static final String CODIGO = "Codigo";
        private static final String DESCRICAO = "Descricao";
        private static final String NOTA = "Nota";
    }
}
