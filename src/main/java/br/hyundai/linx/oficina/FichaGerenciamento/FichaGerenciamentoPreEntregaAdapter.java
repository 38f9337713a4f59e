/*
 * Renders one pre-delivery checklist row per entry, showing the text from listaEntregas and a
 * checkbox. The checkbox state is read from and written back to the static
 * FichaGerenciamentoEntregaFragment.itensMarcadosPreEntrega at the row's position. getView indexes
 * all three lists by position, so each needs at least getCount() entries. In read-only mode the
 * checkboxes are disabled and never write.
 */
package br.hyundai.linx.oficina.FichaGerenciamento;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

public class FichaGerenciamentoPreEntregaAdapter extends BaseAdapter {
	
	private final Activity activity;
	private final List<Integer> idObservacaoEntregas;
	private final List<String> listaEntregas;
    private boolean isReadOnly;

    public FichaGerenciamentoPreEntregaAdapter(Activity activity, List<String> listaEntregas, List<Integer> idObservacaoEntregas,
                                               List<Boolean> itensMarcados, boolean isReadOnly) {

        this.isReadOnly = isReadOnly;
        this.activity = activity;
        this.idObservacaoEntregas = idObservacaoEntregas;
        this.listaEntregas = listaEntregas;
	}

	@Override
	public int getCount() {
		// The row count comes from the ids list, not from the texts or the checked states.
		return idObservacaoEntregas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		// A fresh row is inflated on every call, so no checkbox ever carries a listener left over
		// from another position.
		View rowView = activity.getLayoutInflater().inflate(R.layout.ficha_gerenciamento_entrega_adapter, null, true);
        TextView txtEntrega = (TextView) rowView.findViewById(R.id.txt_entrega_adapter);
        CheckBox cbEntrega = (CheckBox) rowView.findViewById(R.id.cb_entrega_adapter);

        // The state is restored before any listener is attached, so restoring it does not write
        // back into the list.
        if (FichaGerenciamentoEntregaFragment.itensMarcadosPreEntrega.get(position)) {
            cbEntrega.setChecked(true);
        } else {
            cbEntrega.setChecked(false);
        }

        cbEntrega.setEnabled(!isReadOnly);
        if (!isReadOnly) {
            cbEntrega.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked) {
                    // Removing and then adding at the same index replaces the value and keeps the
                    // list size unchanged.
                    FichaGerenciamentoEntregaFragment.itensMarcadosPreEntrega.remove(position);
                    FichaGerenciamentoEntregaFragment.itensMarcadosPreEntrega.add(position, true);
                } else {
                    FichaGerenciamentoEntregaFragment.itensMarcadosPreEntrega.remove(position);
                    FichaGerenciamentoEntregaFragment.itensMarcadosPreEntrega.add(position, false);
                }
            });
        }


        txtEntrega.setText(listaEntregas.get(position));
		
		return rowView;
	}

}
