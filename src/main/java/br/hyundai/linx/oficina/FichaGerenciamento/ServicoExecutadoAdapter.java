/*
 * Shows the description of each AcaoReparos entry as one row. A new row is inflated on every
 * getView call, and the recycled view is ignored. getCount follows the list size, so the list must
 * be non-null. getItem and getItemId return fixed values, so an entry is identified only by its
 * row position.
 */
package br.hyundai.linx.oficina.FichaGerenciamento;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

public class ServicoExecutadoAdapter extends BaseAdapter {

    private Activity activity;
    private List<AcaoReparos> acaoReparosList;
    private TextView tvIdSolicitacao;
    private TextView tvIdDiagnostico;
    private TextView tvIdAcao;
    private TextView tvDescricaoAcao;

    public ServicoExecutadoAdapter(Activity activity, List<AcaoReparos> acaoReparosList) {
        this.activity = activity;
        this.acaoReparosList = acaoReparosList;
    }

    @Override
    public int getCount() {
        return acaoReparosList.size();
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
        final View adapter_view = activity.getLayoutInflater().inflate(R.layout.ficha_gerenciamento_servico_executado_adapter, null, true);

        // Only the description is bound, and the ID TextView fields are left unassigned.
        tvDescricaoAcao = adapter_view.findViewById(R.id.tv_desc_obs_servico_executado);

        tvDescricaoAcao.setText(acaoReparosList.get(i).getDesAcaoReparo());

        return adapter_view;
    }
}
