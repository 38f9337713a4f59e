/*
 * Holds one checklist item read from JSON. The constructor takes only the description; the ticked
 * state is kept locally, starts false, and changes only through setChecked.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain checklist item: a description and whether it is ticked.
 */
public class ItemChecklist {

    private static class ItemChecklistKeys {
        private static final String DESCRICAO_ITEM_CHECKLIST = "DescricaoItemChecklist";
    }

    private String descricaoItemChecklist;
    private boolean checked;

    public ItemChecklist(JSONObject json) throws JSONException {
        // getString throws JSONException when DescricaoItemChecklist is missing.
        this.descricaoItemChecklist = json.getString(ItemChecklistKeys.DESCRICAO_ITEM_CHECKLIST);
    }

    public String getDescricaoItemChecklist() {
        return descricaoItemChecklist;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
