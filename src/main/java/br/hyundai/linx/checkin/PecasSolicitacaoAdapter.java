/*
 * Binds a list of ItemSolicitacao objects to list rows that show the part code, description, unit
 * price, and either the quantity or a red out-of-stock label, plus an add button. getView reuses
 * row views through a ViewHolder kept as the view's tag, and rebinds every field on each call. A
 * click on the add button hides the keyboard and then hands that row's item to the
 * OnItemChangePecasListener given to the constructor. The list is held by reference, so changes
 * made to it or through setItens appear only when the rows are bound again.
 */
package br.hyundai.linx.checkin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.checkin.ItemSolicitacao;
import linx.lib.util.KeyboardUtils;

public class PecasSolicitacaoAdapter extends BaseAdapter {

	/** Id da lista de itens selecionados */
	public static final int LIST_ITEM_SELECTED = 2;
	
	/** Id da lista de resultados da busca */
	public static final int LIST_SEARCH_RESULT = 1;

	/** Interface de ouvinte de eventos do Adapter */
	private OnItemChangePecasListener listener;
	/** Inflater de Adapter. */
	private LayoutInflater inflater;

	/** Lista de itens apresentados no adapter */
	private List<ItemSolicitacao> itens;

	/** Activity(Contexto da activiy) */
	private Activity activity;

	/**
	 * Construtor classe.
	 * 
	 * @param activity
	 *            Contexto da activity.
	 * @param itens
	 *            Lista de Objetos.
	 */
	public PecasSolicitacaoAdapter(Activity activity, List<ItemSolicitacao> itens, OnItemChangePecasListener listener) {
		this.activity = activity;
		// The inflater comes from the activity's system service; setInflater can replace it, and
		// getView inflates with whichever one is set when a new row is needed.
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itens = itens;
		this.listener = listener;
	}

	/**
	 * @return the inflater
	 */
	public LayoutInflater getInflater() {
		return inflater;
	}

	/**
	 * @param inflater
	 *            the inflater to set
	 */
	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * @return the itens
	 */
	public List<ItemSolicitacao> getItens() {
		return itens;
	}

	/**
	 * @param itens
	 *            the itens to set
	 */
	public void setItens(List<ItemSolicitacao> itens) {
		this.itens = itens;
	}

	@Override
	public int getCount() {
		return itens.size();
	}

	@Override
	public Object getItem(int position) {
		return itens.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no row is being recycled, so one is inflated and its views are
		// cached in a holder. Otherwise the cached holder is reused, and the row still carries the
		// previous item's values until they are overwritten below.
		if (convertView == null) {
			// Inicializando o FlatView
			convertView = inflater.inflate(R.layout.checkin_solicitacao_peca_child, null);
			holder = new ViewHolder();

			holder.tvCodigo = (TextView) convertView.findViewById(R.id.tvCodigoSolicitacaoItemCheckin);
			holder.tvDescricao = (TextView) convertView.findViewById(R.id.tvDescricaoSolicitacaoItemCheckin);
			holder.tvSemEstoque = (TextView) convertView.findViewById(R.id.tvSemEstoque);
			holder.tvValorUnitario = (TextView) convertView.findViewById(R.id.tvValorUnitarioSolicitacaoItemCheckin);
			holder.ibAction = (ImageButton) convertView.findViewById(R.id.ibActionItemSolicitacaoCheckin);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ItemSolicitacao itemSolicitacao = itens.get(position);

		// The icon is set again on each bind, because a recycled row may carry whatever was set on
		// it before.
		holder.ibAction.setImageResource(R.drawable.content_new);

		holder.tvCodigo.setText(itemSolicitacao.getCodigoPecaPublico());

		holder.tvDescricao.setText(itemSolicitacao.getDescricaoItem());

		holder.tvValorUnitario.setText("R$ " + itemSolicitacao.getValorUnitario());
		
		// The quantity is a string, so a null value throws NullPointerException and non-numeric
		// text throws NumberFormatException. For example, both "0" and "0.00" parse to 0.0, which
		// hides the button and shows the out-of-stock text.
		if (Double.parseDouble(itemSolicitacao.getQuantidadeItem()) == 0) {
			holder.ibAction.setVisibility(View.INVISIBLE);
			
			holder.tvSemEstoque.setText("Sem estoque");
			holder.tvSemEstoque.setTextColor(Color.RED);
		} else {
			// The label shows the original quantity, not the value tested above, with the "Qte.:"
			// prefix made bold by Html.fromHtml.
			String content = new String("<b>Qte.:</b> " + itemSolicitacao.getQuantidadeItemOriginal());
			holder.tvSemEstoque.setText(Html.fromHtml(content));
			holder.tvSemEstoque.setTextColor(Color.DKGRAY);
			holder.ibAction.setVisibility(View.VISIBLE);
		}

		// A new listener is attached on each bind and replaces the one on a recycled row, so a
		// click always adds the item captured for this position.
		holder.ibAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(activity);

				// With a null listener, the click only hides the keyboard.
				if (listener != null) {
					listener.onAddItem(itemSolicitacao);
				}
			}
		});

		return convertView;
	}

	/**
	 * Ouvinte de eventos dos itens do adapter.
	 */
	public interface OnItemChangePecasListener {
		/**
		 * Only onAddItem is called by this adapter; the other two callbacks are not invoked here.
		 */
		public void onAddItem(ItemSolicitacao item);

		public void onRemoveItem(ItemSolicitacao item);
		
		public void onQuantidadeClick(ItemSolicitacao item);
	}
	
	/**
	 * Inner Classe que referencia as views.
	 */
	private static class ViewHolder {
		public TextView tvDescricao;

		public TextView tvCodigo;
		
		public TextView tvSemEstoque;
		
		public TextView tvValorUnitario;

		public ImageButton ibAction;

		public int ref;

	}
}
