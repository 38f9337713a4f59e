/*
 * Shows each ItemChecklist as a CheckBox row and writes taps back to the item's checked flag. Rows
 * are reused through a ViewHolder tag, and each getView call resets text, checked state and click
 * listener from the item at that position.
 */
package br.hyundai.linx.checkin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

import linx.lib.model.checkin.ItemChecklist;

public class ChecklistAdapter extends BaseAdapter {

	private Context context;
	private List<ItemChecklist> itensChecklist;

	public ChecklistAdapter(Context context, List<ItemChecklist> list) {
		this.context = context;
		this.itensChecklist = list;
	}

	@Override
	public int getCount() {
		return this.itensChecklist.size();
	}

	@Override
	public Object getItem(int position) {
		return this.itensChecklist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is stable only while the list order stays the same.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		
		ViewHolder holder;

		if (view == null) {
			CheckBox cbNovoItemChecklist;
			cbNovoItemChecklist = new CheckBox(this.context);
			
			view = cbNovoItemChecklist;
			
			holder = new ViewHolder();
			holder.cbItemChecklist = cbNovoItemChecklist;
			
			view.setTag(holder);
			
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		final ItemChecklist itemChecklist = this.itensChecklist.get(position);
		
		holder.cbItemChecklist.setText(itemChecklist.getDescricaoItemChecklist());
		// Set from the model on every bind, so a reused row never shows the previous item's state.
		holder.cbItemChecklist.setChecked(itemChecklist.isChecked());
		// The listener is replaced on each bind, so a tap toggles the item now shown; the CheckBox
		// flips its own check mark, and this keeps the model in step.
		holder.cbItemChecklist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemChecklist.isChecked()) {
					itemChecklist.setChecked(false);
				} else {
					itemChecklist.setChecked(true);
				}
			}
		});
		
		return view;
	}

	private class ViewHolder {
		
		public CheckBox cbItemChecklist;

	}
	
}
