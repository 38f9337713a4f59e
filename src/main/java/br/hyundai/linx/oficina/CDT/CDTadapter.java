/*
 * Turns a list of CdtCardItem into one card view per row for the CDT agenda list. getCount and
 * getItemId follow the list size and the row position. getView inflates cdt_adapter, looks up its
 * panels and text views, then colors them and fills their text according to the item's
 * CdtTipoCardEnum. The list is held by reference, so clear empties the caller's list too.
 */
package br.hyundai.linx.oficina.CDT;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

/**
 * Popula os cards da agenda do CDT.
 */
public class CDTadapter extends BaseAdapter {

    /**
     * Used only for its layout inflater; the colors are read from context's resources instead.
     */
    private final Activity activity;
    private final List<CdtCardItem> cdtCardItems;
    private final Context context;

    public CDTadapter(Activity activity, Context context, List<CdtCardItem> cdtCardItems) {
        this.activity = activity;
        this.context = context;
        this.cdtCardItems = cdtCardItems;
    }

    /**
     * Removes the items from the same list object that was passed to the constructor, so getCount
     * drops to zero.
     */
    public void clear() {
        this.cdtCardItems.clear();
    }

    @Override
    public int getCount() {
        return cdtCardItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh card from cdt_adapter on each call. position must be from 0 to getCount() -
     * 1, or cdtCardItems.get throws IndexOutOfBoundsException.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View view2 = inflater.inflate(R.layout.cdt_adapter, null, true);

        // Collects the card's four panels and seven text views so the switch below can reach them.
        ViewHolder holder = new ViewHolder();

        holder.llCard = (LinearLayout) view2.findViewById(R.id.ll_card);
        holder.llDadosCliente = (LinearLayout) view2
                .findViewById(R.id.ll_dados_cliente);
        holder.llDataHoraInicio = (LinearLayout) view2
                .findViewById(R.id.ll_data_hora_inicio);
        holder.llDataHoraFim = (LinearLayout) view2
                .findViewById(R.id.ll_data_hora_fim);
        holder.tvHora = (TextView) view2.findViewById(R.id.tv_hora);
        holder.tvStatus = (TextView) view2.findViewById(R.id.tv_status);
        holder.tvDataInicio = (TextView) view2.findViewById(R.id.tv_data_inicio);
        holder.tvDataFim = (TextView) view2.findViewById(R.id.tv_data_fim);
        holder.tvHoraInicio = (TextView) view2.findViewById(R.id.tv_hora_inicio);
        holder.tvHoraFim = (TextView) view2.findViewById(R.id.tv_hora_fim);
        holder.tvPlacaVeiculo = (TextView) view2
                .findViewById(R.id.tv_placa_veiculo);

        CdtCardItem cdtCardItem = cdtCardItems.get(position);

        // A null card type makes this switch throw NullPointerException. Every branch sets tvHora
        // from getHoraCard, but only INICIO_DE_AGENDAMENTO also fills status, dates, times and
        // plate; the other types leave those views as the layout defines them.
        switch (cdtCardItem.getCdtTipoCardEnum()) {
            case PERIODO_VAZIO:

                holder.llCard.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.llDadosCliente.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.llDataHoraInicio.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.llDataHoraFim.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.tvHora.setText(cdtCardItem.getHoraCard());
                break;
            // Blocked and break periods share one branch and look the same, with all four panels
            // in dark gray.
            case PERIODO_BLOQUEADO:
            case PERIODO_INTERVALO:
                holder.llCard.setBackgroundColor(context.getResources().getColor(R.color.gray_dark));
                holder.llDadosCliente.setBackgroundColor(context.getResources().getColor(R.color.gray_dark));
                holder.llDataHoraInicio.setBackgroundColor(context.getResources().getColor(R.color.gray_dark));
                holder.llDataHoraFim.setBackgroundColor(context.getResources().getColor(R.color.gray_dark));
                holder.tvHora.setText(cdtCardItem.getHoraCard());
                break;
            case INICIO_DE_AGENDAMENTO:
                // The start of a booking is the only case where the card frame and its inner
                // panels differ: a yellow frame around light gray panels that hold the booking
                // data.
                holder.llCard.setBackgroundColor(context.getResources().getColor(R.color.yellow_inv));
                holder.llDadosCliente.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
                holder.llDataHoraInicio.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
                holder.llDataHoraFim.setBackgroundColor(context.getResources().getColor(R.color.gray_light));

                holder.tvStatus.setText(cdtCardItem.getStatus());
                holder.tvDataInicio.setText(cdtCardItem.getDataInicioFormatada());
                holder.tvDataFim.setText(cdtCardItem.getDataFimFormatada());
                holder.tvHoraInicio.setText(cdtCardItem.getHoraInicioFormatada());
                holder.tvHoraFim.setText(cdtCardItem.getHoraFimFormatada());
                holder.tvPlacaVeiculo.setText(cdtCardItem.getPlacaVeiculo());

                holder.tvHora.setText(cdtCardItem.getHoraCard());
                break;
            // Later slots of a booking paint all four panels solid yellow and show only the hour,
            // without any booking data.
            case CONTINUACAO_DE_AGENDAMENTO:
                holder.llCard.setBackgroundColor(context.getResources().getColor(R.color.yellow_inv));
                holder.llDadosCliente.setBackgroundColor(context.getResources().getColor(R.color.yellow_inv));
                holder.llDataHoraInicio.setBackgroundColor(context.getResources().getColor(R.color.yellow_inv));
                holder.llDataHoraFim.setBackgroundColor(context.getResources().getColor(R.color.yellow_inv));

                holder.tvHora.setText(cdtCardItem.getHoraCard());
                break;
            // No current CdtTipoCardEnum value reaches this branch; a new value would keep the
            // layout's default look.
            default:
                break;
        }
        return view2;
    }

    /**
     * Plain holder for the views looked up in getView. Its private fields are reachable from
     * CDTadapter because it is a nested class.
     */
    public static class ViewHolder {
        private LinearLayout llCard;
        private LinearLayout llDadosCliente;
        private LinearLayout llDataHoraInicio;
        private LinearLayout llDataHoraFim;
        private TextView tvHora;
        private TextView tvDataInicio;
        private TextView tvDataFim;
        private TextView tvHoraInicio;
        private TextView tvHoraFim;
        private TextView tvStatus;
        private TextView tvPlacaVeiculo;
    }
}
