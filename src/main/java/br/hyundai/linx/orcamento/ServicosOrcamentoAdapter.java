/*
 * Lists the services of a budget, each with a checkbox to approve or reject it. Every toggle
 * passes the row's total to OrcamentoActivity's static desaprovaItem or aprovaItem. Each row reads
 * service, description, unit price, quantity and discount from servicoOrcamentoList, and reads its
 * total from valorTotalServicos by the same position, so both lists must be indexed alike.
 * Rejected positions are remembered in a set, so a row rebuilt while scrolling shows the box as
 * the user left it.
 */
package br.hyundai.linx.orcamento;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import linx.lib.model.orcamento.ServicoOrcamento;
import linx.lib.util.TextFormatter;

public class ServicosOrcamentoAdapter extends BaseAdapter{

	private Activity activity;
	private List<ServicoOrcamento> servicoOrcamentoList;
	private List<Double> valorTotalServicos;
	/**
	 * Positions the user has unchecked, boxed as Integer; any position not in the set is shown
	 * checked.
	 */
	private Set<Integer> desaprovados = new HashSet<Integer>();
	
	private LinearLayout llItem;
	private TextView tvItem;
	private TextView tvDescricao;
	private TextView tvUnitario;
	private TextView tvQuantidade;
	private TextView tvDesconto;
	private TextView tvTotal;
	private CheckBox cbAprovado;
	
	public ServicosOrcamentoAdapter(Activity activity, List<ServicoOrcamento> servicoOrcamentoList, List<Double> valorTotalServicos) {
		this.activity = activity;
		this.servicoOrcamentoList = servicoOrcamentoList;
		this.valorTotalServicos = valorTotalServicos;
	}
	
	public int getCount() {
		return servicoOrcamentoList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so the checkbox has no listener yet when its state is set
		// below.
		convertView = activity.getLayoutInflater().inflate(R.layout.solicitacoes_orcamento_adapter, null, true);
		
		llItem =  (LinearLayout) convertView.findViewById(R.id.ll_item_solicitacao);
		tvItem =  (TextView) convertView.findViewById(R.id.tv_item);
		tvDescricao =  (TextView) convertView.findViewById(R.id.tv_descricao_item);
		tvUnitario =  (TextView) convertView.findViewById(R.id.tv_preco_unitario);
		tvQuantidade =  (TextView) convertView.findViewById(R.id.tv_quantidade);
		tvDesconto =  (TextView) convertView.findViewById(R.id.tv_valor_desconto);
		tvTotal =  (TextView) convertView.findViewById(R.id.tv_valor_total);
		cbAprovado =  (CheckBox) convertView.findViewById(R.id.cb_aprovado);
		
		tvItem.setText(String.valueOf(servicoOrcamentoList.get(position).getServico()));
		tvDescricao.setText(servicoOrcamentoList.get(position).getDescricaoServico());
		tvUnitario.setText(TextFormatter.formatCurrency(servicoOrcamentoList.get(position).getValorUnitario()));
		tvQuantidade.setText(String.valueOf(servicoOrcamentoList.get(position).getQuantidade()));
		tvDesconto.setText(TextFormatter.formatCurrency(servicoOrcamentoList.get(position).getValorDesconto()));
		// doubleValue unboxes the total, so a null entry throws NullPointerException.
		tvTotal.setText(TextFormatter.formatCurrency(valorTotalServicos.get(position).doubleValue()));
		
		// The box is set before the listener is attached, so this initial state never reaches
		// aprovaItem.
		cbAprovado.setChecked(!desaprovados.contains(position));
		
		cbAprovado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking adds the position and sends its total to desaprovaItem; checking
				// removes it and sends the same total to aprovaItem.
				if(!isChecked){
					desaprovados.add(position);
					OrcamentoActivity.desaprovaItem(valorTotalServicos.get(position));
				}else{
					// position is an int, so it is autoboxed and Set.remove drops the matching
					// Integer. On a List, remove(int) would instead drop the element at that
					// index.
					desaprovados.remove(position);
					OrcamentoActivity.aprovaItem(valorTotalServicos.get(position));
				}				
			}
		});
		
		return convertView;
	}


}
