/*
 * Shows each checklist item as a CheckBox and writes each tick or untick back to that item's
 * checado flag. The codes in arrayItens tick matching items automatically. posicoesPreset makes
 * that happen only the first time each position is drawn, so a box the user later unticks is not
 * ticked again when it scrolls back. Replacing the codes through setArrayItens clears that record,
 * so the new codes take effect.
 */
package br.hyundai.linx.avaliacaoSeminovo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import linx.lib.model.avaliacaoSeminovo.ItemChecklist;

public class ItensChecklistAdapter extends BaseAdapter{
	private ArrayList<ItemChecklist> arrayItensCheckList = new ArrayList<ItemChecklist>();
	private Context context;
	private List<String> arrayItens;
	/**
	 * Positions already ticked from arrayItens. A Set's add returns false for a repeat, which is
	 * the check that limits the preset to once per position.
	 */
	private Set<Integer> posicoesPreset = new HashSet<Integer>();
	
	public ItensChecklistAdapter(Context context, ArrayList<ItemChecklist> arrayItensCheckList, ArrayList<String> arrayItens){
		this.arrayItensCheckList = arrayItensCheckList;
		this.context = context;
		this.arrayItens = arrayItens;
	}
	
	public List<String> getArrayItens() {
		return arrayItens;
	}
	public void setArrayItens(List<String> arrayItens) { 
		this.arrayItens = arrayItens;
		this.posicoesPreset.clear();
	}

	@Override
	public int getCount() {
		return arrayItensCheckList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return arrayItensCheckList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override 
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new CheckBox is made on every call and convertView is ignored, so all state comes from
		// the model and posicoesPreset.
		CheckBox cbItemChecklist = new CheckBox(this.context);
		cbItemChecklist.setText(this.arrayItensCheckList.get(position).getDescricaoItemCheckList());
		
		// This runs before the listener is attached, so it only reflects the model and does not
		// write back to it.
		if(this.arrayItensCheckList.get(position).isChecado())
			cbItemChecklist.setChecked(true);
		else
			cbItemChecklist.setChecked(false);
		
		cbItemChecklist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
				// The item at this position is updated from the box's current state, which keeps
				// the list's checado flags matching what is on screen.
				if(cbItemChecklist.isChecked()){
					arrayItensCheckList.get(position).setChecado(true);
				}else{
					arrayItensCheckList.get(position).setChecado(false);
					cbItemChecklist.setTextColor(Color.BLACK);
				} 
			}
		});
		
		// This loop runs after the listener is attached. When a code matches an entry in
		// arrayItens, the box is ticked once per position and the model's checado flag is also set to true.
		for(int i = 0; i<arrayItens.size(); i++){
			if(arrayItens.get(i).equals(this.arrayItensCheckList.get(position).getCodigoItemChecklist())
					&& posicoesPreset.add(position))
				cbItemChecklist.setChecked(true);
		}
		return cbItemChecklist;
	}
}
