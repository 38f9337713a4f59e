/*
 * Parses a checklist response. The nested "Resposta" object goes to the RespostaServico superclass
 * and the top-level Descricao is stored here. The constructor does not fill the item list, so
 * getItensChecklist returns null until a setItensChecklist overload is called.
 */
package br.hyundai.linx.oficina.SeisPassos;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItensChecklistResposta extends RespostaServico {


    private String descricao;
    private List<ItensChecklist> itensChecklist;


    public ItensChecklistResposta(JSONObject jsonObject) throws JSONException {
        // Java requires the super call to come first. getJSONObject throws JSONException when
        // "Resposta" is absent or not an object, before Descricao is checked.
        super(jsonObject.getJSONObject("Resposta"));

        String expectedKey;

        expectedKey = itensCheckinRespostaKeys.DESCRICAO;
        if (!jsonObject.has(expectedKey)) {
            throw new JSONException("Missing key: \"" + expectedKey + "\".");
        }
        this.setDescricao(jsonObject.getString(expectedKey));
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public List<ItensChecklist> getItensChecklist() {
        return itensChecklist;
    }

    /**
     * Accepts only an ArrayList, although the field and the getter use List.
     */
    public void setItensChecklist(ArrayList<ItensChecklist> itensChecklist) {
        this.itensChecklist = itensChecklist;
    }

    /**
     * Each element is parsed by the ItensChecklist JSON constructor, so every element must carry
     * all seven checklist keys, or parsing throws partway through the list.
     */
    public void setItensChecklist(JSONArray jsonArray) throws JSONException {
        this.itensChecklist = new ArrayList<>();
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            this.itensChecklist.add(new ItensChecklist(jsonArray.getJSONObject(i)));
        }
    }

    @Override
    public String toString() {
        return "ItensChecklistResposta [itensChecklist=" + this.itensChecklist + "]";
    }

    private static class itensCheckinRespostaKeys {
        private static final String DESCRICAO = "Descricao";
    }
}
