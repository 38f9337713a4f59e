/*
 * Binds each ItemAvaliacao to an avaliacao_seminovo_grid_item cell, showing its part, price and
 * note. Both the list and the inflater can be supplied after construction.
 */
package br.hyundai.linx.avaliacaoSeminovo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.ArrayList;

import linx.lib.model.avaliacaoSeminovo.ItemAvaliacao;

/**
 * The repairs of the evaluation in the summary tab's grid: part, price and note of each.
 */
public class AvaliacaoSeminovoGridAdapter extends BaseAdapter {

	private final Activity activity;
	private LayoutInflater inflater;
	/**
	 * Starts empty, so the grid shows nothing until setArrayAvaliacaoItem is called.
	 */
	private ArrayList<ItemAvaliacao> arrayAvaliacaoItem = new ArrayList<ItemAvaliacao>();

	public AvaliacaoSeminovoGridAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setLayoutInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * Replaces the list reference without redrawing; the grid changes once notifyDataSetChanged is
	 * called.
	 */
	public void setArrayAvaliacaoItem(ArrayList<ItemAvaliacao> arrayAvaliacaoItem) {
		this.arrayAvaliacaoItem = arrayAvaliacaoItem;
	}

	@Override
	public int getCount() {
		return arrayAvaliacaoItem.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayAvaliacaoItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The activity's inflater is used when setLayoutInflater was never called.
			convertView = (inflater != null ? inflater : activity.getLayoutInflater()).inflate(R.layout.avaliacao_seminovo_grid_item, parent, false);
		}
		ItemAvaliacao item = arrayAvaliacaoItem.get(position);
		((TextView) convertView.findViewById(R.id.tvLocal)).setText(item.getLocal());
		((TextView) convertView.findViewById(R.id.tvPreco)).setText(item.getPreco());
		((TextView) convertView.findViewById(R.id.tvObservacao)).setText(item.getObservacao());
		return convertView;
	}
}
