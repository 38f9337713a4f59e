/*
 * Builds the rows of a popup list of payment forms, where each row shows the condition code, the
 * description and the number of days taken from one FormaPagamento. One row can be marked as
 * selected through setSelectedIndex and cleared again through resetSelected. getView reads that
 * index each time it draws a row, so the highlight changes only on rows drawn after the index
 * changes. A selected row gets a dark background and white text, and every other row gets a
 * transparent background and dark grey text.
 */
package br.hyundai.linx.encerramentoOs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.encerramentoOs.FormaPagamento;

public class FormaPagamentoPopupAdapter extends BaseAdapter {

	private List<FormaPagamento> formasPagamento;
	private LayoutInflater inflater;
	/**
	 * Null means no row is highlighted; the boxed Integer keeps that state apart from position 0.
	 */
	private Integer selectedIndex;
	private Activity activity;

	public FormaPagamentoPopupAdapter(Activity activity,
			List<FormaPagamento> formasPagamento) {
		this.activity = activity;
		this.formasPagamento = formasPagamento;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list asks for no views at all.
		return formasPagamento != null ? formasPagamento.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return formasPagamento.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.encerramento_popup_form_pgto_item, parent, false);
		} else {
			// A recycled row may still carry the highlight colour from its last position; the
			// branch further down sets the background again in both cases.
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		// The holder is built fresh on every call and never stored as a tag, so the three lookups
		// run for every row drawn.
		ViewHolder holder = new ViewHolder();
		holder.tvCodigo = (TextView) convertView.findViewById(R.id.tvCodFormaPgto);
		holder.tvDescricao = (TextView) convertView.findViewById(R.id.tvDescFormaPgto);
		holder.tvVencimento = (TextView) convertView.findViewById(R.id.tvDataVencimento);		
		FormaPagamento formaPagamento = formasPagamento.get(position);
		// Integer.toString turns the numeric fields into text, because TextView.setText given a
		// bare int would read it as a resource id.
		holder.tvCodigo.setText(Integer.toString(formaPagamento.getCondicao()));
		holder.tvDescricao.setText(formaPagamento.getDescricao());
		holder.tvVencimento.setText(Integer.toString(formaPagamento.getNroDias()));

		// colorido o item selecionado
		if (selectedIndex != null && selectedIndex == position) {
			convertView.setBackgroundColor(this.activity.getResources()
					.getColor(R.color.blue_dark_vw));
			// The row root must be a LinearLayout. Direct TextView children are recoloured, and
			// every child of a nested LinearLayout is cast to TextView, so those nested layouts
			// may hold only TextViews.
			LinearLayout ll = (LinearLayout) convertView;
			for (int i = 0; i < ll.getChildCount(); i++) {
				if(ll.getChildAt(i) instanceof TextView)
					((TextView) ll.getChildAt(i)).setTextColor(Color.WHITE);
				else if(ll.getChildAt(i) instanceof LinearLayout){
					LinearLayout linearLayout = (LinearLayout)ll.getChildAt(i);
					for (int j = 0; j < linearLayout.getChildCount(); j++) {
						((TextView)linearLayout.getChildAt(j)).setTextColor(Color.WHITE);
					}					
				}					
			}
		} else {
			// Restoring the default colours here stops a recycled row that was once selected from
			// keeping white text on a transparent background.
			convertView.setBackgroundColor(this.activity.getResources()
					.getColor(android.R.color.transparent));
			LinearLayout ll = (LinearLayout) convertView;
			for (int i = 0; i < ll.getChildCount(); i++) {
				if(ll.getChildAt(i) instanceof TextView)
					((TextView) ll.getChildAt(i)).setTextColor(this.activity.getResources()
							.getColor(R.color.vw_cinza_escuro));
				else if(ll.getChildAt(i) instanceof LinearLayout){
					LinearLayout linearLayout = (LinearLayout)ll.getChildAt(i);
					for (int j = 0; j < linearLayout.getChildCount(); j++) {
						((TextView)linearLayout.getChildAt(j)).setTextColor(this.activity.getResources()
								.getColor(R.color.vw_cinza_escuro));
					}					
				}
			}
		}

		return convertView;
	}

	/**
	 * Only stores the position; nothing is redrawn until getView runs again for that row.
	 */
	public void setSelectedIndex(int position) {
		this.selectedIndex = position;
	}

	public void resetSelected() {
		this.selectedIndex = null;
	}

	// ==========Components ViewHolder =================
	private static class ViewHolder {
		TextView tvCodigo;
		TextView tvDescricao;
		TextView tvVencimento;
	}
}
