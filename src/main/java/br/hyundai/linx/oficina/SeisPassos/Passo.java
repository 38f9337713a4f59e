/*
 * Models one checklist step: its number, its description and its list of ItensChecklist. It
 * converts both ways with JSON using the same three keys, Passo, ItensCheckList and Descricao, so
 * toJson output can be read back by the JSON constructor.
 */
package br.hyundai.linx.oficina.SeisPassos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Passo {
	
	private static class PassoKeys {
		private static final String PASSO = "Passo";
		private static final String ITENS_CHECKLIST = "ItensCheckList";
		private static final String DESCRICAO = "Descricao";
	}
	
	private int passo;
	private List<ItensChecklist> itensChecklist;
	private String descricao;
	
	/**
	 * Leaves the item list null, so a setItensChecklist overload must run before toJson.
	 */
	public Passo() {}
	
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public int getPasso() {
		return passo;
	}

	public void setPasso(int passo) {
		this.passo = passo;
	}

	public List<ItensChecklist> getItensChecklist() {
		return itensChecklist;
	}
	
	public void setItensChecklist(
			List<ItensChecklist> itensChecklist) {
		this.itensChecklist = itensChecklist;
	}
	
	/**
	 * Replaces any current list with a new ArrayList built from the array in order, one
	 * ItensChecklist per element. An empty array gives an empty list, and an element that is not
	 * an object makes getJSONObject throw.
	 */
	public void setItensChecklist(
            JSONArray jsonArrayItensChecklist) throws JSONException {
		
		this.itensChecklist = new ArrayList<>();
		
		for (int i = 0, j = jsonArrayItensChecklist.length(); i < j; i++) {
			this.itensChecklist.add(new ItensChecklist(jsonArrayItensChecklist.getJSONObject(i)));
		}
	}
    
    /**
     * itensChecklist must be non-null because it is iterated; an empty list yields an empty
     * ItensCheckList array.
     */
    public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		
		for(ItensChecklist itemChecklist : itensChecklist) {
			jsonArray.put(itemChecklist.toJson());
		}
				
		json.put(PassoKeys.PASSO, passo);
		json.put(PassoKeys.ITENS_CHECKLIST, jsonArray);
		json.put(PassoKeys.DESCRICAO, descricao);
		
		return json;
	}
    
    /**
     * Checks the keys in the order Passo, ItensCheckList, Descricao and throws JSONException
     * naming the first one absent. A partly filled object is therefore never returned.
     */
    public Passo(JSONObject json) throws Exception{

        if (!json.has(PassoKeys.PASSO))
            throw new JSONException("Missing key: \"" + PassoKeys.PASSO + "\".");

        this.setPasso(json.getInt(PassoKeys.PASSO));

        if (!json.has(PassoKeys.ITENS_CHECKLIST))
            throw new JSONException("Missing key: \"" + PassoKeys.ITENS_CHECKLIST + "\".");

        this.setItensChecklist(json.getJSONArray(PassoKeys.ITENS_CHECKLIST));

        if (!json.has(PassoKeys.DESCRICAO))
            throw new JSONException("Missing key: \"" + PassoKeys.DESCRICAO + "\".");

        this.setDescricao(json.getString(PassoKeys.DESCRICAO));
    }
    
	@Override
	public String toString() {
		return "Passo [Passo=" + passo + ", ItensCheckList=" + itensChecklist
				+ ", Descricao=" + descricao + "]";
	}
	
}
