/*
 * Holds a list of SolicitacoesFichaGerenciamento. The constructor leaves the list null, so it is
 * filled only through one of the setList overloads.
 */
package br.hyundai.linx.oficina.FichaGerenciamento;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolicitacoesFichaResposta {

    private List<SolicitacoesFichaGerenciamento>  list;

    public SolicitacoesFichaResposta (JSONObject object) {}

    public List<SolicitacoesFichaGerenciamento> getList() {
        return list;
    }

    public void setList(List<SolicitacoesFichaGerenciamento> list) {
        this.list = list;
    }

    /**
     * Parses each array element into a SolicitacoesFichaGerenciamento and replaces any earlier
     * list. A non-object element throws JSONException.
     */
    public void setList(JSONArray array) throws JSONException {
        this.list = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            list.add(new SolicitacoesFichaGerenciamento(array.getJSONObject(i)));
        }

    }

}
