/*
 * Lists sales consultants, each row showing a status icon, a name and an attendance total, and
 * paints one row grey. Callers set that row through setSelectedItemPosition, and getView compares
 * each row's position with it. The starting value, -1, matches no row. Recycled rows are reset to
 * transparent before this check so an old highlight does not carry over to another position.
 */
package br.hyundai.linx.fichaAtendimento;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.ArrayList;

import linx.lib.model.fichaAtendimento.ConsultorVenda;

public class ListaConsultoresAdapter extends BaseAdapter{
	
	public LayoutInflater inflater;
	ArrayList<ConsultorVenda> consultoresVenda;
	/**
	 * Row to paint grey; it stays -1 until set, which matches no row.
	 */
	int selectedItemPosition;
	
	public ListaConsultoresAdapter(Context context, ArrayList<ConsultorVenda> consultoresVenda){
		this.consultoresVenda = consultoresVenda;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedItemPosition = -1;
	}
	public int getSelectedItemPosition() {
		return selectedItemPosition;
	}
	public void setSelectedItemPosition(int selectedItemPosition) {
		this.selectedItemPosition = selectedItemPosition;
	}
	
	@Override
	public int getCount() {
		return consultoresVenda.size();
	}

	@Override
	public Object getItem(int position) {
		return consultoresVenda.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View itemView = null;
		
		// A freshly inflated row keeps its layout's own background; only a recycled row is cleared
		// to transparent.
		if(convertView == null){
			itemView = inflater.inflate(R.layout.ficha_atendimento_item_lista_consultores, null);	
		}else{
			itemView = convertView;
			itemView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		if(position == this.selectedItemPosition){
			itemView.setBackgroundColor(Color.rgb(204, 204, 204));
		}
		ImageView imageViewStatus = (ImageView) itemView.findViewById(R.id.ivStatusConsultorVenda);
		TextView TVnomeConsultorVenda = (TextView) itemView.findViewById(R.id.tvNomeConsultorVenda);
		TextView TVtotalAtendimentos = (TextView) itemView.findViewById(R.id.tvTotalAtendimentos);
		
		ConsultorVenda consultorVenda = consultoresVenda.get(position);
		
		// Status "1", "2" and "3" select the online, busy and invisible icons. Any other value
		// leaves the image as it was, so a recycled row keeps its previous icon.
		if(consultorVenda.getStatus().equals("1")){
			imageViewStatus.setImageResource(android.R.drawable.presence_online);
		}else if(consultorVenda.getStatus().equals("2")){
			imageViewStatus.setImageResource(android.R.drawable.presence_busy);
		}else if(consultorVenda.getStatus().equals("3")){ 
			imageViewStatus.setImageResource(android.R.drawable.presence_invisible);
		}
		
		TVnomeConsultorVenda.setText(consultorVenda.getNomeConsultorVenda());
		TVtotalAtendimentos.setText(String.valueOf(consultorVenda.getTotalAtendimentos()));
		
		return itemView;
	}
}
