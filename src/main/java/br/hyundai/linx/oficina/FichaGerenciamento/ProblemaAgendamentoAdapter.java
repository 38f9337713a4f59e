/*
 * Binds each request in the given list to a row showing its description and a Sim/Não radio pair
 * for client confirmation. A new row is inflated on every getView call, and the recycled view is
 * ignored. When a radio is checked, the adapter writes "S" or "N" into
 * FichaGerenciamentoActivity's static request list at the same position and calls
 * salvarAlteracoesServicos. For that reason the static list and the list passed to this adapter
 * must share the same order.
 */
package br.hyundai.linx.oficina.FichaGerenciamento;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.hyundai.linx.R;
import br.linx.dmscore.util.IOUtilities;

import java.util.List;

import org.json.JSONException;

public class ProblemaAgendamentoAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<SolicitacoesFichaGerenciamento> solicitacoesFichaGerenciamentoList;

    public ProblemaAgendamentoAdapter(Activity activity, List<SolicitacoesFichaGerenciamento> solicitacoesFichaGerenciamento) {
        this.activity = activity;
        this.solicitacoesFichaGerenciamentoList = solicitacoesFichaGerenciamento;
    }


    @Override
    public int getCount() {
        return solicitacoesFichaGerenciamentoList.size();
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
    public View getView(final int i, View view, ViewGroup parent) {
        final View adapter_view = activity.getLayoutInflater().inflate(R.layout.ficha_gerenciamento_problema_agendamento_adapter, null, true);

        final TextView tvNumObs = adapter_view.findViewById(R.id.tv_num_obs_problema_agendamento);
        final TextView tvDescObs = adapter_view.findViewById(R.id.tv_desc_obs_problema_agendamento);
        final RadioButton rbSim = adapter_view.findViewById(R.id.rb_problema_agendamento_sim);
        final RadioButton rbNao = adapter_view.findViewById(R.id.rb_problema_agendamento_nao);
        final RadioGroup rgAdapter = adapter_view.findViewById(R.id.rg_adapter);

        // When FichaGerenciamentoActivity.visualizacaoConsultor is true, the row is read-only.
        rbSim.setEnabled(!FichaGerenciamentoActivity.visualizacaoConsultor);
        rbNao.setEnabled(!FichaGerenciamentoActivity.visualizacaoConsultor);
        rgAdapter.setEnabled(!FichaGerenciamentoActivity.visualizacaoConsultor);

        tvDescObs.setText(solicitacoesFichaGerenciamentoList.get(i).getDesSolicitacao());

        // Only "N" selects Não, and any other value selects Sim. confirmadoCliente must be
        // non-null, since a null value makes equals throw NullPointerException.
        if (solicitacoesFichaGerenciamentoList.get(i).getConfirmadoCliente().equals("N")) {
            rbNao.setChecked(true);
            rbSim.setChecked(false);
        } else {
            rbNao.setChecked(false);
            rbSim.setChecked(true);
        }

        // Normalize the stored value to "S"/"N" according to the checked button
        if (rbNao.isChecked()) {
            // Example: a stored "X" checks Sim above and is rewritten to "S" by the next block.
            // After binding, only "S" or "N" remain.
            solicitacoesFichaGerenciamentoList.get(i).setConfirmadoCliente("N");
        }

        if (rbSim.isChecked()) {
            solicitacoesFichaGerenciamentoList.get(i).setConfirmadoCliente("S");
        }

        // The listeners are attached after the initial setChecked calls, so binding a row does not
        // trigger a save; only user changes do. The button being unchecked fires with b false and
        // is skipped, so each switch saves once.
        rbSim.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                // This writes to the activity's static list rather than this adapter's field,
                // using the same index i.
                FichaGerenciamentoActivity.solicitacoesFichaGerenciamentoList.get(i).setConfirmadoCliente("S");
                try {
                    FichaGerenciamentoActivity.salvarAlteracoesServicos();
                } catch (JSONException e) {
                    IOUtilities.logException(activity,e);
                    e.printStackTrace();
                }
            }
        });

        rbNao.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                FichaGerenciamentoActivity.solicitacoesFichaGerenciamentoList.get(i).setConfirmadoCliente("N");
                try {
                    FichaGerenciamentoActivity.salvarAlteracoesServicos();
                } catch (JSONException e) {
                    IOUtilities.logException(activity,e);
                    e.printStackTrace();
                }
            }
        });

        return adapter_view;
    }
}
