/*
 * Parses one category's check-in rules from JSON. The constructor reads the category number, then
 * builds an ItemRegraCheckinItem for each element of Itens in array order.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Check-in rules of one checklist category.
 */
public class ItemRegraCheckin {

    private static class ItemRegraCheckinKeys {
        private static final String CATEGORIA = "Categoria";
        private static final String ITENS = "Itens";
    }

    private int categoria;
    private List<ItemRegraCheckinItem> itens = new ArrayList<>();

    /**
     * Categoria is required; Itens defaults to an empty list.
     */
    public ItemRegraCheckin(JSONObject json) throws JSONException {
        this.categoria = json.getInt(ItemRegraCheckinKeys.CATEGORIA);
        // optJSONArray returns null when Itens is missing or is not an array, so either case
        // leaves the list empty instead of throwing.
        JSONArray array = json.optJSONArray(ItemRegraCheckinKeys.ITENS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws on an element that is not an object, and that exception
                // aborts the whole parse.
                itens.add(new ItemRegraCheckinItem(array.getJSONObject(i)));
            }
        }
    }

    public int getCategoria() {
        return categoria;
    }

    public List<ItemRegraCheckinItem> getItens() {
        return itens;
    }
}
