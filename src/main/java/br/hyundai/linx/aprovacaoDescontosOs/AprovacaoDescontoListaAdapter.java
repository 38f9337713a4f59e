/*
 * A ListView adapter over a list of Aprovacao that shows the service order, customer, vehicle,
 * consultant, issue date and plate in each row. Row views are reused, with their TextViews cached
 * in a ViewHolder kept in the view tag. The row at selectedIndex gets a dark background and white
 * text. Every other row is reset to a transparent background and grey text, because a recycled
 * view may still carry the selected styling. setSelectedIndex only stores the index; the adapter
 * itself never asks the list to redraw.
 */
package br.hyundai.linx.aprovacaoDescontosOs;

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

import linx.lib.model.Aprovacao;

public class AprovacaoDescontoListaAdapter extends BaseAdapter{
	
	private List<Aprovacao> itensDesconto;
	private Context context;
	/**
	 * Null until setSelectedIndex is first called, so no row is highlighted before then.
	 */
	private Integer selectedIndex;

	public AprovacaoDescontoListaAdapter(Context context, List<Aprovacao> itensDesconto) {
		this.context = context;
		this.itensDesconto = itensDesconto;
	}

	@Override
	public int getCount() {
		return itensDesconto.size();
	}

	@Override
	public Aprovacao getItem(int position) {
		return itensDesconto.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than any field of
		// Aprovacao.
		return position;
	}

	private static class ViewHolder {
		public TextView tvCodigoOs;
		public TextView tvVeiculo;
		public TextView tvCliente;
		public TextView tvSolicitante;
		public TextView tvData;
		public TextView tvPlaca;
		public boolean selecionado;
		public int ref;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Aprovacao itemDesconto = itensDesconto.get(position);

		// Inflates and caches the row's TextViews only for a new view; a recycled view reuses the
		// holder from its tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.aprovacao_desconto_lista_item, parent, false);
			holder = new ViewHolder();
			holder.tvCodigoOs = (TextView) convertView.findViewById(R.id.tv_aprovacao_desconto_lista_os);
			holder.tvCliente = (TextView) convertView.findViewById(R.id.tv_aprovacao_desconto_lista_cliente);
			holder.tvVeiculo = (TextView) convertView.findViewById(R.id.tv_aprovacao_desconto_lista_veiculo);
			holder.tvSolicitante = (TextView) convertView.findViewById(R.id.tv_aprovacao_desconto_lista_solicitante);
			holder.tvData = (TextView) convertView.findViewById(R.id.tv_aprovacao_desconto_lista_data);
			holder.tvPlaca = (TextView) convertView.findViewById(R.id.tv_aprovacao_desconto_lista_placa);
			convertView.setTag(holder);
		}else{

			holder = (ViewHolder) convertView.getTag();
		}

		// The Integer is unboxed for the comparison. Only the direct children of the row are
		// walked: TextView children are recoloured, and every child of a nested LinearLayout is
		// cast to TextView, so nested layouts must hold only TextViews.
		if( selectedIndex != null && selectedIndex == position ){ 
			convertView.setBackgroundColor(context.getResources().getColor(R.color.blue_dark_vw));

			LinearLayout ll = (LinearLayout) convertView;

			int qTextViews = ll.getChildCount();

			for ( int i = 0; i < qTextViews; i++) {
				if( ll.getChildAt(i) instanceof TextView ){
					((TextView) ll.getChildAt(i)).setTextColor(Color.WHITE);
				}else if( ll.getChildAt(i) instanceof LinearLayout ){
					LinearLayout ll2 = (LinearLayout) ll.getChildAt(i);
					for ( int j = 0; j < ll2.getChildCount(); j++ ){
						((TextView) ll2.getChildAt(j)).setTextColor(Color.WHITE);
					}
				}

			}
			
		}else{

			// The unselected branch undoes the highlight in the same way, covering views recycled
			// from the selected row.
			convertView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

			LinearLayout ll = (LinearLayout) convertView;

			int qTextViews = ll.getChildCount();

			for ( int i = 0; i < qTextViews; i++) {
				if( ll.getChildAt(i) instanceof TextView ){
					((TextView)ll.getChildAt(i)).setTextColor(context.getResources().getColor(R.color.vw_cinza_escuro));
				}else if( ll.getChildAt(i) instanceof LinearLayout ){
					LinearLayout ll2 = ((LinearLayout)ll.getChildAt(i));
					for ( int j = 0; j < ll2.getChildCount(); j++ ){
						((TextView) ll2.getChildAt(j)).setTextColor(context.getResources().getColor(R.color.vw_cinza_escuro));
					}
				}
			}
			
		}
		
		holder.tvCodigoOs.setText(itemDesconto.getCodigoOs());
		holder.tvCliente.setText(itemDesconto.getNomeCliente());
		holder.tvVeiculo.setText(itemDesconto.getVeiculo());
		holder.tvSolicitante.setText(itemDesconto.getNomeConsultor());
		holder.tvData.setText(itemDesconto.getDataEmissaoOS());
		holder.tvPlaca.setText(itemDesconto.getPlaca());

		return convertView;
	}
	
	/**
	 * The caller must trigger a redraw, for example with notifyDataSetChanged, for the new
	 * highlight to appear.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
	
}
