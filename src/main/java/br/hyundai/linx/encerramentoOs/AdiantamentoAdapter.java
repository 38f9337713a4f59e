/*
 * Shows one row per advance, with a field for the value to use from that advance. Each row writes
 * its typed text straight into the same Adiantamento object held in the caller's list. The caller
 * therefore reads the choices from its own list. The field displays the stored value formatted
 * without a currency symbol. CurrencyTextWatcher formats the field as the user types, and a second
 * watcher stores the text.
 */
package br.hyundai.linx.encerramentoOs;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import br.hyundai.linx.R;
import linx.lib.model.encerramentoOs.Adiantamento;
import linx.lib.util.CurrencyTextWatcher;
import linx.lib.util.TextFormatter;

/**
 * Lists the client's advances (origin and value) with a field for the value to use from each;
 * what is typed is kept as the advance's valorSelecionado.
 */
public class AdiantamentoAdapter extends BaseAdapter {

	/**
	 * Held by reference from the caller, and the rows update valorSelecionado on its items. A null
	 * list is allowed and shows no rows.
	 */
	private List<Adiantamento> adiantamentos;
	private LayoutInflater inflater;

	public AdiantamentoAdapter(Activity activity, List<Adiantamento> adiantamentos) {
		this.adiantamentos = adiantamentos;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return adiantamentos != null ? adiantamentos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return adiantamentos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are not recycled: each row's field keeps its own watcher on its own advance.
		convertView = inflater.inflate(R.layout.encerramento_adiantamento_item, parent, false);
		// Declared final so this row's watcher captures this row's advance.
		final Adiantamento adiantamento = adiantamentos.get(position);
		((TextView) convertView.findViewById(R.id.tvDesOrigem)).setText(adiantamento.getDesOrigem());
		((TextView) convertView.findViewById(R.id.tvValorAdiantamento)).setText(TextFormatter.formatCurrency(adiantamento.getValor()));
		EditText etValorSelecionado = (EditText) convertView.findViewById(R.id.etValorSelecionado);
		// The text is set before the watchers are added, so showing the stored value does not
		// write it back.
		etValorSelecionado.setText(TextFormatter.formatCurrencyNoSymbol(adiantamento.getValorSelecionado()));
		etValorSelecionado.addTextChangedListener(new CurrencyTextWatcher(etValorSelecionado));
		etValorSelecionado.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every change, so the advance always holds the latest text. The text goes
				// through CurrencyTextWatcher.limparString before it is stored.
				adiantamento.setValorSelecionado(CurrencyTextWatcher.limparString(s.toString()));
			}
		});
		return convertView;
	}
}
