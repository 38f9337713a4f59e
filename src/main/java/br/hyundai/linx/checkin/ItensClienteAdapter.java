/*
 * Adapts a list of Cliente records for a list view, showing each client's name as bold, centered
 * text. Rows are reused through a ViewHolder kept in the view tag, and each row's id is its
 * position.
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
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;

import java.util.List;

public class ItensClienteAdapter extends BaseAdapter {
    @SuppressWarnings("unused")
    public static class ViewHolder {
        TextView tvNome;

    }

    private LayoutInflater inflater;

    private List<Cliente> clientes;

    /**
     * Holds only the last client bound by getView and is overwritten on every call.
     */
    private Cliente cliente;

    public ItensClienteAdapter(Context context, List<Cliente> clientes) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clientes = clientes;
    }

    @Override
    public int getCount() {
        // Reads the caller's list directly on each call, so the count follows that list as it
        // stands.
        return this.clientes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.clientes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A row is inflated only when no recycled view is offered; recycled rows already carry
        // their holder in the tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.avaliacao_seminovo_cliente_nome_child, parent, false);

            holder = new ViewHolder();

            holder.tvNome = (TextView) convertView.findViewById(R.id.tv_avaliacao_pedido_cliente_nome);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        this.cliente = (Cliente) this.getItem(position);

        holder.tvNome.setText(cliente.getNomeCliente());
        // setMinimumHeight takes pixels, so 40 is not scaled by screen density.
        holder.tvNome.setMinimumHeight(40);
        holder.tvNome.setTypeface(null, Typeface.BOLD);
        holder.tvNome.setGravity(Gravity.CENTER);

        return convertView;
    }
}
