/*
 * Reuses the rows of ListaAvaliacaoAdapter and adds edit and remove actions for a request. The
 * actions are visible only on requests whose EstadoPedido is "P". Each tap passes that row's
 * AvaliacaoSeminovo to the listener given at construction.
 */
package br.hyundai.linx.avaliacaoSeminovo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.avaliacaoSeminovo.AvaliacaoSeminovo;

/**
 * The evaluation list of a seller: the rows of ListaAvaliacaoAdapter with edit and remove actions
 * on the seller's pending requests.
 */
public class ListaAvaliacaoVendedorAdapter extends ListaAvaliacaoAdapter {

	public interface OnManterPedidoAvaliacaoListener {
		void onEditPedidoAvaliacao(AvaliacaoSeminovo avaliacao);

		void onRemovePedidoAvaliacao(AvaliacaoSeminovo avaliacao);

		void onDoAvaliacao(int posicao);
	}

	private final OnManterPedidoAvaliacaoListener listener;

	public ListaAvaliacaoVendedorAdapter(Context context, List<AvaliacaoSeminovo> listaAvaliacoes, OnManterPedidoAvaliacaoListener listener) {
		super(context, listaAvaliacoes);
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The base class builds and fills the row, and this method only adjusts the two action
		// views.
		View view = super.getView(position, convertView, parent);
		View editar = view.findViewById(R.id.ivEditarPedido);
		View excluir = view.findViewById(R.id.ivExcluirPedido);
		// The "more results" row has no request behind it, so it is tested first and the list is
		// never read at that position.
		boolean pedido = !isMaisResultados(position) && getAvaliacoesSeminovos().get(position).getEstadoPedido().equals("P");
		// INVISIBLE keeps the space of the icons, so rows with and without actions keep the same
		// layout.
		editar.setVisibility(pedido ? View.VISIBLE : View.INVISIBLE);
		excluir.setVisibility(pedido ? View.VISIBLE : View.INVISIBLE);
		// The listeners are set again on every bind, because a recycled view still holds those of
		// the position it showed before.
		editar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onEditPedidoAvaliacao(getAvaliacoesSeminovos().get(position));
			}
		});
		excluir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRemovePedidoAvaliacao(getAvaliacoesSeminovos().get(position));
			}
		});
		return view;
	}
}
