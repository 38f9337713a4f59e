/*
 * Supplies LeadModelo entries to a spinner by building a new black TextView with each entry's
 * descricao, both for the closed selection and for the drop-down rows. The two views differ only
 * in the text size, which comes from LeadDigitalActivity constants.
 */
package br.hyundai.linx.fichaAtendimento;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import linx.lib.model.fichaAtendimento.LeadModelo;

public class LeadModeloSpinnerAdapter extends ArrayAdapter<LeadModelo>{
	
	/**
	 * Count, items and labels are all read from this list instead of from ArrayAdapter's own
	 * storage.
	 */
	private List<LeadModelo> modelos;
	private Context context;
	
	public LeadModeloSpinnerAdapter(Context context, int textViewResourceId, List<LeadModelo> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.modelos = objects;
	}
	
	@Override
	public int getCount() { 
		return modelos.size();
	} 
	
	@Override
	public LeadModelo getItem(int position) {
		return modelos.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes whenever the list order changes.
		return position;
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call creates a new TextView.
		TextView label = new TextView(context);
		label.setTextColor(Color.BLACK);
		label.setTextSize(LeadDigitalActivity.TAMANHO_TEXTO_SPINNER_ITEM_SELECIONADO.floatValue());
		label.setText(modelos.get(position).getDescricao());
		return label;
	} 
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView label = new TextView(context);
		label.setText(modelos.get(position).getDescricao());
		label.setTextColor(Color.BLACK);
		label.setTextSize(LeadDigitalActivity.TAMANHO_TEXTO_SPINNER_ITENS_DROP_DOWN.floatValue());
		return label;
	}
}
