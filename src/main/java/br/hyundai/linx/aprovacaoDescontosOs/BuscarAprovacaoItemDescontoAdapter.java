/*
 * Binds each ItemDesconto to one busca_aprovacao_item_desconto_item row. Quantity goes through
 * formatNumber and the three money values go through formatCurrency. It is a passive list: there
 * is no selection and no way to replace the list after construction.
 */
package br.hyundai.linx.aprovacaoDescontosOs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.ArrayList;

import linx.lib.model.aprovacaoDescontosOs.ItemDesconto;
import linx.lib.util.TextFormatter;

/**
 * Discounted items of the selected service order: type, code and description, quantity, unit
 * value, discount percentage, discount amount and item total.
 */
public class BuscarAprovacaoItemDescontoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<ItemDesconto> itensDesconto;

	public BuscarAprovacaoItemDescontoAdapter(Activity activity, ArrayList<ItemDesconto> itensDesconto) {
		this.inflater = activity.getLayoutInflater();
		// A null list is swapped for an empty one, so getCount returns 0 and the list shows no
		// rows instead of failing.
		this.itensDesconto = itensDesconto != null ? itensDesconto : new ArrayList<ItemDesconto>();
	}

	@Override
	public int getCount() {
		return itensDesconto.size();
	}

	@Override
	public Object getItem(int position) {
		return itensDesconto.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each field of a reused row is written again below, so no stale values from the previous
		// item remain.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.busca_aprovacao_item_desconto_item, parent, false);
		}

		ItemDesconto item = itensDesconto.get(position);

		((TextView) convertView.findViewById(R.id.tv_item_desconto_tipo)).setText(item.getTipo());
		((TextView) convertView.findViewById(R.id.tv_item_desconto_descricao)).setText(item.getCodigo() + " - " + item.getDescricao());
		((TextView) convertView.findViewById(R.id.tv_item_desconto_quantidade)).setText(TextFormatter.formatNumber(item.getQuantidade()));
		((TextView) convertView.findViewById(R.id.tv_item_desconto_valor)).setText(TextFormatter.formatCurrency(item.getValorUnitario()));
		((TextView) convertView.findViewById(R.id.tv_item_desconto_percentual)).setText(item.getPorcentagemDesconto() != null ? item.getPorcentagemDesconto() + "%" : "");
		((TextView) convertView.findViewById(R.id.tv_item_desconto_valor_desconto)).setText(TextFormatter.formatCurrency(item.getValorDesconto()));
		((TextView) convertView.findViewById(R.id.tv_item_desconto_total)).setText(TextFormatter.formatCurrency(item.getTotalItem()));
		return convertView;
	}
}
