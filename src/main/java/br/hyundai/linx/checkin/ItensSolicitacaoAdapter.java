/*
 * A list adapter that shows ItemSolicitacao rows in one of two modes, chosen by the list argument:
 * search results with an add button, or selected items with a quantity button and a remove button.
 * getView fills each recycled row through a ViewHolder and stores, per position, the row's total
 * TextView, quantity TextView and quantity Button in maps. Click handlers later rewrite those
 * views through the maps. For ppso items with zero quantity, a toggle switches between the
 * standard part and an alternative part, updating the shown total, the shown quantity and the
 * item's usoAlternativa flag. User actions go to OnItemChangeListener, and the item list is held
 * by reference, so setItem edits the caller's list.
 */
package br.hyundai.linx.checkin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.hyundai.linx.R;

import java.util.HashMap;
import java.util.List;

import linx.lib.model.checkin.ItemSolicitacao;
import linx.lib.util.KeyboardUtils;
import linx.lib.util.TextFormatter;

public class ItensSolicitacaoAdapter extends BaseAdapter {

	/**
	 * Values for the list mode that the switch at the end of getView reads; any other value skips
	 * both mode-specific setups.
	 */
	public static final int LIST_ITEM_SELECTED = 2;
	public static final int LIST_SEARCH_RESULT = 1;
	private LayoutInflater inflater;
	private List<ItemSolicitacao> itens;
	/**
	 * Keyed by adapter position and overwritten each time getView binds that position; with
	 * recycling, an entry points to the view that last showed that position.
	 */
	private HashMap<Integer, TextView> tvTotais;
	private HashMap<Integer, TextView> tvQuantidades;
	private int list;
	private OnItemChangeListener listener;
	private ViewHolder holder;
	private Activity activity;
	private SparseArray<Boolean> usoAlternativas;
	private HashMap<Integer, Button> btQuantidades;
	private int codigoCheckin;
	private int codigoPpso;
	private boolean isBuscaPecas;
	private ListView listView;

	/**
	 * onAddItem is fired from search-result rows; onRemoveItem and onQuantidadeClick are fired
	 * from selected-item rows.
	 */
	public interface OnItemChangeListener {
		void onAddItem(ItemSolicitacao itemSolicitacao);

		void onRemoveItem(ItemSolicitacao itemSolicitacao);

		void onQuantidadeClick(ItemSolicitacao itemSolicitacao);
	}

	/**
	 * codigoCheckin and codigoPpso stay 0 here, so getView never takes the compact ppso layout
	 * branch.
	 */
	public ItensSolicitacaoAdapter(Activity activity,
			List<ItemSolicitacao> itens, int list,
			OnItemChangeListener listener) {
		this.activity = activity;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itens = itens;
		this.list = list;
		this.listener = listener;
		this.tvTotais = new HashMap<Integer, TextView>();
		this.tvQuantidades = new HashMap<Integer, TextView>();
		this.btQuantidades = new HashMap<Integer, Button>();
		this.usoAlternativas = new SparseArray<Boolean>();
		isBuscaPecas = false;
	}

	/**
	 * ppso is stored as codigoPpso.
	 */
	public ItensSolicitacaoAdapter(Activity activity,
			List<ItemSolicitacao> itens, int list,
			OnItemChangeListener listener, int codigoCheckin, int ppso) {
		this.activity = activity;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itens = itens;
		this.list = list;
		this.listener = listener;
		this.tvTotais = new HashMap<Integer, TextView>();
		this.tvQuantidades = new HashMap<Integer, TextView>();
		this.btQuantidades = new HashMap<Integer, Button>();
		// With codigoCheckin 0 and a nonzero ppso, getView uses the reweighted layout that hides
		// the alternative-part controls.
		this.codigoCheckin = codigoCheckin;
		this.usoAlternativas = new SparseArray<Boolean>();
		this.codigoPpso = ppso;
		isBuscaPecas = false;
	}

	public int getCount() {
		return itens.size();
	}

	public Object getItem(int position) {
		return itens.get(position);
	}

	/**
	 * The row id is simply its position, so ids change when items are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Nothing here calls notifyDataSetChanged, so a visible row keeps its old content until the
	 * list redraws it.
	 */
	public void setItem(ItemSolicitacao itemSolicitacao, int position) {
		itens.set(position, itemSolicitacao);
	}

