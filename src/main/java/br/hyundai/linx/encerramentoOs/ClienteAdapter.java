/*
 * Shows a list of Cliente records, one line each as document number, a dash and the name, bold and
 * centered. Row views are inflated once and reused through the holder kept in the view tag; the
 * list is held by reference, so changes to it show only after the adapter is notified.
 */
package br.hyundai.linx.encerramentoOs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.hyundai.linx.R;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;

import java.util.List;

public class ClienteAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Cliente> clientes;

    public ClienteAdapter(Context context, List<Cliente> clientes) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clientes = clientes;
    }

    @Override
    public int getCount() {
        return clientes.size();
    }

    @Override
    public Object getItem(int index) {
        return clientes.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Ids are list positions, not client identifiers.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.encerramento_popup_clientes_item, parent, false);
            holder = new ViewHolder();
            holder.tvDescricao = (TextView) convertView.findViewById(R.id.tvDescricaoCliente);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so no lookup is repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        Cliente cliente = clientes.get(position);
        // For example, document value A and name B give the text "A - B".
        holder.tvDescricao.setText(cliente.getCpfCNPJ()+ " - " +  cliente.getNomeCliente());

        // Styling is applied on every bind, so a reused row always has these settings; the minimum
        // height of 40 is in pixels.
        holder.tvDescricao.setMinimumHeight(40);
        holder.tvDescricao.setTypeface(null, Typeface.BOLD);
        holder.tvDescricao.setGravity(Gravity.CENTER);

        return convertView;
    }

    private static class ViewHolder {
        public TextView tvDescricao;
    }
}
