/*
 * Fills the rows of a list or spinner with the code and description of each Transacao from the
 * list given at construction. A ViewHolder is stored in each new row's tag, so recycled rows reuse
 * their looked-up TextViews instead of searching the layout again. Counts, items and ids come
 * straight from the list, and each id is simply the position.
 */
package br.hyundai.linx.encerramentoOs;

import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.encerramentoOs.Transacao;

public class TransacoesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Transacao> fontes;
    private Context context;
    /**
     * The row's tag caches the holder, so each row layout is searched only once, when it is
     * created.
     */
    private static class ViewHolder {
        public TextView tvCodigo;
        public TextView tvDescricao;
    }

    public TransacoesAdapter(Context context, List<Transacao> fontes){
        this.inflater = (LayoutInflater)context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.fontes = fontes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TransacoesAdapter.ViewHolder holder;
        View rowView = convertView;

        if (rowView == null) {
            holder = new TransacoesAdapter.ViewHolder();
            rowView = inflater.inflate(R.layout.spinner_cod_desc_list_item, null);
            holder.tvCodigo = (TextView) rowView.findViewById(R.id.tv_codigo);
            holder.tvDescricao = (TextView)rowView.findViewById(R.id.tv_descricao);

            rowView.setTag(holder);
        } else {
            // A recycled row must have been created by this adapter, since the tag is cast back to
            // this holder type.
            holder = (TransacoesAdapter.ViewHolder) rowView.getTag();
        }

        // String.valueOf turns the code into text whatever its type, so setText never gets a bare
        // int that it would read as a resource id.
        holder.tvCodigo.setText(String.valueOf(this.fontes.get(position).getCodigo()));
        holder.tvDescricao.setText(this.fontes.get(position).getDescricao());

        return rowView;
    }

    @Override
    public int getCount() {
        return this.fontes.size();
    }

    @Override
    public Object getItem(int i) {
        return this.fontes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