	/**
	 * Binds one row from the item at position and wires its buttons; the alternative toggle state
	 * is rebuilt from the model on every bind.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflates and looks up child views only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.checkin_solicitacao_child, null);
			holder = new ViewHolder();

			holder.llDescricao = (LinearLayout) convertView.findViewById(R.id.llDescricao);
			holder.tvCodigo = (TextView) convertView
					.findViewById(R.id.tvCodigoSolicitacaoItemCheckin);
			holder.tvDescricao = (TextView) convertView
					.findViewById(R.id.tvDescricaoSolicitacaoItemCheckin);
			holder.tvTipo = (TextView) convertView
					.findViewById(R.id.tvTipoSolicitacaoItemCheckin);
			holder.tvPacote = (TextView) convertView
					.findViewById(R.id.tvPacoteSolicitacaoItemCheckin);
			holder.llValorUnitario = (LinearLayout) convertView
					.findViewById(R.id.llValorUnitario);
			holder.tvSemEstoque = (TextView) convertView
					.findViewById(R.id.tvSemEstoque);
			holder.tvValorUnitario = (TextView) convertView
					.findViewById(R.id.tvValorUnitarioSolicitacaoItemCheckin);
			holder.tvValorAlternativa = (TextView) convertView
					.findViewById(R.id.tvValorUnitarioAlternativaSolicitacaoItemCheckin);
			holder.flQuantidade = (FrameLayout) convertView
					.findViewById(R.id.flQuantidade);
			holder.tvQuantidade = (TextView) convertView
					.findViewById(R.id.tvQuantidadeSolicitacaoItemCheckin);
			holder.btQuantidade = (Button) convertView
					.findViewById(R.id.btQuantidade);
			holder.ibActionAlternativa = (ImageButton) convertView
					.findViewById(R.id.ibActionItemAlternativaCheckin);
			holder.tvTotal = (TextView) convertView
					.findViewById(R.id.tvTotalSolicitacaoItemCheckin);
			holder.ibAction = (ImageButton) convertView
					.findViewById(R.id.ibActionItemSolicitacaoCheckin);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		final ItemSolicitacao itemSolicitacao = (ItemSolicitacao) getItem(position);

		holder.ref = position;
		holder.tvCodigo.setVisibility(View.VISIBLE);
		// Code precedence is public service code, then public part code, then internal item code,
		// with null or empty treated as absent; an item with an empty service code and part code
		// "A1" shows "A1".
		if ( itemSolicitacao.getCodigoServicoPublico() != null && !itemSolicitacao.getCodigoServicoPublico().isEmpty() )
			holder.tvCodigo.setText(itemSolicitacao.getCodigoServicoPublico());
		else if ( itemSolicitacao.getCodigoPecaPublico() != null && !itemSolicitacao.getCodigoPecaPublico().isEmpty() )
			holder.tvCodigo.setText(itemSolicitacao.getCodigoPecaPublico());
		else 
			holder.tvCodigo.setText(itemSolicitacao.getCodigoItem());
		
		holder.tvDescricao.setText(itemSolicitacao.getDescricaoItem());
		// The unit price is shown raw after the "R$ " prefix, while totals below go through
		// formatCurrency.
		holder.tvValorUnitario.setText("R$ "
				+ itemSolicitacao.getValorUnitario());
		holder.ibAction.setFocusable(false);

		// Estado padrão: botão de alternativa desabilitado e sem valor
		holder.tvValorAlternativa.setText("-");
		holder.ibActionAlternativa.setImageResource(R.drawable.cancel_circle);
		holder.ibActionAlternativa.setEnabled(false);

		holder.tvTotal.setText(TextFormatter.formatCurrency(itemSolicitacao
				.getTotalItem()));

		// For ppso items the description colour follows situacao: 1 green, 2 red, 0 blue, any
		// other value dark gray.
		if (itemSolicitacao.getPpso()) {
			if (itemSolicitacao.getSituacao() == 1)
				holder.tvDescricao.setTextColor(Color.parseColor("#00ff00"));
			else if (itemSolicitacao.getSituacao() == 2)
				holder.tvDescricao.setTextColor(Color.parseColor("#ff0000"));
			else if (itemSolicitacao.getSituacao() == 0)
				holder.tvDescricao.setTextColor(Color.parseColor("#3266BC"));
			else
				holder.tvDescricao.setTextColor(Color.DKGRAY);

			// The quantity is held as a string and parsed, so "0" and "0.0" both count as zero and
			// enable the alternative toggle.
			if (Double.parseDouble(itemSolicitacao.getQuantidadeItem()) == 0) {
				holder.ibActionAlternativa
						.setImageResource(R.drawable.check_circle);
				holder.ibActionAlternativa.setEnabled(true);
				if (itemSolicitacao.getPecaAlternativa() != null)
					holder.tvValorAlternativa
							.setText(TextFormatter
									.formatCurrency(itemSolicitacao
											.getPecaAlternativa()
											.getValorUnitario()));
				else
					holder.tvValorAlternativa.setText("");
				// The trailing asterisk marks rows where the alternative-part toggle is enabled.
				holder.tvDescricao
						.setText(holder.tvDescricao.getText() + "*");
			} else {
				holder.ibActionAlternativa
						.setImageResource(R.drawable.cancel_circle);
				holder.ibActionAlternativa.setEnabled(false);
			}
		}

		// Registers this row's views under its position so the toggle handler and the state
		// branches below can reach them.
		tvTotais.put(position, holder.tvTotal);
		tvQuantidades.put(position, holder.tvQuantidade);
		btQuantidades.put(position, holder.btQuantidade);
		boolean value = new Boolean(false);

		// The tag holds the toggle state, false for the standard part and true for the
		// alternative; the branches below overwrite it from the item.
		holder.ibActionAlternativa.setTag(value);
		final ViewHolder auxHolder = holder;
		holder.ibActionAlternativa.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(activity);
				final ImageButton image = (ImageButton) v;
				// Reads the item from the list at click time by position rather than using the
				// item captured at bind.
				final ItemSolicitacao itemSolicitacao = itens.get(position);

				// Each click flips icon, tag, shown total, quantity button text and the item's
				// usoAlternativa flag together, so they stay in step.
				if (!(Boolean) v.getTag()) {
					image.setImageResource(R.drawable.check_circle_selected);
					image.setTag(new Boolean(true));

					tvTotais.get(position).setText(
							TextFormatter.formatCurrency(itemSolicitacao
									.getPecaAlternativa().getTotalItem()));

					btQuantidades.get(position).setText(
							itemSolicitacao.getPecaAlternativa()
									.getQuantidadeItem());
					itemSolicitacao.setUsoAlternativa(true);
					Toast.makeText(auxHolder.ibActionAlternativa.getContext(),
							"Peça Alternativa", Toast.LENGTH_SHORT).show();

				} else {
					image.setImageResource(R.drawable.check_circle);
					image.setTag(new Boolean(false));

					tvTotais.get(position).setText(
							TextFormatter.formatCurrency(itemSolicitacao
									.getTotalItem()));

					btQuantidades.get(position).setText(
							itemSolicitacao.getQuantidadeItem());

					itemSolicitacao.setUsoAlternativa(false);
					Toast.makeText(auxHolder.ibActionAlternativa.getContext(),
							"Peça Padrão", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Restores toggle state from the model, because a recycled row can still carry the
		// previous row's icon and tag; usoAlternativa is checked first, then service items, then
		// ppso items with an alternative and zero quantity.
		if (itemSolicitacao.getUsoAlternativa()) {
			holder.ibActionAlternativa
					.setImageResource(R.drawable.check_circle_selected);
			holder.ibActionAlternativa.setTag(new Boolean(true));

			tvTotais.get(position).setText(
					TextFormatter.formatCurrency(itemSolicitacao
							.getPecaAlternativa().getTotalItem()));

			btQuantidades.get(position).setText(
					itemSolicitacao.getPecaAlternativa().getQuantidadeItem());

		} else if (itemSolicitacao.getTipoItem().equals("SRV")) {
			holder.ibActionAlternativa.setImageResource(R.drawable.cancel_circle);
			holder.ibActionAlternativa.setTag(new Boolean(false));
			tvTotais.get(position).setText(
					TextFormatter.formatCurrency(itemSolicitacao
							.getTotalItem()));
			btQuantidades.get(position).setText(
					itemSolicitacao.getQuantidadeItem());
		}else if (itemSolicitacao.getPpso()
				&& itemSolicitacao.getPecaAlternativa() != null
				&& Double.parseDouble(itemSolicitacao.getQuantidadeItem()) == 0) {

			// Unlike the final branch, this keeps the selectable icon; enabling was done earlier
			// in the ppso block.
			holder.ibActionAlternativa.setImageResource(R.drawable.check_circle);
			holder.ibActionAlternativa.setTag(new Boolean(false));
			tvTotais.get(position).setText(
					TextFormatter.formatCurrency(itemSolicitacao
							.getTotalItem()));
			btQuantidades.get(position).setText(
					itemSolicitacao.getQuantidadeItem());

		} else {
			holder.ibActionAlternativa
					.setImageResource(R.drawable.cancel_circle);
			holder.ibActionAlternativa.setTag(new Boolean(false));

			tvTotais.get(position).setText(
					TextFormatter.formatCurrency(itemSolicitacao
							.getTotalItem()));

			btQuantidades.get(position).setText(
					itemSolicitacao.getQuantidadeItem());
		}

		// Compact ppso layout: weights 33, 15, 12, 11 and 12 share the row width, black text
		// overrides the situacao colour, and the alternative controls are hidden.
		if (codigoCheckin == 0 && codigoPpso != 0) {

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvDescricao.getLayoutParams();
			params.weight = 33;
			holder.tvDescricao.setLayoutParams(params);

			params = (LinearLayout.LayoutParams) holder.tvPacote.getLayoutParams();
			params.weight = 15;
			holder.tvPacote.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams) holder.tvValorUnitario.getLayoutParams();
			params.weight = 12;
			holder.tvValorUnitario.setLayoutParams(params);

			params = (LinearLayout.LayoutParams) holder.flQuantidade.getLayoutParams();
			params.weight = 11;
			holder.flQuantidade.setLayoutParams(params);

			params = (LinearLayout.LayoutParams) holder.tvTotal.getLayoutParams();
			params.weight = 12;
			holder.tvTotal.setLayoutParams(params);
			
			holder.tvDescricao.setTextColor(Color.parseColor("#000000"));
			holder.tvValorAlternativa.setVisibility(View.GONE);
			holder.ibActionAlternativa.setVisibility(View.GONE);
		}

		// Mode-specific setup runs last, so its visibility and layout changes override the
		// settings above.
		switch (list) {
		case LIST_SEARCH_RESULT:
			// Search rows give description, unit price and action button weights 70, 20 and 10,
			// and hide the quantity, total and alternative views.
			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 70);
			holder.llDescricao.setLayoutParams(leftParams);
			LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 20);
			holder.llValorUnitario.setLayoutParams(rightParams);
			rightParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 10);
			holder.ibAction.setLayoutParams(rightParams);
			holder.ibAction.setImageResource(R.drawable.content_new);
			holder.tvValorAlternativa.setVisibility(View.GONE);
			holder.ibActionAlternativa.setVisibility(View.GONE);
			holder.tvTipo.setVisibility(View.GONE);
			holder.tvPacote.setVisibility(View.GONE);
			holder.flQuantidade.setVisibility(View.GONE);
			holder.tvQuantidade.setVisibility(View.GONE);
			holder.tvTotal.setVisibility(View.GONE);
			holder.btQuantidade.setVisibility(View.GONE);

			this.notifyDataSetChanged();

			// Passes the item captured at bind time, not a fresh lookup by position.
			holder.ibAction.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					KeyboardUtils.hideKeyboard(activity);
					if (listener != null)
						listener.onAddItem(itemSolicitacao);
				}
			});
			break;
		case LIST_ITEM_SELECTED:
			holder.tvPacote.setText(itemSolicitacao.getCodigoPacote());
			holder.tvTipo.setText(itemSolicitacao.getTipoItem().toString());
			holder.btQuantidade.setVisibility(View.VISIBLE);
			// The quantity button shows the raw quantity string; tapping it asks the listener to
			// edit that item.
			holder.btQuantidade.setText(String.valueOf(itemSolicitacao
					.getQuantidadeItem()));
			holder.btQuantidade.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					KeyboardUtils.hideKeyboard(activity);
					listener.onQuantidadeClick(itemSolicitacao);
				}
			});
			// In selected mode the plain quantity text is hidden in favour of the button.
			holder.tvQuantidade.setVisibility(View.GONE);
			holder.ibAction.setImageResource(R.drawable.content_remove);
			holder.ibAction.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					KeyboardUtils.hideKeyboard(activity);
					if (listener != null)
						listener.onRemoveItem(itemSolicitacao);
				}
			});
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Caches child-view lookups per row; instances are stored as the row view's tag.
	 */
	private static class ViewHolder {
		public int ref;
		public TextView tvCodigo;
		public TextView tvDescricao;
		public TextView tvTipo;
		public LinearLayout llDescricao;
		public TextView tvPacote;
		public LinearLayout llValorUnitario;
		public TextView tvSemEstoque;
		public TextView tvValorUnitario;
		public TextView tvValorAlternativa;
		public FrameLayout flQuantidade;
		public TextView tvQuantidade;
		public Button btQuantidade;
		public ImageButton ibActionAlternativa;
		public TextView tvTotal;
		public ImageButton ibAction;
	}
}
