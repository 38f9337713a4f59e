/*
 * Lists the FormaPagamento entries of an order, one row each with description, number of days and
 * a currency-formatted value. The list is held by reference and read by position, and each getView
 * call binds the row from the entry at that position.
 */
package br.hyundai.linx.encerramentoOs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.encerramentoOs.FormaPagamento;
import linx.lib.util.TextFormatter;

public class FormaPagamentoOsAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private List<FormaPagamento> formasPagamento;

    public FormaPagamentoOsAdapter(Activity activity, List<FormaPagamento> formasPagamento){
        this.formasPagamento = formasPagamento;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return formasPagamento.size();
    }

    @Override
    public Object getItem(int position) {
        return formasPagamento.get(position);
    }

    @Override
    public long getItemId(int index) {
        // Ids are positions, so they shift if the list is reordered.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.encerramento_os_forma_pag_item, parent, false);
        } else {
            // A reused row gets a transparent background so color left from earlier use does not
            // carry over.
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        // The holder is not stored in the tag, so the three lookups run on every bind.
        ViewHolder holder = new ViewHolder();

        holder.tvDescricao = (TextView) convertView.findViewById(R.id.tvDescricao);
        holder.tvVencimento = (TextView) convertView.findViewById(R.id.tvVencimento);
        holder.tvValor = (TextView) convertView.findViewById(R.id.tvValor);

        FormaPagamento formaPagamento = formasPagamento.get(position);
        holder.tvDescricao.setText(formaPagamento.getDescricao());
        // The day count is an int, so it is converted to text first; for example 30 shows as "30",
        // whereas setText(30) would be read as a resource id.
        holder.tvVencimento.setText(Integer.toString(formaPagamento.getNroDias()));
        // The value goes straight to formatCurrency, unlike the order adapters, which first pass
        // the total through fromRealStringToDoubleString.
        holder.tvValor.setText(TextFormatter.formatCurrency(formaPagamento.getValor()));

        return convertView;
    }

    private static class ViewHolder {

        public TextView tvDescricao;
        public TextView tvVencimento;
        public TextView tvValor;
    }
}
