/*
 * Feeds a list view with one row per other income or expense line of a proposal, showing its sign,
 * its description and its value formatted as currency. The adapter reads the constructor's list
 * directly on every call. Rows are recycled through a ViewHolder stored in each view's tag, so
 * each row's three text views are looked up only once.
 */
package br.hyundai.linx.aprovacaoProposta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.aprovacaoProposta.OutraReceitaDespesa;
import linx.lib.util.TextFormatter;

public class PropostaDetalheOutrasAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<OutraReceitaDespesa> outraReceitaDespesa;
	
	public PropostaDetalheOutrasAdapter(Context context, List<OutraReceitaDespesa> outras) {
		super();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.outraReceitaDespesa = outras;
	}

	@Override
	public int getCount() {
		return outraReceitaDespesa.size();
	}

	@Override
	public Object getItem(int position) {
		return outraReceitaDespesa.get(position);
	}

	@Override
	public long getItemId(int poition) {
		// The row position doubles as the id, so ids hold only while the list order is unchanged.
		return poition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A new row is inflated and its three text views cached in a fresh holder only when no
		// recycled view is given; otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.aprovacao_proposta_outras_item, null);
			holder = new ViewHolder();
			
			holder.tv_aprovaco_proposta_outras_sinal = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_outras_sinal);
			holder.tv_aprovaco_proposta_outras_descricao = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_outras_descricao);
			holder.tv_aprovaco_proposta_outras_valor = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_outras_valor);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OutraReceitaDespesa outras = (OutraReceitaDespesa) getItem(position);

		// The sign and description are shown as returned by the model, and only the value is
		// formatted as currency.
		holder.tv_aprovaco_proposta_outras_sinal.setText(outras.getSinalOutras());
		holder.tv_aprovaco_proposta_outras_descricao.setText(outras.getDescricaoOutras());
		holder.tv_aprovaco_proposta_outras_valor.setText(TextFormatter.formatCurrency(outras.getValorOutras()));
		return convertView;
	}
	
	static class ViewHolder {
		public TextView tv_aprovaco_proposta_outras_sinal;	
		public TextView tv_aprovaco_proposta_outras_descricao;
		public TextView tv_aprovaco_proposta_outras_valor;
	}
}
