package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rule for one checklist item: whether it is a wear item for this vehicle, and the problems
 * associated to it.
 */
public class ItemRegraCheckinItem {

    private static class ItemRegraCheckinItemKeys {
        private static final String CODIGO_ITEM_CHECKLIST = "CodigoItemChecklist";
        private static final String ITEM_DESGASTE = "ItemDesgaste";
        private static final String SOLICITACOES_ASSOCIADAS = "SolicitacoesAssociadas";
    }

    private int codigoItemChecklist;
    private boolean itemDesgaste;
    private List<SolicitacaoAssociada> solicitacoesAssociadas = new ArrayList<>();

    /**
     * CodigoItemChecklist is required; ItemDesgaste defaults to false and SolicitacoesAssociadas
     * to an empty list.
     */
    public ItemRegraCheckinItem(JSONObject json) throws JSONException {
        this.codigoItemChecklist = json.getInt(ItemRegraCheckinItemKeys.CODIGO_ITEM_CHECKLIST);
        this.itemDesgaste = json.optBoolean(ItemRegraCheckinItemKeys.ITEM_DESGASTE, false);
        JSONArray array = json.optJSONArray(ItemRegraCheckinItemKeys.SOLICITACOES_ASSOCIADAS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                solicitacoesAssociadas.add(new SolicitacaoAssociada(array.getJSONObject(i)));
            }
        }
    }

    public int getCodigoItemChecklist() {
        return codigoItemChecklist;
    }

    public boolean isItemDesgaste() {
        return itemDesgaste;
    }

    public List<SolicitacaoAssociada> getSolicitacoesAssociadas() {
        return solicitacoesAssociadas;
    }
}
