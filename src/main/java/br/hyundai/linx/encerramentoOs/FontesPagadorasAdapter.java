/*
 * Shows FontePagadora entries as code-and-description rows in the shared
 * spinner_cod_desc_list_item layout, reusing row views through the ViewHolder kept in the view
 * tag. The list is held by reference and read by position in every method.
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

import linx.lib.model.encerramentoOs.FontePagadora;

public class FontesPagadorasAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<FontePagadora> fontes;

    public FontesPagadorasAdapter(Context context, List<FontePagadora> fontes) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.fontes = fontes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            // First use of a row: inflate it and cache the two TextViews in the tag for later
            // binds.
            convertView = inflater.inflate(R.layout.spinner_cod_desc_list_item, null);
            holder.tvCodigo = (TextView) convertView.findViewById(R.id.tv_codigo);
            holder.tvDescricao = (TextView) convertView.findViewById(R.id.tv_descricao);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The int code goes through String.valueOf because setText with an int would look up a
        // string resource.
        holder.tvCodigo.setText(String.valueOf(fontes.get(position).getCodigo()));
        holder.tvDescricao.setText(fontes.get(position).getDescricao());

        return convertView;
    }

    @Override
    public int getCount() {
        return fontes.size();
    }

    @Override
    public Object getItem(int position) {
        return fontes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All items share id 0, so callers identify a choice by position or getItem.
        return 0;
    }

    private static class ViewHolder {
        public TextView tvCodigo;
        public TextView tvDescricao;
    }
}
