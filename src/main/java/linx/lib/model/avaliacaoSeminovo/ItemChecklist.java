package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A checklist item of the evaluation; checado is set on the device when the user ticks it.
 */
public class ItemChecklist {

	private String codigoItemChecklist;
	private String descricaoItemCheckList;
	private boolean checado;

	public ItemChecklist(JSONObject json) throws JSONException {
		codigoItemChecklist = json.getString("CodigoItemChecklist");
		descricaoItemCheckList = json.getString("DescricaoItemChecklist");
	}

	public String getCodigoItemChecklist() {
		return codigoItemChecklist;
	}

	public String getDescricaoItemCheckList() {
		return descricaoItemCheckList;
	}

	public boolean isChecado() {
		return checado;
	}

	public void setChecado(boolean checado) {
		this.checado = checado;
	}
}
