/*
 * Lists used-car evaluations page by page, with an extra "more results" row at the end while the
 * server reports more records than are loaded. getCount adds that row by comparing the loaded list
 * with totalRegistros, and isMaisResultados tells getView which position it is. getView then shows
 * either the footer layout or the evaluation's fields in the same inflated row. New pages are
 * appended with addAvaliacoesSeminovos to the same list that was set before.
 */
package br.hyundai.linx.avaliacaoSeminovo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.avaliacaoSeminovo.AvaliacaoSeminovo;

public class ListaAvaliacaoAdapter extends BaseAdapter {
	
	private Context context;
	public LayoutInflater inflater;
	
	/**
	 * The server's total record count, which is 0 until it is set. It decides whether the footer
	 * row is counted.
	 */
	private int totalRegistros;

	List<AvaliacaoSeminovo> avaliacoesSeminovos;
	
	/**
	 * This constructor leaves the list null, so setAvaliacoesSeminovos must be called before
	 * getCount or getView runs.
	 */
	public ListaAvaliacaoAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public ListaAvaliacaoAdapter(Context context, List<AvaliacaoSeminovo> listaAvaliacoes) {
		this(context);		
		setAvaliacoesSeminovos(listaAvaliacoes);
	}

	@Override
	public int getCount() { 
		int size = avaliacoesSeminovos.size();
		// For example, with 20 loaded out of 45 the count is 21, and position 20 is the footer. An
		// empty list, or one that holds every record, has no footer.
		return size == 0 || size == totalRegistros ? size : size + 1;
	}

	@Override
	public Object getItem(int position) {
		return getAvaliacoesSeminovos().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.avaliacao_seminovo_lista_item,
					null);

			holder = new ViewHolder();

			holder.tvCodigoAvaliacaoSeminovo = (TextView) convertView.findViewById(R.id.tvCodigoAvaliacaoSeminovo);
			holder.tvSolicitante = (TextView) convertView.findViewById(R.id.tvSolicitante); 
			holder.tvPlaca = (TextView) convertView.findViewById(R.id.tvPlaca);
			holder.tvModelo = (TextView) convertView.findViewById(R.id.tv_aprovacao_proposta_modelo);
			holder.tvCor = (TextView) convertView.findViewById(R.id.tvCor);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// These two layouts are looked up on every call, outside the holder, because the same
		// recycled row may switch between footer and item.
		LinearLayout llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
		FrameLayout flMaisResultados =  (FrameLayout) convertView.findViewById(R.id.flMaisResultados);
		
		if(isMaisResultados(position)) {
			llItem.setVisibility(View.GONE);
			flMaisResultados.setVisibility(View.VISIBLE);
		} else {
			llItem.setVisibility(View.VISIBLE);
			flMaisResultados.setVisibility(View.GONE);
			
			AvaliacaoSeminovo avaliacao = avaliacoesSeminovos.get(position);
	
			holder.tvCodigoAvaliacaoSeminovo.setText(avaliacao.getCodigoAvaliacaoSeminovo());
			holder.tvSolicitante.setText(avaliacao.getSolicitante());
			holder.tvPlaca.setText(avaliacao.getPlaca());
			holder.tvModelo.setText(avaliacao.getDescricaoModelo());
			holder.tvCor.setText(avaliacao.getCorExterna());
			
			// Only the states "P" and "I" set a status text here.
			if(avaliacao.getEstadoPedido().equals("P")) {
				holder.tvStatus.setText("PENDENTE"); 
			}
			
			if(avaliacao.getEstadoPedido().equals("I")) {
				holder.tvStatus.setText("INICIADO");
			}
		}
		
		return convertView;
	}
	
	public boolean isMaisResultados(int position) {
		// Position 0 is never the footer, so an empty list with a nonzero total shows no footer
		// row. Only the position equal to the list size is the footer.
		if(position == 0 || position < avaliacoesSeminovos.size())
			return false;
		else if(position == avaliacoesSeminovos.size())
			return true;
		
		return false;
	}
	
	public int getTotalRegistros() {
		return totalRegistros;
	}

	public void setTotalRegistros(int totalRegistros) {
		this.totalRegistros = totalRegistros;
	}

	public List<AvaliacaoSeminovo> getAvaliacoesSeminovos() {
		return avaliacoesSeminovos;
	}

	public void setAvaliacoesSeminovos(List<AvaliacaoSeminovo> avaliacoes) {
		avaliacoesSeminovos = avaliacoes;
	}

	public void addAvaliacoesSeminovos(List<AvaliacaoSeminovo> avaliacoes) {
		// This appends to the list object given to setAvaliacoesSeminovos, so that list must be
		// non-null and allow adding. The caller's own list grows as well.
		avaliacoesSeminovos.addAll(avaliacoes);
	}
	
	/**
	 * Caches the six text views of an item row in the view's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	private static class ViewHolder {
		public TextView tvCodigoAvaliacaoSeminovo;
		public TextView tvSolicitante; 
		public TextView tvPlaca;
		public TextView tvModelo;
		public TextView tvCor;
		public TextView tvStatus;
	}
}
