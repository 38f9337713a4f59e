/*
 * Fills one detail layout from a Proposta, either the one read from the arguments in onCreate or
 * the one passed later to atualizarProposta. preencherCampos writes the header texts first. It
 * then rebuilds the three detail sections, accessories, costs and other revenues/expenses, by
 * asking a fresh adapter for each row and adding the returned views to a LinearLayout. The fields
 * are only written when both a proposta and the views exist, so either call order works.
 */
package br.hyundai.linx.aprovacaoProposta;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.hyundai.linx.R;

import linx.lib.model.TipoDado;
import linx.lib.model.aprovacaoProposta.Proposta;
import linx.lib.util.TextFormatter;

/**
 * Right pane of the proposta approval: the details of the selected proposta (header, values,
 * accessories, costs and other revenues/expenses). It starts from the proposta in its arguments
 * (AprovacaoPropostaActivity.PROPOSTA_SELECIONADA_BUNDLE) and is refreshed by atualizarProposta.
 */
public class PropostaFragment extends Fragment {

	/**
	 * The proposta currently shown; it may be null until the arguments or atualizarProposta
	 * provide one.
	 */
	private Proposta proposta;

	private TextView tvCodigo;
	private TextView tvData;
	private TextView tvCliente;
	private TextView tvVendedor;
	private TextView tvVeiculo;
	private TextView tvFormaPagamento;
	private TextView tvValores;
	private TextView tvObservacao;
	private TextView tvResultado;
	private LinearLayout llAcessorios;
	private LinearLayout llCustos;
	private LinearLayout llOutras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment created without arguments starts with no proposta and shows an empty layout.
		if (getArguments() != null) {
			proposta = getArguments().getParcelable(AprovacaoPropostaActivity.PROPOSTA_SELECIONADA_BUNDLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aprovacao_proposta_fragment, container, false);

		tvCodigo = (TextView) view.findViewById(R.id.tv_proposta_codigo);
		tvData = (TextView) view.findViewById(R.id.tv_proposta_data);
		tvCliente = (TextView) view.findViewById(R.id.tv_proposta_cliente);
		tvVendedor = (TextView) view.findViewById(R.id.tv_proposta_vendedor);
		tvVeiculo = (TextView) view.findViewById(R.id.tv_proposta_veiculo);
		tvFormaPagamento = (TextView) view.findViewById(R.id.tv_proposta_forma_pagamento);
		tvValores = (TextView) view.findViewById(R.id.tv_proposta_valores);
		tvObservacao = (TextView) view.findViewById(R.id.tv_proposta_observacao);
		tvResultado = (TextView) view.findViewById(R.id.tv_proposta_resultado);
		llAcessorios = (LinearLayout) view.findViewById(R.id.ll_proposta_acessorios);
		llCustos = (LinearLayout) view.findViewById(R.id.ll_proposta_custos);
		llOutras = (LinearLayout) view.findViewById(R.id.ll_proposta_outras);

		// The view lookups above must come first, because preencherCampos writes into those
		// fields.
		if (proposta != null) {
			preencherCampos();
		}
		return view;
	}

	/**
	 * Shows another proposta (or the same one reloaded). Before the view exists the proposta is
	 * only kept and shown when the view is created.
	 */
	public void atualizarProposta(Proposta proposta) {
		this.proposta = proposta;
		// getView is null before onCreateView, and the TextView fields are still unset then, so
		// only the proposta is stored.
		if (getView() != null) {
			preencherCampos();
		}
	}

	private void preencherCampos() {
		// Every call overwrites all texts, so reloading the same proposta simply redraws it.
		tvCodigo.setText("Proposta " + proposta.getCodigoProposta());
		tvData.setText(TextFormatter.formatDate(proposta.getDataProposta(), TipoDado.DATAHORA));
		tvCliente.setText("Cliente: " + proposta.getNomeCliente());
		tvVendedor.setText("Vendedor: " + proposta.getNomeVendedor());
		// The colour and chassis are appended only when non-empty; vehicle "X", colour "Y",
		// chassis "Z" gives "Veículo: X - Y (Chassi Z)".
		String veiculo = "Veículo: " + proposta.getVeiculo();
		if (!proposta.getCorVeiculo().isEmpty()) {
			veiculo += " - " + proposta.getCorVeiculo();
		}
		if (!proposta.getChassi().isEmpty()) {
			veiculo += " (Chassi " + proposta.getChassi() + ")";
		}
		tvVeiculo.setText(veiculo);
		tvFormaPagamento.setText("Forma de pagamento: " + proposta.getFormaPagamento());
		// Vehicle value, discount and total are shown as three lines in one TextView.
		tvValores.setText("Valor do veículo: " + TextFormatter.formatCurrency(proposta.getValorVeiculo())
				+ "\nDesconto: " + TextFormatter.formatCurrency(proposta.getValorDesconto())
				+ "\nValor total: " + TextFormatter.formatCurrency(proposta.getValorTotal()));
		tvObservacao.setText(proposta.getObservacao());
		// The present and the historical result are shown side by side, separated by "  /  ".
		tvResultado.setText("Resultado: " + TextFormatter.formatCurrency(proposta.getResultadoPresente())
				+ "  /  " + TextFormatter.formatCurrency(proposta.getResultadoHistorico()));

		// New adapters are built on each fill, so they always read the current proposta's lists.
		preencherLinhas(llAcessorios, new PropostaDetalheAcessoriosAdapter(getActivity(), proposta.getAcessorios()));
		preencherLinhas(llCustos, new PropostaDetalheCustosAdapter(getActivity(), proposta.getCustos()));
		preencherLinhas(llOutras, new PropostaDetalheOutrasAdapter(getActivity(), proposta.getOutrasReceitasDespesas()));
	}

	/**
	 * The detail lists sit inside one ScrollView, so their rows are added to plain LinearLayouts
	 * instead of ListViews.
	 */
	private void preencherLinhas(LinearLayout container, BaseAdapter adapter) {
		// Clearing first stops a refresh from stacking the new rows under the old ones.
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing a null convertView makes each adapter inflate a new view per row, since rows
			// here are never recycled.
			container.addView(adapter.getView(i, null, container));
		}
	}
}
