/*
 * Shows the description of each Diagnosticos entry as one row. A new row is inflated on every
 * getView call, and the recycled view is not reused. getCount follows the list size, so the list
 * must be non-null. getItem and getItemId return fixed values, so the row's position is the only
 * key for an entry.
 */
package br.hyundai.linx.oficina.FichaGerenciamento;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

public class ResultadoDiagnosticoAdapter extends BaseAdapter {

    private Activity activity;
    private List<Diagnosticos> diagnosticosList;
    private TextView tvIdSolicitacao;
    private TextView tvIdDiagnopstico;
    private TextView tvDescricaoDiagnostico;

    public ResultadoDiagnosticoAdapter(Activity activity, List<Diagnosticos> diagnosticosList) {
        this.activity = activity;
        this.diagnosticosList = diagnosticosList;
    }

    @Override
    public int getCount() {
        return diagnosticosList.size();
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
    public View getView(int i, View view, ViewGroup parent) {
        final View adapter_view = activity.getLayoutInflater().inflate(R.layout.ficha_gerenciamento_resultado_diagnostico_adapter, null, true);

        // The other TextView fields are never assigned. Only the description is bound.
        tvDescricaoDiagnostico = adapter_view.findViewById(R.id.tv_desc_obs_resultado_diagnostico);

        tvDescricaoDiagnostico.setText(diagnosticosList.get(i).getDesDiagnostico());

        return adapter_view;
    }
}
