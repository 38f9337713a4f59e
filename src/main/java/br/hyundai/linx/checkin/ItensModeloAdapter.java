/*
 * Adapts ItemSolicitacao entries to list rows that show each item's description in bold, centered
 * text with a minimum height of 40 pixels. getView inflates checkin_solicitacao_child_modelo only
 * when no recycled row is given, and otherwise reuses the ViewHolder kept in the row's tag. Item
 * ids are the list positions.
 */
package br.hyundai.linx.checkin;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.checkin.ItemSolicitacao;

/**
 * Classe Adapter para listar itens de solicitação
 */
public class ItensModeloAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<ItemSolicitacao> itens;

    /**
     * Holds only the last item bound by getView and is overwritten on every call.
     */
    private ItemSolicitacao itemSolicitacao;

    public final static int LIST_ITEM_SELECTED = 2;

    /**
     * Construtor da Classe
     * 
     * @param context
     *            do Android
     * @param modelos
     *            encontrados
     */
    public ItensModeloAdapter(Context context, List<ItemSolicitacao> modelos) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the caller's list reference, which getCount and getItem read directly.
        this.itens = modelos;
    }

    @Override
    public int getCount() {
        return this.itens.size();
    }

    @Override
    public Object getItem(int position) {
        return this.itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.checkin_solicitacao_child_modelo, parent, false);

            holder = new ViewHolder();

            holder.tvDescricao = (TextView) convertView.findViewById(R.id.tvDescricaoModeloVeiculoChekin);

            convertView.setTag(holder);

        } else {
            // Recycled rows must come from this adapter, because the tag is cast to this
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        this.itemSolicitacao = (ItemSolicitacao) this.getItem(position);
        holder.tvDescricao.setText(itemSolicitacao.getDescricaoItem());
        // Raw pixels, not scaled by screen density.
        holder.tvDescricao.setMinimumHeight(40);
        holder.tvDescricao.setTypeface(null, Typeface.BOLD);
        holder.tvDescricao.setGravity(Gravity.CENTER);

        return convertView;
    }

    /**
     * Classe estática ViewHolder
     * Armazena as Views do layout de cada item da Lista
     */
    private static class ViewHolder {
        public TextView tvDescricao;
    }
}
