/*
 * Binds each DescontoOrdemServico of the given list to one busca_aprovacao_desconto_item row,
 * showing the O.S. code, the formatted plate, the client, the vehicle and the requester. The row
 * whose position was last passed to setSelectedItemPosition is drawn on a grey background.
 */
package br.hyundai.linx.aprovacaoDescontosOs;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.ArrayList;

import linx.lib.model.aprovacaoDescontosOs.DescontoOrdemServico;
import linx.lib.util.TextFormatter;

/**
 * Service orders found by the discount search; the selected row is highlighted.
 */
public class BuscarAprovacaoDescontoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<DescontoOrdemServico> descontos;
	/**
	 * -1 matches no row position, so nothing is highlighted until a position is set.
	 */
	private int selectedItemPosition = -1;

	public BuscarAprovacaoDescontoAdapter(Activity activity, ArrayList<DescontoOrdemServico> descontos) {
		this.inflater = activity.getLayoutInflater();
		this.descontos = descontos;
	}

	/**
	 * Only stores the position and does not redraw anything; the highlight moves when rows are
	 * bound again, for example after notifyDataSetChanged.
	 */
	public void setSelectedItemPosition(int selectedItemPosition) {
		this.selectedItemPosition = selectedItemPosition;
	}

	@Override
	public int getCount() {
		return descontos.size();
	}

	@Override
	public Object getItem(int position) {
		return descontos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so every field below is set again on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.busca_aprovacao_desconto_item, parent, false);
		}

		DescontoOrdemServico desconto = descontos.get(position);

		((TextView) convertView.findViewById(R.id.tv_busca_desconto_os)).setText(desconto.getCodigoOs());
		((TextView) convertView.findViewById(R.id.tv_busca_desconto_placa)).setText(TextFormatter.formatPlaca(desconto.getPlaca()));
		((TextView) convertView.findViewById(R.id.tv_busca_desconto_cliente)).setText(desconto.getNomeCliente());
		((TextView) convertView.findViewById(R.id.tv_busca_desconto_veiculo)).setText(desconto.getVeiculo());
		((TextView) convertView.findViewById(R.id.tv_busca_desconto_solicitante)).setText("Solicitante: " + desconto.getSolicitante());

		// The background is set on both branches because a recycled row may still carry the grey
		// of the row it showed before.
		convertView.setBackgroundColor(position == selectedItemPosition ? Color.rgb(204, 204, 204) : Color.TRANSPARENT);
		return convertView;
	}
}
