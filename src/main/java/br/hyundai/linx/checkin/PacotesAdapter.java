/*
 * Shows service packages as list rows and offers an add button on each package row. getView reuses
 * a recycled row through the ViewHolder tagged on it, then fills it from the Pacote at that
 * position. A package whose code is empty is styled as a "PPSo" header row. Any other row shows
 * its description with the first bracketed fragment in bold, its value as currency and an add
 * button. Tapping that button hides the keyboard and passes the row's Pacote to the
 * OnPacoteChangeListener given to the constructor.
 */
package br.hyundai.linx.checkin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.checkin.Pacote;
import linx.lib.util.KeyboardUtils;
import linx.lib.util.TextFormatter;

public class PacotesAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater llInflater;
	/**
	 * Holds whichever row getView bound last; it is reassigned on every call, so the click
	 * listener captures pacote instead of reading the holder.
	 */
	private ViewHolder holder;

	/**
	 * Called from the add button with the Pacote object taken from the backing list.
	 */
	public interface OnPacoteChangeListener {
		public void onAddPacote(Pacote pacote);
	}

	private List<Pacote> pacotes;
	private OnPacoteChangeListener listener;
	private int codigoCheckin;
	private int codigoPpso;

	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups; one instance is
	 * attached to each inflated row through setTag.
	 */
	private static class ViewHolder {
		public LinearLayout llItemSolicitacao;
		public LinearLayout llDescricao;
		public TextView tvDescricao;
		public TextView tvTipo;
		public TextView tvPacote;
		public LinearLayout llValorUnitario;
		public TextView tvValorUnitario;
		public TextView tvValorAlternativa;
		public FrameLayout flQuantidade;
		public TextView tvQuantidade;
		public Button btQuantidade;
		public ImageButton ibActionAlternativa;
		public TextView tvTotal;
		public ImageButton ibAction;
	}

	/**
	 * activity supplies the inflater and is used to hide the keyboard on clicks; pacotes is kept
	 * as the backing list, so later changes to it appear after notifyDataSetChanged.
	 */
	public PacotesAdapter(Activity activity, List<Pacote> pacotes,
			OnPacoteChangeListener listener, int codigoCheckin, int codigoPpso) {
		super();
		this.activity = activity;
		llInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pacotes = pacotes;
		this.listener = listener;
		this.codigoCheckin = codigoCheckin;
		this.codigoPpso = codigoPpso;
	}

	@Override
	public int getCount() {
		return pacotes.size();
	}

	@Override
	public Object getItem(int position) {
		return pacotes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself is the id, so ids change whenever items are inserted or removed
		// before a row.
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// A null rowView means the ListView has no row to recycle; only then is the layout
		// inflated and a ViewHolder built, otherwise the holder tagged on the recycled row is
		// reused.
		if (rowView == null) {
			// Infla o layout para podermos pegar as views
			rowView = llInflater.inflate(R.layout.checkin_solicitacao_child,
					null);

			// Cria um ViewHolder e armazena os holders do layout
			// para serem usados posteriormente
			holder = new ViewHolder();
			holder.llItemSolicitacao = (LinearLayout) rowView
					.findViewById(R.id.llItem_solicitacao);
			holder.llDescricao = (LinearLayout) rowView
					.findViewById(R.id.llDescricao);
			holder.tvDescricao = (TextView) rowView
					.findViewById(R.id.tvDescricaoSolicitacaoItemCheckin);
			holder.tvTipo = (TextView) rowView
					.findViewById(R.id.tvTipoSolicitacaoItemCheckin);
			holder.tvPacote = (TextView) rowView
					.findViewById(R.id.tvPacoteSolicitacaoItemCheckin);
			holder.llValorUnitario = (LinearLayout) rowView
					.findViewById(R.id.llValorUnitario);
			holder.tvValorUnitario = (TextView) rowView
					.findViewById(R.id.tvValorUnitarioSolicitacaoItemCheckin);
			holder.tvValorAlternativa = (TextView) rowView
					.findViewById(R.id.tvValorUnitarioAlternativaSolicitacaoItemCheckin);
			holder.flQuantidade = (FrameLayout) rowView
					.findViewById(R.id.flQuantidade);
			holder.tvQuantidade = (TextView) rowView
					.findViewById(R.id.tvQuantidadeSolicitacaoItemCheckin);
			holder.btQuantidade = (Button) rowView
					.findViewById(R.id.btQuantidade);
			holder.ibActionAlternativa = (ImageButton) rowView
					.findViewById(R.id.ibActionItemAlternativaCheckin);
			holder.tvTotal = (TextView) rowView
					.findViewById(R.id.tvTotalSolicitacaoItemCheckin);
			holder.ibAction = (ImageButton) rowView
					.findViewById(R.id.ibActionItemSolicitacaoCheckin);

			// Associa o ViewHolder a View com o método setTag
			rowView.setTag(holder);
		} else {
			// Recupera os holders da View de volta com o método getTag
			holder = (ViewHolder) rowView.getTag();
		}

		// Prepara a lista de acordo com o elemento da posicao
		final Pacote pacote = (Pacote) getItem(position);

		// An empty package code marks the header row: blue background, a bold white "PPSo" label
		// with weight 60 and a 5 px left margin, and every other child view hidden.
		if (pacote.getCodigoPacote().isEmpty()) /* cabecalho */{
			holder.llItemSolicitacao.setBackgroundColor(0xFF3266BC);
			holder.tvDescricao.setText("PPSo");
			holder.tvDescricao.setTypeface(null, Typeface.BOLD);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 60);
			holder.tvDescricao.setLayoutParams(param);
			holder.tvDescricao.setTextColor(0xFFFFFFFF);
			// The cast works because the LinearLayout.LayoutParams set just above extends
			// MarginLayoutParams.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.tvDescricao
					.getLayoutParams();
			params.leftMargin = 5;
			holder.tvDescricao.setLayoutParams(params);

			holder.tvValorUnitario.setVisibility(View.GONE);
			holder.ibAction.setVisibility(View.GONE);
			holder.tvValorAlternativa.setVisibility(View.GONE);
			holder.tvTipo.setVisibility(View.GONE);
			holder.tvPacote.setVisibility(View.GONE);
			holder.flQuantidade.setVisibility(View.GONE);
			holder.tvQuantidade.setVisibility(View.GONE);
			holder.ibActionAlternativa.setVisibility(View.GONE);
			holder.tvTotal.setVisibility(View.GONE);
			holder.btQuantidade.setVisibility(View.GONE);

		} else {
			// A recycled row may have been a header, so the value and action views are made
			// visible again here.
			holder.tvValorUnitario.setVisibility(View.VISIBLE);
			holder.ibAction.setVisibility(View.VISIBLE);

			String descricao = pacote.getDescricao();

			// Stays empty unless the description has a "[" before its first "]"; for "Troca [óleo]
			// completa" it becomes "óleo".
			String partSubString = "";

			// verificar se contem o caracter
			if (descricao.contains("[") && descricao.contains("]")
					&& descricao.indexOf("[") < descricao.indexOf("]")) {
				// pega o index
				int firstIndex = descricao.indexOf("[") + 1;
				int lastindex = descricao.indexOf("]");
				// pega a substring dentro dos []
				partSubString = descricao.substring(firstIndex, lastindex);
			}

			// concatenar o [] com o texto
			if (partSubString.length() > 0) {
				// For "Troca [óleo] completa" the pieces are "Troca [", "<b>óleo</b>" and "]
				// completa", so the brackets stay visible and only their content turns bold; only
				// the first pair is used, and an empty "[]" falls through to plain text.
				String part1 = descricao.substring(0,
						descricao.indexOf("[") + 1); // [
				String part2 = "<b>" + partSubString + "</b>"; // texto
				String part3 = descricao.substring(descricao.indexOf("]"),
						descricao.length()); // ]
				// colocar tag html na substring da descricao
				String novaDescricao = part1 + part2 + part3;
				// Html.fromHtml parses the whole joined description as HTML, not only the added
				// bold tags.
				holder.tvDescricao
						.setText(android.text.Html.fromHtml(novaDescricao));

			} else {
				holder.tvDescricao.setText(pacote.getDescricao());
			}

			// The value's numeric content is converted to double and shown as currency text by
			// TextFormatter.
			holder.tvValorUnitario.setText(TextFormatter
					.formatCurrency(pacote.getValor().doubleValue()));
			holder.ibAction.setImageResource(R.drawable.content_new);
			// Zero width with weights 60, 30 and 10 shares the row's space in that ratio among the
			// description, the value and the add button.
			holder.llDescricao.setLayoutParams(new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 60));
			holder.llValorUnitario.setLayoutParams(new LinearLayout.LayoutParams(
					0, ViewGroup.LayoutParams.WRAP_CONTENT, 30));
			holder.ibAction.setLayoutParams(new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 10));

			// These views belong to the shared row layout but stay hidden in this list.
			holder.tvValorAlternativa.setVisibility(View.GONE);
			holder.tvTipo.setVisibility(View.GONE);
			holder.tvPacote.setVisibility(View.GONE);
			holder.flQuantidade.setVisibility(View.GONE);
			holder.tvQuantidade.setVisibility(View.GONE);
			holder.ibActionAlternativa.setVisibility(View.GONE);
			holder.tvTotal.setVisibility(View.GONE);
			holder.btQuantidade.setVisibility(View.GONE);

			// PPSo packages use the same blue as the header background, and all others use black;
			// the color is set on every bind because a recycled row keeps its previous color.
			if(pacote.getPpso()) {
				holder.tvDescricao.setTextColor(Color.parseColor("#3266BC"));
			} else {
				holder.tvDescricao.setTextColor(Color.parseColor("#000000"));
			}
			// The listener is replaced on every bind, so a recycled row's button reports the
			// Pacote now at its position, captured through the final variable.
			holder.ibAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The keyboard is hidden even when no listener is set.
					KeyboardUtils.hideKeyboard(activity);

					if (listener != null) {
						listener.onAddPacote(pacote);
					}
				}
			});

		}
		return rowView;
	}
}
