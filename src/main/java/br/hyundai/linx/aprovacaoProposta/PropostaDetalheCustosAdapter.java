/*
 * Feeds a list view with one row per cost line of a proposal, showing its sign text, its
 * description, and both its present value and its historic value formatted as currency. The
 * adapter reads the constructor's list directly on every call. Rows are recycled through a
 * ViewHolder kept in each view's tag, so each row's four text views are looked up only once, when
 * it is inflated.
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

import linx.lib.model.aprovacaoProposta.Custo;
import linx.lib.util.TextFormatter;

public class PropostaDetalheCustosAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<Custo> custoProposta;
	
	public PropostaDetalheCustosAdapter(Context context, List<Custo> custo) {
		super();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.custoProposta = custo;
	}

	@Override
	public int getCount() {
		return custoProposta.size();
	}

	@Override
	public Object getItem(int position) {
		return custoProposta.get(position);
	}

	@Override
	public long getItemId(int poition) {
		// The row position doubles as the id, so ids change if the list is reordered.
		return poition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Only a freshly inflated row pays for the four findViewById calls; a recycled row gets
		// its holder back from its tag and only has its texts rebound below.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.aprovacao_proposta_custos_item, null);
			holder = new ViewHolder();
			
			holder.tv_aprovaco_proposta_custo_sinal = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_custo_sinal);
			holder.tv_aprovaco_proposta_custo_descricao = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_custo_descricao);
			holder.tv_aprovaco_proposta_custo_presente = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_custo_presente);
			holder.tv_aprovaco_proposta_custo_historico = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_custo_historico);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Custo custo = (Custo) getItem(position);

		// The sign is shown as returned by the model, while both amounts go through
		// TextFormatter.formatCurrency.
		holder.tv_aprovaco_proposta_custo_sinal.setText(custo.getSinalCusto());
		holder.tv_aprovaco_proposta_custo_descricao.setText(custo.getDescricaoCusto());
		holder.tv_aprovaco_proposta_custo_presente.setText(TextFormatter.formatCurrency(custo.getValorPresente()));
		holder.tv_aprovaco_proposta_custo_historico.setText(TextFormatter.formatCurrency(custo.getValorHistorico()));
		return convertView;
	}
	
	static class ViewHolder {
		public TextView tv_aprovaco_proposta_custo_sinal;	
		public TextView tv_aprovaco_proposta_custo_descricao;
		public TextView tv_aprovaco_proposta_custo_presente;
		public TextView tv_aprovaco_proposta_custo_historico;
	}
}
