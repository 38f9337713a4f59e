/*
 * Lists service orders for a search. Each row shows customer, order code, opening date, advisor,
 * chassis, plate, model year, vehicle and a currency-formatted total. Orders whose status is "A"
 * are drawn in COR_OS_ABERTA and all others in COR_OS_FECHADA. The list can be given at
 * construction or swapped later with setOrdensServico, and getCount, getItem and getView all read
 * that current list. Tapping a row starts ValorizacaoActivity from the application context with
 * the order as an extra, so the intent needs FLAG_ACTIVITY_NEW_TASK.
 */
package br.hyundai.linx.valorizacaoOs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.ArrayList;

import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.util.TextFormatter;

public class BuscarOsAdapter extends BaseAdapter{

	/**
	 * Intent key for the clicked OrdemServico; the receiving activity must read the extra with
	 * this same key.
	 */
	public static final String EXTRA_ORDEM_SERVICO = "OrdemServico";
	public static final String COR_OS_ABERTA = "#000000";
	public static final String COR_OS_FECHADA = "#DCDCDC";

	public LayoutInflater inflater;
	private Context context;
	private ArrayList<OrdemServico> ordensServico;

	private static class ViewHolder {
		public LinearLayout llItem;
		public TextView tvNomeCliente;
		public TextView tvCodOs;
		public TextView tvDtaAbertura;
		public TextView tvVeiculo;
		public TextView tvAnoFabModelo;
		public TextView tvChassi;
		public TextView tvPlaca;
		public TextView tvTotal;
		public TextView tvConsultor;
	}
	
	public BuscarOsAdapter(Activity activity) {
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The application context is kept rather than the activity, and clicks start
		// ValorizacaoActivity from it.
		this.context = activity.getApplicationContext();
		this.ordensServico = new ArrayList<OrdemServico>();
	}
	
	public BuscarOsAdapter(Activity activity, ArrayList<OrdemServico> ordensServico) {
		// Reuses the one-argument constructor to get the inflater, then replaces its empty list
		// with the given one.
		this(activity);
		this.context = activity.getApplicationContext();
		this.ordensServico = ordensServico;
	}

	/**
	 * Only swaps the reference. The list view is not told of the change here, so the caller has to
	 * call notifyDataSetChanged.
	 */
	public void setOrdensServico(ArrayList<OrdemServico> ordensServico){
		this.ordensServico = ordensServico;
	}

	public int getCount() {
		return this.ordensServico.size();
	}

