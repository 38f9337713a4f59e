/*
 * Supplies one list row per delivery item, taking the label from listaEntregas and reading and
 * writing the checkbox state in the static list
 * FichaGerenciamentoEntregaFragment.itensMarcadosEntrega, which the fragment shares. The row count
 * comes from idObservacaoEntregas, so listaEntregas and the shared list need at least that many
 * entries, or get throws IndexOutOfBoundsException. In read-only mode the checkboxes are disabled
 * and no listener is attached, so the shared list is never changed.
 */
package br.hyundai.linx.oficina.FichaGerenciamento;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

public class FichaGerenciamentoEntregaAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<Integer> idObservacaoEntregas;
    private final List<String> listaEntregas;
    private boolean isReadOnly;

    public FichaGerenciamentoEntregaAdapter(Activity activity, List<String> listaEntregas,
                                            List<Integer> idObservacaoEntregas,
                                            List<Boolean> itensMarcadosEntrega,
                                            boolean isReadOnly) {
        this.activity = activity;
        this.idObservacaoEntregas = idObservacaoEntregas;
        this.listaEntregas = listaEntregas;
        this.isReadOnly = isReadOnly;
    }

    @Override
    public int getCount() {
        return idObservacaoEntregas.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.ficha_gerenciamento_entrega_adapter, null, true);

        TextView textView = (TextView) rowView.findViewById(R.id.txt_entrega_adapter);
        CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.cb_entrega_adapter);

        // Checked state is kept in the fragment's shared list
        if(FichaGerenciamentoEntregaFragment.itensMarcadosEntrega.get(position)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        checkBox.setEnabled(!isReadOnly);

        if(!isReadOnly) {
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked ) {
                    // Removing and then re-adding at the same index replaces one value while
                    // keeping the size and every other position. For example, checking position 2
                    // in [false,false,false] gives [false,false,true]. Because position is an int,
                    // remove works by index, not by value.
                    FichaGerenciamentoEntregaFragment.itensMarcadosEntrega.remove(position);
                    FichaGerenciamentoEntregaFragment.itensMarcadosEntrega.add(position,true);
                } else {
                    FichaGerenciamentoEntregaFragment.itensMarcadosEntrega.remove(position);
                    FichaGerenciamentoEntregaFragment.itensMarcadosEntrega.add(position,false);
                }
            });
        }

        textView.setText(listaEntregas.get(position));

        return rowView;
    }
}
