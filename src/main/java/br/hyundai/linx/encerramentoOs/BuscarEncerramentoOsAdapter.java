/*
 * Binds a list of OrdemServico records to list rows showing client, order code, consultant,
 * chassis, plate, year, vehicle and a formatted total; tapping a row opens EncerramentoActivity
 * for that order. The list is held by reference and replaced through setOrdensServico, and
 * getCount, getItem and getView all read it by position. The opened screen's result comes back to
 * the Activity passed in, under request code 3.
 */
package br.hyundai.linx.encerramentoOs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.util.TextFormatter;

public class BuscarEncerramentoOsAdapter extends BaseAdapter {


    public LayoutInflater   inflater;
    private Context         context;
    private List<OrdemServico> ordensServico;
    /**
     * startActivityForResult exists only on an Activity, so the click handler needs this reference
     * as well as the application context.
     */
    public Activity activity;


    public BuscarEncerramentoOsAdapter(Activity activity) {
        this.activity   = activity;
        inflater        = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context         = activity.getApplicationContext();
        // Starts empty, so getCount returns 0 until a list is supplied.
        ordensServico   = new ArrayList<>();
    }

    public BuscarEncerramentoOsAdapter(Activity activity, List<OrdemServico> ordensServico) {
        this(activity);
        this.context = activity.getApplicationContext();
        this.ordensServico = ordensServico;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list view to
     * redraw.
     */
    public void setOrdensServico(List<OrdemServico> ordensServico) {
        this.ordensServico = ordensServico;
    }

    @Override
    public int getCount() {
        return ordensServico.size();
    }

    @Override
    public Object getItem(int position) {
        return ordensServico.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than any order
        // identifier.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.busca_encerramento_os_item, parent, false);
        } else {
            // A recycled row may keep a background color from earlier use; 0 is fully transparent
            // ARGB, which clears it.
            convertView.setBackgroundColor(0);
        }
        LinearLayout layoutPrincipal = (LinearLayout) convertView.findViewById(R.id.llItem);
        FrameLayout frameLayout = (FrameLayout) convertView.findViewById(R.id.flMaisResultados);
        // The layout holds both the item block and the flMaisResultados frame; this adapter always
        // shows the item and hides the frame, so a recycled view is reset either way.
        layoutPrincipal.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.GONE);
        // A new holder is filled on every call, so each bind repeats the findViewById lookups even
        // for recycled rows.
        holder = new ViewHolder();
        holder.llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
        holder.tvNomeCliente = (TextView) convertView.findViewById(R.id.tvNomeCliente);
        holder.tvCodOs = (TextView) convertView.findViewById(R.id.tvCodOs);
        holder.tvConsultor = (TextView) convertView.findViewById(R.id.tvConsultor);
        holder.tvChassi = (TextView) convertView.findViewById(R.id.tvChassi);
        holder.tvPlaca = (TextView) convertView.findViewById(R.id.tvPlaca);
        holder.tvAnoFabModelo = (TextView) convertView.findViewById(R.id.tvAnoFabModelo);
        holder.tvVeiculo = (TextView) convertView.findViewById(R.id.tvVeiculo);
        holder.tvTotal = (TextView) convertView.findViewById(R.id.tvTotal);

        convertView.setTag(holder);
        final OrdemServico ordemServico = (OrdemServico) getItem(position);
        holder.tvNomeCliente.setText(ordemServico.getNomeCliente());
        holder.tvCodOs.setText(ordemServico.getCodigoOs());
        holder.tvConsultor.setText(ordemServico.getNomeConsultor());
        holder.tvChassi.setText(ordemServico.getChassi());
        holder.tvPlaca.setText(ordemServico.getPlaca());
        holder.tvAnoFabModelo.setText(ordemServico.getAnoFabricacaoModelo());
        holder.tvVeiculo.setText(ordemServico.getVeiculo());
        // The numeric total becomes a string, goes through fromRealStringToDoubleString and then
        // formatCurrency before display.
        holder.tvTotal.setText(TextFormatter.formatCurrency(TextFormatter.fromRealStringToDoubleString(String.valueOf(ordemServico.getTotal()))));
        // A listener is set on each bind, so a recycled row opens the order now at its position,
        // captured in the final local.
        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, EncerramentoActivity.class);
                intent.putExtra("OrdemServico", ordemServico);
                // The order travels as an intent extra, so it must be Serializable or Parcelable;
                // request code 3 lets the host tell this result apart in onActivityResult.
                activity.startActivityForResult(intent, 3);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        public LinearLayout llItem;
        public TextView tvNomeCliente;
        public TextView tvCodOs;
        public TextView tvConsultor;
        public TextView tvChassi;
        public TextView tvPlaca;
        public TextView tvAnoFabModelo;
        public TextView tvVeiculo;
        public TextView tvTotal;
    }
}
