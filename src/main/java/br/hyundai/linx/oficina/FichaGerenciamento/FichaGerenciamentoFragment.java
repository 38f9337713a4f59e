/*
 * Shows a service sheet's scheduling problems, diagnoses and repair actions in three lists, and
 * lets the user add, edit and delete diagnoses and repair actions through popup dialogs. The data
 * and adapters live in static fields of FichaGerenciamentoActivity, which all popups read and
 * change directly. Each confirming button follows the same steps: change the static lists,
 * re-attach the matching adapter so the list redraws, dismiss the popup, then call
 * FichaGerenciamentoActivity.salvarAlteracoesServicos. When
 * FichaGerenciamentoActivity.visualizacaoConsultor is set, taps on either editable list and the
 * repair-action add button do nothing. A diagnosis can only be added under an existing
 * solicitation, and a repair action only under an existing diagnosis.
 */
package br.hyundai.linx.oficina.FichaGerenciamento;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.R;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.Filial;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.Service;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;

/**
 * Registers as an OnPostTaskListener, but its onTaskFinished has an empty body, so task results
 * change nothing here.
 */
public class FichaGerenciamentoFragment extends Fragment implements OnPostTaskListener {

    private Spinner spSelecionaSolicitacao;
    private Spinner spSelecionaDiagnostico;
    private EditText etAdicionaDiagnostico;
    private EditText etAdicionaAcaoReparo;
    private EditText etAlteraDiagnostico;
    private EditText etAlteraAcaoReparo;
    /**
     * All four popups share this field and each build replaces it. The button lambdas read the
     * field when clicked, so they dismiss the most recently built popup.
     */
    private Dialog dialogAlteracao;
    /**
     * Taken once in onCreate. Its company and dealer codes are parsed with Integer.parseInt for
     * every new item, so a non-numeric code throws NumberFormatException when the add button is
     * clicked.
     */
    private Filial filial;
    private ListView lvObservacaoServicoExecutado;
    private ListView lvObservacaoResultadoDiagnostico;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.filial = HYUNDAIMobile.FilialOnline;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ficha_gerenciamento_fragment, container,
                false);
        ListView lvObsProblemaAgendamento = (ListView) rootView.findViewById(R.id.lv_obs_problema_agendamento);
        lvObservacaoResultadoDiagnostico = (ListView) rootView.findViewById(R.id.lv_obs_resultado_diagnostico);
        lvObservacaoServicoExecutado = (ListView) rootView.findViewById(R.id.lv_obs_servico_executado);

        ImageView ivAddDiagnostico = (ImageView) rootView.findViewById(R.id.iv_add_diagnostico);
        ImageView ivAddAcaoReparo = (ImageView) rootView.findViewById(R.id.iv_add_acao_reparo);

        // The adapters are the activity's static instances, so the activity and this fragment
        // display the same objects. Re-attaching one later forces its list to redraw after the
        // lists change.
        lvObsProblemaAgendamento.setAdapter(FichaGerenciamentoActivity.problemaAgendamentoAdapter);
        lvObservacaoResultadoDiagnostico.setAdapter(FichaGerenciamentoActivity.resultadoDiagnosticoAdapter);
        lvObservacaoServicoExecutado.setAdapter(FichaGerenciamentoActivity.servicoExecutadoAdapter);
        lvObservacaoResultadoDiagnostico.setOnItemClickListener((adapterView, view, i, l) -> {

            if (FichaGerenciamentoActivity.visualizacaoConsultor) {
                return;
            }

            // The tapped row index is used directly as an index into diagnosticosList. When that
            // list is null or too short, the popup opens with empty text instead of throwing.
            if (FichaGerenciamentoActivity.diagnosticosList != null && FichaGerenciamentoActivity.diagnosticosList.size() > i) {
                buildPopupAlteraDiagnostico(i, FichaGerenciamentoActivity.diagnosticosList.get(i).getDesDiagnostico());
            } else {
                buildPopupAlteraDiagnostico(i, "");
            }

        });
        lvObservacaoServicoExecutado.setOnItemClickListener((adapterView, view, i, l) -> {
            if (FichaGerenciamentoActivity.visualizacaoConsultor) {
                return;
            }

            // Same index rule as the diagnosis list, here applied to acaoReparosList.
            if (FichaGerenciamentoActivity.acaoReparosList != null && FichaGerenciamentoActivity.acaoReparosList.size() > i) {
                buildPopupAlteraAcaoReparo(i, FichaGerenciamentoActivity.acaoReparosList.get(i).getDesAcaoReparo());
            } else {
                buildPopupAlteraAcaoReparo(i, "");
            }
        });
        ivAddAcaoReparo.setOnClickListener(v -> {

            if (FichaGerenciamentoActivity.visualizacaoConsultor) {
                return;
            }

            // At least one diagnosis must exist before a repair action can be added. Otherwise a
            // warning is shown instead of the popup.
            if (FichaGerenciamentoActivity.diagnosticosList.size() > 0) {
                buildPopupAdicionarAcaoReparo();
            } else {
                DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Para adicionar um serviço executado é necessário que exista um diagnóstico", null);
            }
        });
        ivAddDiagnostico.setOnClickListener(v -> {
            // No consultant-view check here, because buildPopupAdicionarDiagnostico makes that
            // check itself.
            buildPopupAdicionarDiagnostico();
        });

        return rootView;
    }

    @Override
    public void onTaskFinished(String tag, Object data, Service.Operation op,
                               boolean success) {

    }

    /**
     * Builds the add-diagnosis popup. It does nothing in consultant view, and shows a warning
     * instead when there are no solicitations to attach a diagnosis to.
     */
    private void buildPopupAdicionarDiagnostico() {

        if (FichaGerenciamentoActivity.visualizacaoConsultor) {
            return;
        }

        if (FichaGerenciamentoActivity.solicitacoesFichaGerenciamentoList == null || FichaGerenciamentoActivity.solicitacoesFichaGerenciamentoList.isEmpty()) {
            DialogHelper.showOkDialog(getFragmentManager(), "Atenção", "Não há problemas citados durante o agendamento, para adicionar um diagnóstico executado é necessário que exista um problema", null);
            return;
        }

        dialogAlteracao = new Dialog(getContext());
        dialogAlteracao.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAlteracao.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAlteracao.setContentView(R.layout.adicionar_diagnostico_popup);
        dialogAlteracao.setCancelable(true);

        spSelecionaSolicitacao = (Spinner) dialogAlteracao.findViewById(R.id.sp_seleciona_solicitacao);
        etAdicionaDiagnostico = (EditText) dialogAlteracao.findViewById(R.id.et_adiciona_diagnostico);
        Button btnCancelar = (Button) dialogAlteracao.findViewById(R.id.bt_cancelar);
        Button btnAddDiagnostico = (Button) dialogAlteracao.findViewById(R.id.bt_add_diagnostico);


        // These two lists are built in the same order, so spinner position i maps to
        // nroSolicitacoes.get(i). For example, solicitation 7 described as "Ruído" appears as "7 -
        // Ruído" and maps to 7.
        List<String> solicitacoes = new ArrayList<>();
        List<Integer> nroSolicitacoes = new ArrayList<>();

        for (SolicitacoesFichaGerenciamento solicitacoes1 : FichaGerenciamentoActivity.solicitacoesFichaGerenciamentoList) {
            solicitacoes.add(solicitacoes1.getNroSolicitacao() + " - " + solicitacoes1.getDesSolicitacao());
            nroSolicitacoes.add(solicitacoes1.getNroSolicitacao());
        }

        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, solicitacoes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSelecionaSolicitacao.setAdapter(adapter);

        btnCancelar.setOnClickListener(v -> dialogAlteracao.dismiss());
        btnAddDiagnostico.setOnClickListener(v -> {
            Diagnosticos diagnostico = new Diagnosticos();

            // The spinner position picks the solicitation number from the parallel list built
            // above, not from the label text.
            diagnostico.setNroSolicitacao(nroSolicitacoes.get(spSelecionaSolicitacao.getSelectedItemPosition()));
            diagnostico.setEmpresa(Integer.parseInt(filial.getCodigoEmpresa()));
            diagnostico.setRevenda(Integer.parseInt(filial.getCodigoRevenda()));
            diagnostico.setDesDiagnostico(etAdicionaDiagnostico.getText().toString());
            diagnostico.setContato(FichaGerenciamentoActivity.contato);
            // Matches solicitations by number, so the new diagnosis is attached and numbered under
            // every solicitation that carries the selected number.
            for (SolicitacoesFichaGerenciamento solicitacoes1 : FichaGerenciamentoActivity.solicitacoesFichaGerenciamentoList) {
                if (solicitacoes1.getNroSolicitacao() == diagnostico.getNroSolicitacao()) {
                    // Diagnoses are numbered per solicitation as its highest number plus one: a
                    // solicitation holding diagnoses 1 and 3 gives the new one number 4. The
                    // same object goes into both the solicitation and the flat diagnosticosList.
                    int maiorNro = 0;
                    for (Diagnosticos d : solicitacoes1.getDiagnosticosList()) maiorNro = Math.max(maiorNro, d.getNroDiagnostico());
                    diagnostico.setNroDiagnostico(maiorNro + 1);
                    solicitacoes1.addDiagnostico(diagnostico);
                }
            }
            FichaGerenciamentoActivity.diagnosticosList.add(diagnostico);
            lvObservacaoResultadoDiagnostico.setAdapter(FichaGerenciamentoActivity.resultadoDiagnosticoAdapter);
            dialogAlteracao.dismiss();
            // Runs after dismiss. A JSONException is only printed, so the in-memory lists keep the
            // change even if saving fails.
            try {
                FichaGerenciamentoActivity.salvarAlteracoesServicos();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        dialogAlteracao.show();
    }

    /**
     * Builds the add-repair-action popup, offering every diagnosis in the flat diagnosticosList as
     * a choice.
     */
    private void buildPopupAdicionarAcaoReparo() {

        if (FichaGerenciamentoActivity.diagnosticosList == null || FichaGerenciamentoActivity.diagnosticosList.isEmpty()) {
            DialogHelper.showOkDialog(getFragmentManager(), "Atenção", "", null);
            return;
        }

        dialogAlteracao = new Dialog(getContext());
        dialogAlteracao.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAlteracao.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAlteracao.setContentView(R.layout.adicionar_acao_reparo_popup);
        dialogAlteracao.setCancelable(true);

        spSelecionaDiagnostico = (Spinner) dialogAlteracao.findViewById(R.id.sp_seleciona_diagnostico);
        etAdicionaAcaoReparo = (EditText) dialogAlteracao.findViewById(R.id.et_adiciona_acao_reparo);
        Button btnCancelar = (Button) dialogAlteracao.findViewById(R.id.bt_cancelar);
        Button btnAddAcaoReparo = (Button) dialogAlteracao.findViewById(R.id.bt_add_acao_reparo);

        // Three parallel lists indexed by spinner position. Solicitation 3, diagnosis 2 with text
        // "Troca" shows as "3 - 2 - Troca".
        List<String> diagnosticos = new ArrayList<>();
        List<Integer> nroSolicitacoes = new ArrayList<>();
        List<Integer> nroDiagnostico = new ArrayList<>();

        for (Diagnosticos diagnostico : FichaGerenciamentoActivity.diagnosticosList) {
            diagnosticos.add(diagnostico.getNroSolicitacao() + " - " + diagnostico.getNroDiagnostico() + " - " + diagnostico.getDesDiagnostico());
            nroSolicitacoes.add(diagnostico.getNroSolicitacao());
            nroDiagnostico.add(diagnostico.getNroDiagnostico());
        }

        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, diagnosticos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSelecionaDiagnostico.setAdapter(adapter);

        btnCancelar.setOnClickListener(v -> dialogAlteracao.dismiss());
        btnAddAcaoReparo.setOnClickListener(v -> {
            AcaoReparos acaoReparo = new AcaoReparos();

            acaoReparo.setNroSolicitacao(nroSolicitacoes.get(spSelecionaDiagnostico.getSelectedItemPosition()));
            acaoReparo.setNroDiagnostico(nroDiagnostico.get(spSelecionaDiagnostico.getSelectedItemPosition()));
            acaoReparo.setEmpresa(Integer.parseInt(filial.getCodigoEmpresa()));
            acaoReparo.setRevenda(Integer.parseInt(filial.getCodigoRevenda()));
            acaoReparo.setDesAcaoReparo(etAdicionaAcaoReparo.getText().toString());
            acaoReparo.setContato(FichaGerenciamentoActivity.contato);
            // Finds the chosen diagnosis by both numbers and numbers the action as its highest
            // number plus one. Existing actions 1 and 2 give 3, and a diagnosis with a null action
            // list gives 1.
            for (Diagnosticos diag : FichaGerenciamentoActivity.diagnosticosList) {
                if (diag.getNroSolicitacao() == acaoReparo.getNroSolicitacao() && diag.getNroDiagnostico() == acaoReparo.getNroDiagnostico()) {
                    if (diag.getAcaoReparosList() != null) {
                        int maiorNro = 0;
                        for (AcaoReparos a : diag.getAcaoReparosList()) maiorNro = Math.max(maiorNro, a.getNroAcaoReparo());
                        acaoReparo.setNroAcaoReparo(maiorNro + 1);
                    } else {
                        acaoReparo.setNroAcaoReparo(1);
                    }
                    diag.addAcaoReparo(acaoReparo);
                }
            }
            // The action is also appended to the flat list that the executed-service list
            // displays.
            FichaGerenciamentoActivity.acaoReparosList.add(acaoReparo);
            lvObservacaoServicoExecutado.setAdapter(FichaGerenciamentoActivity.servicoExecutadoAdapter);
            dialogAlteracao.dismiss();
            try {
                FichaGerenciamentoActivity.salvarAlteracoesServicos();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });

        dialogAlteracao.show();
    }

    /**
     * Opens the edit/delete popup for the diagnosis at index pos of diagnosticosList, with its
     * text prefilled.
     */
    private void buildPopupAlteraDiagnostico(final int pos, String comentario) {
        dialogAlteracao = new Dialog(getContext());
        dialogAlteracao.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAlteracao.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAlteracao.setContentView(R.layout.alteracao_diagnostico_popup);
        dialogAlteracao.setCancelable(true);

        Button btnAlterar = (Button) dialogAlteracao.findViewById(R.id.bt_alterar_diagnostico);
        Button btnExcluir = (Button) dialogAlteracao.findViewById(R.id.bt_excluir_diagnostico);
        etAlteraDiagnostico = (EditText) dialogAlteracao.findViewById(R.id.et_altera_diagnostico);

        etAlteraDiagnostico.setText(comentario);

        //region OnClick Listeners

        btnAlterar.setOnClickListener(v -> {
            if (!etAlteraDiagnostico.getText().toString().isEmpty()) {
                // Changes the object in place. A diagnosis added by this fragment is the same
                // object held by its solicitation, so both see the new text.
                FichaGerenciamentoActivity.diagnosticosList.get(pos).setDesDiagnostico(etAlteraDiagnostico.getText().toString());
                lvObservacaoResultadoDiagnostico.setAdapter(FichaGerenciamentoActivity.resultadoDiagnosticoAdapter);
                dialogAlteracao.dismiss();
                try {
                    FichaGerenciamentoActivity.salvarAlteracoesServicos();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Para alterar o diagnóstico é necessário inserir uma nova descrição.", null);
            }
        });

        // Deletion cascades in a fixed order: repair actions first, then the entry in the
        // solicitation's list, and the flat list last. The earlier steps read
        // diagnosticosList.get(pos), so removing it first would match the wrong diagnosis.
        btnExcluir.setOnClickListener(v -> {
            // Removes every repair action whose nroSolicitacao and nroDiagnostico equal those of
            // the diagnosis being deleted.
            for (int i = 0; i < FichaGerenciamentoActivity.acaoReparosList.size(); i++) {
                if (FichaGerenciamentoActivity.acaoReparosList.get(i).getNroDiagnostico() == FichaGerenciamentoActivity.diagnosticosList.get(pos).getNroDiagnostico()
                        && FichaGerenciamentoActivity.acaoReparosList.get(i).getNroSolicitacao() == FichaGerenciamentoActivity.diagnosticosList.get(pos).getNroSolicitacao()) {
                    FichaGerenciamentoActivity.acaoReparosList.remove(i);
                    // o próximo item ocupa agora a posição removida
                    i--;
                }
            }
            for (SolicitacoesFichaGerenciamento solicitacoes : FichaGerenciamentoActivity.solicitacoesFichaGerenciamentoList) {
                // Only the diagnosis is removed from the solicitation's list. The loop stops at
                // the first number match.
                if (FichaGerenciamentoActivity.diagnosticosList.get(pos).getNroSolicitacao() == solicitacoes.getNroSolicitacao()) {
                    // The index in that solicitation's list is found by matching nroDiagnostico.
                    for (int j = 0; j < solicitacoes.getDiagnosticosList().size(); j++) {
                        if (solicitacoes.getDiagnosticosList().get(j).getNroDiagnostico() == FichaGerenciamentoActivity.diagnosticosList.get(pos).getNroDiagnostico()) {
                            solicitacoes.deleteDiagnostico(j);
                            break;
                        }
                    }
                }
            }

            FichaGerenciamentoActivity.diagnosticosList.remove(pos);
            lvObservacaoResultadoDiagnostico.setAdapter(FichaGerenciamentoActivity.resultadoDiagnosticoAdapter);
            // Both lists redraw, because the diagnosis's repair actions were removed too.
            lvObservacaoServicoExecutado.setAdapter(FichaGerenciamentoActivity.servicoExecutadoAdapter);
            dialogAlteracao.dismiss();
            try {
                FichaGerenciamentoActivity.salvarAlteracoesServicos();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        //endregion

        dialogAlteracao.show();
    }

    /**
     * Opens the edit/delete popup for the repair action at index pos of acaoReparosList, with its
     * text prefilled.
     */
    private void buildPopupAlteraAcaoReparo(final int pos, String comentario) {
        dialogAlteracao = new Dialog(getContext());
        dialogAlteracao.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAlteracao.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAlteracao.setContentView(R.layout.alteracao_acao_reparo_popup);
        dialogAlteracao.setCancelable(true);

        Button btnAlterar = (Button) dialogAlteracao.findViewById(R.id.bt_alterar_acao_reparo);
        Button btnExcluir = (Button) dialogAlteracao.findViewById(R.id.bt_excluir_acao_reparo);
        etAlteraAcaoReparo = (EditText) dialogAlteracao.findViewById(R.id.et_altera_acao_reparo);

        etAlteraAcaoReparo.setText(comentario);

        //region OnClick Listeners

        btnExcluir.setOnClickListener(v -> {
            // Because pos is an int, this calls remove(int), which removes by index and returns
            // the removed object so it can be found in the per-diagnosis lists.
            AcaoReparos excluida = FichaGerenciamentoActivity.acaoReparosList.remove(pos);
            // also out of its diagnosis, the list that is saved
            for (Diagnosticos diag : FichaGerenciamentoActivity.diagnosticosList)
                if (diag.getAcaoReparosList() != null) diag.getAcaoReparosList().remove(excluida);
            lvObservacaoServicoExecutado.setAdapter(FichaGerenciamentoActivity.servicoExecutadoAdapter);
            dialogAlteracao.dismiss();
            try {
                FichaGerenciamentoActivity.salvarAlteracoesServicos();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        btnAlterar.setOnClickListener(v -> {
            // An empty description is rejected with a warning, and the popup stays open.
            if (!etAlteraAcaoReparo.getText().toString().isEmpty()) {
                // Changes the object in place. An action added by this fragment is the same object
                // held by its diagnosis, so both see the new text.
                FichaGerenciamentoActivity.acaoReparosList.get(pos).setDesAcaoReparo(etAlteraAcaoReparo.getText().toString());
                lvObservacaoServicoExecutado.setAdapter(FichaGerenciamentoActivity.servicoExecutadoAdapter);
                dialogAlteracao.dismiss();
                try {
                    FichaGerenciamentoActivity.salvarAlteracoesServicos();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Para alterar o serviço executado é necessário inserir uma nova descrição.", null);
            }
        });
        //endregion

        dialogAlteracao.show();
    }
}
