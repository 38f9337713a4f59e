/*
 * Shows CondPagtoREINF entries as code-and-description rows in the shared
 * spinner_cod_desc_list_item layout, with getCodRendimento in the code column and getDescCodigo in
 * the description. Row views are reused through the ViewHolder stored in the view tag.
 */
package br.hyundai.linx.encerramentoOs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.encerramentoOs.CondPagtoREINF;

public class CondPagtoREINFAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<CondPagtoREINF> condPagtoREINF;

    public CondPagtoREINFAdapter(Context context, List<CondPagtoREINF> condPagtoREINF) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.condPagtoREINF = condPagtoREINF;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            // The holder set as tag below is what lets the else branch reuse the TextViews without
            // new lookups.
            convertView = inflater.inflate(R.layout.spinner_cod_desc_list_item, null);
            holder.tvCodigo = (TextView) convertView.findViewById(R.id.tv_codigo);
            holder.tvDescricao = (TextView) convertView.findViewById(R.id.tv_descricao);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // String.valueOf turns the code into text, since setText with an int would be read as a
        // resource id.
        holder.tvCodigo.setText(String.valueOf(condPagtoREINF.get(position).getCodRendimento()));
        holder.tvDescricao.setText(condPagtoREINF.get(position).getDescCodigo());

        return convertView;
    }

    @Override
    public int getCount() {
        return condPagtoREINF.size();
    }

    @Override
    public Object getItem(int position) {
        return condPagtoREINF.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so a selection must be read by position or through getItem, not
        // by id.
        return 0;
    }

    private static class ViewHolder {
        public TextView tvCodigo;
        public TextView tvDescricao;
    }
}
