/*
 * Binds OrdemServico records to list rows with the same fields as the order search list, colors
 * the order code by status and opens ValorizacaoActivity when a row is tapped. The list is held by
 * reference, read by position in getCount, getItem and getView, and replaced through
 * setOrdensServico without notifying the view. The activity is started from the application
 * context, so it runs with FLAG_ACTIVITY_NEW_TASK and returns no result here.
 */
package br.hyundai.linx.encerramentoOs;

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

public class BuscarOsAdapter extends BaseAdapter {

    /**
     * Key under which the tapped order is put into the intent; the receiving activity must read
     * the same key.
     */
    public static final String EXTRA_ORDEM_SERVICO = "OrdemServico";
    /**
     * Hex strings parsed by Color.parseColor when binding; open orders get #003366, every other
     * status gets black.
     */
    public static final String COR_OS_ABERTA = "#003366";
    public static final String COR_OS_FECHADA = "#000000";

    public LayoutInflater inflater;
    private Context context;
    private ArrayList<OrdemServico> ordensServico;

    public BuscarOsAdapter(Activity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The application context is used for the intent and startActivity, so the click listener
        // keeps no reference to the activity.
        context =  activity.getApplicationContext();
        ordensServico = new ArrayList<>();
    }

    public BuscarOsAdapter(Activity activity, ArrayList<OrdemServico> ordensServico) {
        this(activity);
        this.context = activity.getApplicationContext();
        this.ordensServico = ordensServico;
    }

    public void setOrdensServico(ArrayList<OrdemServico> ordensServico){
        // Only replaces the reference; notifyDataSetChanged must be called for rows to change.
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
        // Row position is returned as the id, so ids are not tied to an order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.busca_valorizacao_os_item, parent, false);

        } else {
            // Resets a recycled row's background to transparent (ARGB 0) so no earlier color
            // carries over.
            convertView.setBackgroundColor(0);
        }

        LinearLayout layoutPrincipal = (LinearLayout) convertView.findViewById(R.id.llItem);
        FrameLayout frameLayout = (FrameLayout) convertView.findViewById(R.id.flMaisResultados);
        // The item block is shown and the flMaisResultados frame hidden on every bind, so a
        // recycled row never keeps the other state.
        layoutPrincipal.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.GONE);
        // A holder is rebuilt on each call, so the view lookups below repeat for every bind.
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
        // The total is stringified, converted by fromRealStringToDoubleString and then formatted
        // as currency.
        holder.tvTotal.setText(TextFormatter.formatCurrency(TextFormatter.fromRealStringToDoubleString(String.valueOf(ordemServico.getTotal()))));
        // Only status "A" selects COR_OS_ABERTA; any other value, including lowercase "a", gets
        // COR_OS_FECHADA.
        holder.tvCodOs.setTextColor(Color.parseColor(ordemServico.getStatus().equals("A") ? COR_OS_ABERTA : COR_OS_FECHADA));

        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ValorizacaoActivity.class);
                // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
                // non-Activity context; without it startActivity throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_ORDEM_SERVICO, ordemServico);
                // Plain startActivity, so nothing is returned to the list screen.
                context.startActivity(intent);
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
