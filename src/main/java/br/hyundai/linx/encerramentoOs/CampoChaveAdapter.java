/*
 * Adapts a list of CampoChave entries for a spinner or list, showing each entry's numeric code and
 * description in the shared spinner_cod_desc_list_item row. Row views are inflated once and reused
 * through the ViewHolder kept in the view tag.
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

import linx.lib.model.checkin.CampoChave;

public class CampoChaveAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<CampoChave> fontes;

    public CampoChaveAdapter(Context context, List<CampoChave> fontes) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.fontes = fontes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            // First use of a row: inflate it with no parent and cache both TextViews in the tag so
            // the else branch skips the lookups.
            convertView = inflater.inflate(R.layout.spinner_cod_desc_list_item, null);
            holder.tvCodigo = (TextView) convertView.findViewById(R.id.tv_codigo);
            holder.tvDescricao = (TextView) convertView.findViewById(R.id.tv_descricao);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The code goes through String.valueOf because setText with an int would be taken as a
        // string resource id.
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
        // The item id is the entry's code, so two entries with the same code report the same id.
        return fontes.get(position).getCodigo();
    }

    private static class ViewHolder {
        public TextView tvCodigo;
        public TextView tvDescricao;
    }
}
