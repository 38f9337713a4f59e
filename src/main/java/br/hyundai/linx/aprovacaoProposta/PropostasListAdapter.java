/*
 * Binds each Proposta to an aprovacao_proposta_lista_item row: code, date, client, vehicle and
 * seller. It uses a ViewHolder kept in the row's tag, so the findViewById lookups run only when a
 * row is first inflated.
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

import linx.lib.model.aprovacaoProposta.Proposta;
import linx.lib.util.TextFormatter;

/**
 * Rows of the proposta list. The list is held by reference: the activity refills it and calls
 * notifyDataSetChanged.
 */
public class PropostasListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Same list object the caller passed in; any change to it shows after notifyDataSetChanged.
	 */
	private List<Proposta> propostas;

	public PropostasListAdapter(Context context, List<Proposta> propostas) {
		super();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.propostas = propostas;
	}

	@Override
	public int getCount() {
		return propostas.size();
	}

	@Override
	public Object getItem(int position) {
		return propostas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only new rows are inflated and given a holder; recycled rows get their holder back from
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.aprovacao_proposta_lista_item, parent, false);
			holder = new ViewHolder();
			holder.tvCodigo = (TextView) convertView.findViewById(R.id.tv_proposta_lista_codigo);
			holder.tvData = (TextView) convertView.findViewById(R.id.tv_proposta_lista_data);
			holder.tvCliente = (TextView) convertView.findViewById(R.id.tv_proposta_lista_cliente);
			holder.tvVeiculo = (TextView) convertView.findViewById(R.id.tv_proposta_lista_veiculo);
			holder.tvVendedor = (TextView) convertView.findViewById(R.id.tv_proposta_lista_vendedor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Proposta proposta = propostas.get(position);

		holder.tvCodigo.setText(proposta.getCodigoProposta());
		// Uses the one-argument formatDate, unlike the detail pane, which passes
		// TipoDado.DATAHORA.
		holder.tvData.setText(TextFormatter.formatDate(proposta.getDataProposta()));
		holder.tvCliente.setText(proposta.getNomeCliente());
		holder.tvVeiculo.setText(proposta.getVeiculo());
		holder.tvVendedor.setText("Vendedor: " + proposta.getNomeVendedor());
		return convertView;
	}

	/**
	 * Caches the five TextViews of one row so that rebinding does not search the view tree again.
	 */
	static class ViewHolder {
		public TextView tvCodigo;
		public TextView tvData;
		public TextView tvCliente;
		public TextView tvVeiculo;
		public TextView tvVendedor;
	}
}