	public Object getItem(int position) {
		return this.ordensServico.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so an id names a different order once the list is
		// replaced or reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		final OrdemServico ordemServico;

		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.busca_valorizacao_os_item, parent, false);
		} else {
			// A recycled row may carry a background from earlier use; 0 is a fully transparent
			// colour, which clears it.
			convertView.setBackgroundColor(0);
		}

		LinearLayout llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
		FrameLayout flMaisResultados = (FrameLayout) convertView.findViewById(R.id.flMaisResultados);

		// The layout also holds a flMaisResultados frame. It is hidden on every call so that a
		// recycled row which showed it turns back into an order row.
		llItem.setVisibility(View.VISIBLE);
		flMaisResultados.setVisibility(View.GONE);

		// A new holder is built and tagged on every call, whether the row was recycled or not.
		holder = new ViewHolder();

		holder.llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
		holder.tvNomeCliente = (TextView) convertView.findViewById(R.id.tvNomeCliente);
		holder.tvCodOs = (TextView) convertView.findViewById(R.id.tvCodOs);
		holder.tvDtaAbertura = (TextView) convertView.findViewById(R.id.tvDtaAbertura);
		holder.tvConsultor = (TextView) convertView.findViewById(R.id.tvConsultor);
		holder.tvChassi = (TextView) convertView.findViewById(R.id.tvChassi);
		holder.tvPlaca = (TextView) convertView.findViewById(R.id.tvPlaca);
		holder.tvAnoFabModelo = (TextView) convertView.findViewById(R.id.tvAnoFabModelo);
		holder.tvVeiculo = (TextView) convertView.findViewById(R.id.tvVeiculo);
		holder.tvTotal = (TextView) convertView.findViewById(R.id.tvTotal);

		convertView.setTag(holder);

		ordemServico = (OrdemServico) getItem(position);

		holder.tvNomeCliente.setText(ordemServico.getNomeCliente());
		holder.tvCodOs.setText(ordemServico.getCodigoOs());
		holder.tvDtaAbertura.setText(ordemServico.getDtaAbertura());
		holder.tvConsultor.setText(ordemServico.getNomeConsultor());
		holder.tvChassi.setText(ordemServico.getChassi());
		holder.tvPlaca.setText(ordemServico.getPlaca());
		holder.tvAnoFabModelo.setText(ordemServico.getAnoFabricacaoModelo());
		holder.tvVeiculo.setText(ordemServico.getVeiculo());
		// getTotal is turned into a string, passed through fromRealStringToDoubleString, then
		// given to formatCurrency for display.
		holder.tvTotal.setText(TextFormatter.formatCurrency(TextFormatter.fromRealStringToDoubleString(String.valueOf(ordemServico.getTotal()))));

		// Both branches colour every text field, so a recycled row never keeps the other status's
		// colour. A null status would throw NullPointerException here.
		if (ordemServico.getStatus().equals("A")){
			holder.tvCodOs.setTextColor(Color.parseColor(COR_OS_ABERTA));
			holder.tvNomeCliente.setTextColor(Color.parseColor(COR_OS_ABERTA));
			holder.tvCodOs.setTextColor(Color.parseColor(COR_OS_ABERTA));
			holder.tvDtaAbertura.setTextColor(Color.parseColor(COR_OS_ABERTA));
			holder.tvConsultor.setTextColor(Color.parseColor(COR_OS_ABERTA));
			holder.tvChassi.setTextColor(Color.parseColor(COR_OS_ABERTA));
			holder.tvPlaca.setTextColor(Color.parseColor(COR_OS_ABERTA));
			holder.tvAnoFabModelo.setTextColor(Color.parseColor(COR_OS_ABERTA));
			holder.tvVeiculo.setTextColor(Color.parseColor(COR_OS_ABERTA));
			holder.tvTotal.setTextColor(Color.parseColor(COR_OS_ABERTA));
		}
		else{
			holder.tvCodOs.setTextColor(Color.parseColor(COR_OS_FECHADA));
			holder.tvNomeCliente.setTextColor(Color.parseColor(COR_OS_FECHADA));
			holder.tvCodOs.setTextColor(Color.parseColor(COR_OS_FECHADA));
			holder.tvDtaAbertura.setTextColor(Color.parseColor(COR_OS_FECHADA));
			holder.tvConsultor.setTextColor(Color.parseColor(COR_OS_FECHADA));
			holder.tvChassi.setTextColor(Color.parseColor(COR_OS_FECHADA));
			holder.tvPlaca.setTextColor(Color.parseColor(COR_OS_FECHADA));
			holder.tvAnoFabModelo.setTextColor(Color.parseColor(COR_OS_FECHADA));
			holder.tvVeiculo.setTextColor(Color.parseColor(COR_OS_FECHADA));
			holder.tvTotal.setTextColor(Color.parseColor(COR_OS_FECHADA));
		}

		// ordemServico is final, so this listener captures the order of this position and replaces
		// any listener left on a recycled row.
		holder.llItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, ValorizacaoActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// putExtra with an object needs OrdemServico to satisfy one of Intent's putExtra
				// overloads for it to compile, such as Serializable or Parcelable.
				i.putExtra(EXTRA_ORDEM_SERVICO, ordemServico);
				context.startActivity(i);
			}
		});

		return convertView;
	}
}
