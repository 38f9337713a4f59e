/*
 * Shows a check-in's service requests in two expandable lists, problems and ordinary requests, and
 * runs the service-order steps that follow from them: editing requests in
 * ManutencaoSolicitacaoActivity, collecting client and consultant signatures, opening one order or
 * one order per type, creating the vehicle entry note, and printing or e-mailing the order PDFs.
 * The host activity supplies the starting state through the listener interfaces cast in onCreate.
 * updateView writes both lists back into the activity's list after every change. PostTask answers
 * arrive in onTaskFinished keyed by Operation, Retrofit callbacks run inline, and RxJava chains
 * live in compositeDisposable until onStop clears them.
 */
package br.hyundai.linx.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.R;
import br.linx.dmscore.AppPreferences;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.aberturaos.PrioridadeVeiculo;
import br.linx.dmscore.model.oficina.checkin.GeraNotaEntradaVeiculoParametros;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.repositoryImp.CheckinRepositoryImpl;
import br.linx.dmscore.service.CheckinService;
import br.linx.dmscore.util.DMSDialogHelper;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.IOUtilities;
import br.linx.dmscore.util.exceptions.Linx412Exception;
import br.linx.dmscore.util.exceptions.LinxDialogConfirmationException;
import br.linx.dmscore.util.extensions.StringUtil;
import br.linx.dmscore.util.print.PrintPDFUtil;
import br.linx.dmscore.util.print.PrintPdfAdapter;
import br.linx.dmscore.views.oficina.ValorVeiculoPopup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import linx.lib.api.linxdms.CheckinOficinaInterface;
import linx.lib.api.linxdms.LinxDmsApiClient;
import linx.lib.api.linxdms.MobileInterface;
import linx.lib.api.linxdms.model.checkinoficina.AberturaOS;
import linx.lib.api.linxdms.model.checkinoficina.AberturaOsResposta;
import linx.lib.api.linxdms.model.checkinoficina.Perguntas;
import linx.lib.model.Filial;
import linx.lib.model.ModoOperacao;
import linx.lib.model.checkin.CategoriaOS;
import linx.lib.model.checkin.EvidenciaDois;
import linx.lib.model.checkin.EvidenciaMultipart;
import linx.lib.model.checkin.EvidenciasAssinatura;
import linx.lib.model.checkin.GeraOSChamada;
import linx.lib.model.checkin.GeraOSResposta;
import linx.lib.model.checkin.ImprimeOS;
import linx.lib.model.checkin.ItemSolicitacao;
import linx.lib.model.checkin.ListaCategoriaOSChamada;
import linx.lib.model.checkin.ListaCategoriaOSResposta;
import linx.lib.model.checkin.ListaEvidencias;
import linx.lib.model.checkin.ListaEvidenciasResposta;
import linx.lib.model.checkin.MotivoExclusao;
import linx.lib.model.checkin.Pacote;
import linx.lib.model.checkin.PacoteMidias;
import linx.lib.model.checkin.PdfOSResposta;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.VideoMidia;
import linx.lib.util.EmailUtils;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.draw.DrawView;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;
import linx.lib.util.net.NetworkHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service.Operation;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;
import linx.lib.util.ui.UiUtilities;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements the adapter callbacks (edit, remove, package choice, media popups), the
 * reason-selection callbacks and OnPostTaskListener. The last one matters because every PostTask
 * started here is given the listener field, which points back at this instance, so all of their
 * results are routed through onTaskFinished.
 */
public class SolicitacoesFragment extends Fragment implements SolicitacoesAdapter.OnManterSolicitacaoListener, MotivosNaoCompraAdapter.OnMotivoSelectedListener, OnPostTaskListener {

    /**
     * Request codes passed to startActivityForResult for ManutencaoSolicitacaoActivity.
     * onActivityResult compares against them to decide whether the returned solicitacao is
     * appended as a new item or written over the item at the returned position.
     */
    public static final int REQ_NOVA_SOLICITACAO = 1;
    public static final int REQ_MANUTENCAO_SOLICITACAO = 2;

    /**
     * Text of the progress dialog that geraNotaEntradaVeiculo opens before subscribing. The
     * subscriber closes it on success, on handled exceptions that reach the first dismiss, and on
     * stream error.
     */
    private static final String MSG_GERA_NOTA_ENTRADA = "Gerando a nota de entrada...";

    /**
     * Target size handed to ImageUtilities.shrinkImage and ImageLoader.loadImage whenever a stored
     * signature is drawn into one of the two popup thumbnails, so the thumbnails stay small
     * regardless of the size of the saved JPEG.
     */
    private static final int PIC_ASSINATURA_HEIGHT = 125;
    private static final int PIC_ASSINATURA_WIDTH = 222;
    /**
     * Request code tested in onActivityResult: a RESULT_OK for it closes the host activity, but
     * only after the user confirmed the success dialog and the pending-print counter has fallen to
     * zero or below.
     */
    private static final int PRINT_DIALOG_REQUEST = 2;

    private Spinner spCategoriaOS;
    private TextView etEmail;
    private TextView termoDeResponsabilidadeTextView;
    private LinearLayout emptyContentSolicitacoes;
    private Spinner spPeriodico;
    private CheckBox imprimir;
    /**
     * Exclusion reasons and suggestions obtained from the host activity in onCreate.
     * onSugestaoSelected changes the checked state of these same objects, so the activity sees the
     * change without any copy being made back.
     */
    private List<MotivoExclusao> motivosExclusao;
    private List<MotivoExclusao> sugestoesVw;
    /**
     * Ordinary requests and problems, kept apart. separarSolicitacoes fills them from the
     * activity's list by isProblema, the two adapters display these very list objects, and
     * updateView copies them back to the activity as requests first, then problems.
     */
    private List<Solicitacao> solicitacoes;
    private List<Solicitacao> problemas;
    private LinearLayout problemasLinearLayout;
    private LinearLayout solicitacoesLinearLayout;
    private TextView semProblemasTextView;
    private TextView semSolicitacoesTextView;
    private ExpandableListView elvSolicitacoes;
    private ExpandableListView elvProblemas;

    /**
     * Adapter for the problem list; solicitacoesAdapter further down serves the ordinary list.
     * Both are built in onCreate over the field lists, so any change to a list is followed by
     * notifyDataSetChanged on the matching adapter.
     */
    private SolicitacoesAdapter problemasAdapter;
    /**
     * Set to this in onCreate and handed to every PostTask, which is how task results come back
     * into onTaskFinished.
     */
    private OnPostTaskListener listener;
    /**
     * Kept so onDestroy can close the dialog of the last print task; manterEvidenciaTask holds the
     * latest signature upload in the same way.
     */
    private PostTask imprimeOSTask;
    private PostTask manterEvidenciaTask;
    /**
     * Passed along to ManutencaoSolicitacaoActivity as the isPassante extra when a new request is
     * created.
     */
    private boolean isPassante;
    private String codigoAgendaManter;
    List<CategoriaOS> categoriaOSList;
    List<PrioridadeVeiculo> listPrioridadeVeiculo;
    List<CategoriaOS> categoriaOSExternaList;
    Spinner spCategoriaOSExterna;
    List<CategoriaOS> categoriaOSInternaList;
    Spinner spCategoriaOSInterna;
    List<CategoriaOS> categoriaOSGarantiaList;
    Spinner spCategoriaOSGarantia;
    List<CategoriaOS> categoriaOSRevisaoList;
    Spinner spCategoriaOSRevisao;
    private Spinner spPrioridadeVeiculo;
    /**
     * Signature evidences, filled by carregaraAssinaturas at creation and replaced by the three
     * signature popups. verificaAssinaturas needs the consultant one plus the client delivery one
     * for a new order, or plus the client withdrawal one when the order is already open.
     */
    private EvidenciaDois evidenciaAssinaturaConsultorCheckin;
    private EvidenciaDois evidenciaAssinaturaClienteOSRetirada;
    private EvidenciaDois evidenciaAssinaturaClienteOS;
    private EvidenciaDois evidenciaAssinaturaConsultorOS;
    /**
     * Thumbnails inside whichever OS popup was built last; both buildPopupGeraOS and
     * buildPopupAssinaOS reassign them, and the signature popups draw into them after saving.
     */
    private ImageView assinaturaClienteAssinaOS;
    private ImageView assinaturaConsultorOS;
    private String chassiVeiculo;
    /**
     * Starts empty, becomes the resource text as soon as the terms request answers, and becomes
     * the server text when that request succeeds. It is shown in the order popup and in the client
     * delivery signature popup.
     */
    private String termoDeResponsabilidade = "";
    private int codigoCheckin;
    private String codigoAgenda;
    /**
     * Scratch flag reset by each signature save: true when listAssinatura already holds an
     * evidence with the same observation, which selects ALTERAR with the server's sequence instead
     * of INCLUIR with sequence 0.
     */
    private boolean gravouAssinatura;
    private Integer quilometragem;
    private CheckinActivity checkinActivity;
    private Integer codigoCliente;
    /**
     * Set from success dialogs when printing is checked and prints are pending; onActivityResult
     * finishes the activity only if it is true and no prints remain.
     */
    private boolean okPressionado = false;
    /**
     * Raised by one for each imprimeOS call and lowered by the print adapter's completion
     * callback; reaching zero or below finishes the host activity.
     */
    private int impressoesPendentes = 0;
    Dialog enviaDialog;
    private Dialog assinaEntregaDialog;

    /**
     * Signatures the server already has, as answered by LISTA_EVIDENCIAS. It starts empty and is
     * replaced each time a signature popup opens and calls carregaListaEvidencias.
     */
    List<EvidenciasAssinatura> listAssinatura;

    private ClienteFragment.ClienteListener clienteListener;
    private ChecklistFragment.EvidenciasListener evidenciasListener;
    private ManutencaoSolicitacaoActivity.ManutencaoListener manutencaoListener;
    private ChecklistFragment.ChecklistListener checklistFragment;
    private SolicitacoesAdapter solicitacoesAdapter;

    /**
     * True from the start of a geraNotaEntradaVeiculo cycle until encerraGeraNotaEntradaVeiculo
     * begins printing.
     */
    private boolean isExecutandoGeraNotaEntradaVeiculo = false;
    /**
     * Built when the user confirms an order success dialog. The question dialogs and the vehicle
     * value popup change fields on this same object before retrying, and IMPRESSAO_OS uses its
     * nroOs as the PDF file prefix.
     */
    private GeraNotaEntradaVeiculoParametros geraNotaEntradaVeiculoParametros;
    /**
     * Last order number received; it is sent for the entry note and printed only when none of the
     * per-type fields below is set.
     */
    private Integer nroOS;
    /**
     * Per-type order numbers from gerarOSCategorias; encerraGeraNotaEntradaVeiculo prints one PDF
     * for each non-null field and for each entry of nrosOSGarantia.
     */
    private Integer nroOSNormal = null;
    private Integer nroOSInterna = null;
    private Integer nroOSGarantia = null;
    private List<Integer> nrosOSGarantia = new ArrayList<>();
    private Integer nroOSExterna = null;
    private Integer nroOSRevisao = null;
    private AlertDialog alertDialog;
    /**
     * Holds the RxJava subscriptions for priorities and the entry note; onStop clears it,
     * disposing any in-flight call while leaving it usable for new ones.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Repository over the RxJava service, built in onCreate; lazily created and reused,
     * valorVeiculoPopup keeps the value entered across 412 retries.
     */
    private CheckinRepository checkinRepository;
    private ValorVeiculoPopup valorVeiculoPopup;

    /**
     * Runs each time the fragment becomes visible, after onCreateView has bound the views
     * updateView touches, so visibility and the activity's list are refreshed on first display and
     * after returning from other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    /**
     * Reads all starting state from the host activity, builds both service interfaces, then starts
     * the terms request, picks up existing signatures and splits the requests. The host must be a
     * CheckinActivity that also implements every listener interface cast here, otherwise a
     * ClassCastException is thrown during creation.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        checkinActivity = (CheckinActivity) getActivity();

        listener = this;
        clienteListener = (ClienteFragment.ClienteListener) getActivity();
        evidenciasListener = (ChecklistFragment.EvidenciasListener) getActivity();
        manutencaoListener = (ManutencaoSolicitacaoActivity.ManutencaoListener) getActivity();
        // Local variable that shadows the field on purpose: the fields start as new empty lists
        // and are filled by separarSolicitacoes, so the fragment edits its own lists while the
        // activity's list is rewritten by updateView.
        List<Solicitacao> solicitacoes =
                ((SolicitacoesListener) getActivity()).getSolicitacoes();
        this.solicitacoes = new ArrayList<>();
        problemas = new ArrayList<>();
        codigoAgenda = ((SolicitacoesListener) getActivity()).getCodigoAgenda();
        codigoAgendaManter = ((SolicitacoesListener) getActivity()).getCodigoAgendaManter();
        // Each adapter receives the field list object itself, so add and remove on these lists
        // followed by notifyDataSetChanged is enough to refresh the screen.
        solicitacoesAdapter = new SolicitacoesAdapter(getActivity(), this, this.solicitacoes, getActivity());
        problemasAdapter = new SolicitacoesAdapter(getActivity(), this, problemas, getActivity());
        codigoCheckin = ((SolicitacoesListener) getActivity()).getCodigoCheckin();
        chassiVeiculo = ((SolicitacoesListener) getActivity()).getChassiVeiculo();
        isPassante = ((SolicitacoesListener) getActivity()).isPassante();
        motivosExclusao = ((SolicitacoesListener) getActivity()).getMotivosExclusao();
        sugestoesVw = ((SolicitacoesListener) getActivity()).getSugestoesVw();
        this.checklistFragment = (ChecklistFragment.ChecklistListener) getActivity();
        // Read once here; a later change in the activity's mileage is not seen by the request
        // screens, though gerarOS and gerarOSCategorias read the activity again.
        quilometragem = ((CheckinActivity) getActivity()).getQuilometragem();
        codigoCliente = ((CheckinActivity) getActivity()).getCheckin().getCodigoClienteManter();
        listAssinatura = new ArrayList<>();

        // Both interfaces share one Retrofit client created on first use; they must exist before
        // obterTermoResponsabilidade on the next lines, which calls mobileInterface immediately.
        mobileInterface = getLinxDmsClient().create(MobileInterface.class);
        checkinOficinaInterface = getLinxDmsClient().create(CheckinOficinaInterface.class);

        // Order matters: listAssinatura was created above and is iterated by carregaraAssinaturas,
        // and the terms request answers asynchronously, filling the popup text view later if it
        // exists by then.
        obterTermoResponsabilidade();
        carregaraAssinaturas(evidenciasListener.getEvidencias());
        separarSolicitacoes(solicitacoes);

        // Repository for priorities and the entry note, pointed at the base URL stored in
        // preferences; compositeDisposable must exist before any popup triggers an RxJava call.
        checkinRepository = new CheckinRepositoryImpl(new ApiLinxDMS(PreferenceHelper.getBaseUrl(getContext()), "/LinxDms/", true).createService(CheckinService.class));
        compositeDisposable = new CompositeDisposable();

    }

    /**
     * Appends without clearing, so it is meant for one call on fresh lists. Example: [A ordinary,
     * B problem, C ordinary] gives solicitacoes [A, C] and problemas [B], keeping relative order.
     */
    private void separarSolicitacoes(final List<Solicitacao> solicitacoes) {
        for (Solicitacao solicitacao : solicitacoes) {
            if (solicitacao.isProblema())
                problemas.add(solicitacao);
            else
                this.solicitacoes.add(solicitacao);
        }
    }

    /**
     * Binds the two lists to their adapters and the empty-state panel; updateView, called from
     * onResume, decides which of these views are visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.checkin_solicitacoes_fragment,
                container, false);
        problemasLinearLayout = (LinearLayout) rootView.findViewById(R.id.problemas_ll);
        solicitacoesLinearLayout = (LinearLayout) rootView.findViewById(R.id.solicitacoes_ll);
        semProblemasTextView = (TextView) rootView.findViewById(R.id.sem_problemas_tv);
        semSolicitacoesTextView = (TextView) rootView.findViewById(R.id.sem_solicitacoes_tv);
        emptyContentSolicitacoes = (LinearLayout) rootView.findViewById(R.id.llEmptyContentSolicitacoes);
        // Tapping the empty-state panel starts a new request, the same as the menu action.
        emptyContentSolicitacoes.setOnClickListener(view -> adicionarSolicitacao());
        elvSolicitacoes = (ExpandableListView) rootView.findViewById(R.id.elvSolicitacoes);
        elvSolicitacoes.setFocusable(false);
        elvSolicitacoes.setAdapter(solicitacoesAdapter);
        elvProblemas = (ExpandableListView) rootView.findViewById(R.id.elvProblemas);
        elvProblemas.setFocusable(false);
        elvProblemas.setAdapter(problemasAdapter);

        return rootView;
    }

    /**
     * Derives visibility from the two lists and syncs the activity. Example: no problems and two
     * requests hide the empty panel, show both sections, hide elvProblemas and show its "none"
     * text, and show elvSolicitacoes.
     */
    private void updateView() {
        boolean problemasNotVisible = (problemas == null || problemas.isEmpty());
        boolean solicitacoesNotVisible = (solicitacoes == null || solicitacoes.isEmpty());

        emptyContentSolicitacoes.setVisibility((problemasNotVisible && solicitacoesNotVisible) ? View.VISIBLE : View.GONE);
        problemasLinearLayout.setVisibility((problemasNotVisible && solicitacoesNotVisible) ? View.GONE : View.VISIBLE);
        solicitacoesLinearLayout.setVisibility((problemasNotVisible && solicitacoesNotVisible) ? View.GONE : View.VISIBLE);

        elvProblemas.setVisibility(problemasNotVisible ? View.GONE : View.VISIBLE);
        semProblemasTextView.setVisibility(problemasNotVisible ? View.VISIBLE : View.GONE);
        elvSolicitacoes.setVisibility(solicitacoesNotVisible ? View.GONE : View.VISIBLE);
        semSolicitacoesTextView.setVisibility(solicitacoesNotVisible ? View.VISIBLE : View.GONE);

        // Rewrites the activity's list in place, requests first then problems, so the activity
        // always holds what the fragment shows; every change path here calls updateView for this
        // reason.
        List<Solicitacao> s = ((SolicitacoesListener) getActivity()).getSolicitacoes();
        s.clear();
        s.addAll(solicitacoes);
        s.addAll(problemas);
    }

    /**
     * Opens the request screen for a new item, sending agenda, check-in, chassis, client,
     * pre-defined requests and mileage; the result comes back to onActivityResult under
     * REQ_NOVA_SOLICITACAO.
     */
    public void adicionarSolicitacao() {
        Intent i = new Intent(getActivity(), ManutencaoSolicitacaoActivity.class);
        // When there is no agenda code the maintenance agenda code is used and kept in the field,
        // so later additions and edits send the same value.
        if (codigoAgenda == null || codigoAgenda.isEmpty()) {
            codigoAgenda = codigoAgendaManter;
        }
        i.putExtra("codigoAgenda", codigoAgenda);
        i.putExtra("codigoCheckin", codigoCheckin);
        i.putExtra("chassiVeiculo", chassiVeiculo);
        i.putExtra("isPassante", isPassante);
        i.putExtra("codigoCliente", codigoCliente);
        i.putParcelableArrayListExtra("solicitacoesPreDeterminadas",
                manutencaoListener.getSolicitacoesPreDefinidas());
        // intValue unboxes the Integer, so the mileage read from the activity must not be null
        // when a request is added.
        i.putExtra("quilometragem", quilometragem.intValue());
        startActivityForResult(i, REQ_NOVA_SOLICITACAO);
    }

    /**
     * CheckinActivity.agendaCliente is shared static state; when its order is already open the
     * gera_os item is relabelled to sign the withdrawal and adding requests is hidden, matching
     * the branch taken in onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_checkin_solicitacoes_fragment, menu);
        if (CheckinActivity.agendaCliente.isOrdemServicoAberta()) {
            menu.findItem(R.id.gera_os).setTitle("Assinar retirada OS");
            menu.findItem(R.id.nova_solicitacao_actbar).setVisible(false);
        }
    }

    private Retrofit linxDmsApiClient;
    private MobileInterface mobileInterface;
    private CheckinOficinaInterface checkinOficinaInterface;

    private Retrofit getLinxDmsClient() {
        if (linxDmsApiClient == null) {
            linxDmsApiClient = LinxDmsApiClient.getLinxDmsApiClient(getContext());
        }
        return linxDmsApiClient;
    }

    /**
     * Handles the two menu actions; gera_os takes the withdrawal-signature path for an open order,
     * otherwise opens the order popup provided at least one request or problem exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nova_solicitacao_actbar:
                adicionarSolicitacao();
                return true;
            case R.id.gera_os:
                try {
                    if (CheckinActivity.agendaCliente.isOrdemServicoAberta()) {
                        buildPopupAssinaOS();
                    } else {
                        // The count spans both lists, so an order can be generated from problems
                        // alone; with both lists empty only a warning dialog is shown.
                        if ((solicitacoes.size() + problemas.size()) > 0)
                            buildPopupGeraOS();
                        else
                            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Não é possível gravar uma O. S. sem solicitações adicionadas.", null);
                    }
                } catch (JSONException e) {
                    IOUtilities.logException(getActivity(), e);
                    e.printStackTrace();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Checks the signature pair required by the agenda state and shows a warning naming the
     * missing pair; both OS popups call it before doing anything on confirm.
     */
    private boolean verificaAssinaturas() {
        if (CheckinActivity.agendaCliente.isOrdemServicoAberta()) {
            if (evidenciaAssinaturaConsultorOS == null || evidenciaAssinaturaClienteOSRetirada == null) {
                DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Assinaturas de retirada do cliente e a do consultor são obrigatorias.", null);
                return false;
            }
        } else {
            if (evidenciaAssinaturaConsultorOS == null || evidenciaAssinaturaClienteOS == null) {
                DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Assinaturas de recebimento do cliente e a do consultor são obrigatorias.", null);
                return false;
            }
        }

        return true;
    }

    /**
     * Handles results from the request screen and from the print flow. Any RESULT_OK path that
     * reaches the bottom refreshes the total, both adapters and the view, and asks the activity to
     * save the check-in with "A".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Finishes the activity after printing only when the user already pressed OK on a success
        // dialog and no print is still pending.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PRINT_DIALOG_REQUEST) {
                if (okPressionado && impressoesPendentes <= 0)
                    checkinActivity.finish();
            }
        }

        if (resultCode == Activity.RESULT_OK) {

            // Reads the edited or new item and its extra items; for a new request both must be
            // present, since the code dereferences them directly.
            Solicitacao solicitacao = intent.getParcelableExtra("solicitacao");
            ArrayList<Solicitacao> solicitacoesExtras = intent.getParcelableArrayListExtra("solicitacoesExtras");

            if (requestCode == REQ_NOVA_SOLICITACAO) {

                // A new item goes to the list chosen by its own flag, and its extras go to that
                // same list without checking their own flags. Example: a new problem with two
                // extras appends three entries to problemas.
                if (solicitacao.isProblema()) {
                    if (problemas == null)
                        problemas = new ArrayList<>();

                    problemas.add(solicitacao);
                    problemas.addAll(solicitacoesExtras);

                } else {
                    if (this.solicitacoes == null)
                        this.solicitacoes = new ArrayList<>();

                    this.solicitacoes.add(solicitacao);
                    this.solicitacoes.addAll(solicitacoesExtras);
                }
            } else if (requestCode == REQ_MANUTENCAO_SOLICITACAO) {
                // Position of the edited item within the list it came from, as sent by
                // onEditSolicitacao; -1 means no position was returned and nothing is changed.
                int posicao = intent.getIntExtra("posicao", -1);

                if (posicao != -1) {
                    // The item came from problemas. Extras are sorted by their own flags; if it is
                    // still a problem its fields are copied in place, otherwise it is removed at
                    // its index and appended to the end of solicitacoes.
                    if (intent.getBooleanExtra("isProblema", false)) {
                        if (solicitacoesExtras != null) {
                            for (Solicitacao itemSolicitacaoExtra : solicitacoesExtras) {
                                if (itemSolicitacaoExtra.isProblema())
                                    problemas.add(itemSolicitacaoExtra);
                                else
                                    solicitacoes.add(itemSolicitacaoExtra);
                            }
                        }

                        if (solicitacao.isProblema())
                            setProblemas(solicitacao, posicao);
                        else {
                            problemas.remove(posicao);
                            solicitacoes.add(solicitacao);
                        }
                    } else {
                        // The item came from solicitacoes. The extras loop and the update of the
                        // item itself both sit inside the null check, so they run only when the
                        // extras list is present; a switch to problem removes it here and appends
                        // it to problemas.
                        if (!intent.getBooleanExtra("isProblema", false)) {
                            if (solicitacoesExtras != null) {
                                for (Solicitacao itemSolicitacaoExtra : solicitacoesExtras) {
                                    if (itemSolicitacaoExtra.isProblema())
                                        problemas.add(itemSolicitacaoExtra);
                                    else
                                        solicitacoes.add(itemSolicitacaoExtra);
                                }
                                if (solicitacao.isProblema()) {
                                    solicitacoes.remove(posicao);
                                    problemas.add(solicitacao);
                                } else
                                    setSolicitacoes(solicitacao, posicao);
                            }
                        }
                    }
                }
            }
            // Total, both adapters and the view are refreshed together, then the check-in is saved
            // with mode "A" so the server reflects the new or edited requests.
            atualizaTotalSolicitacoes();
            solicitacoesAdapter.notifyDataSetChanged();
            problemasAdapter.notifyDataSetChanged();
            updateView();
            clienteListener.callManterCheckin("A", null);
        }
    }

    /**
     * Overwrites classification, service type, items and description of the existing object at
     * posicao, keeping its place and all other fields. The old item list is cleared before the new
     * one is assigned.
     */
    private void setSolicitacoes(Solicitacao solicitacao, int posicao) {

        solicitacoes.get(posicao).setTipoClassificacao(solicitacao.getTipoClassificacao());
        solicitacoes.get(posicao).setCodigoTipoServico(solicitacao.getCodigoTipoServico());
        if (solicitacoes.get(posicao).getItensSolicitacao() != null)
            solicitacoes.get(posicao).getItensSolicitacao().clear();
        solicitacoes.get(posicao).setItensSolicitacao(solicitacao.getItensSolicitacao());
        solicitacoes.get(posicao).setDescricaoSolicitacao(solicitacao.getDescricaoSolicitacao());

    }

    /**
     * Same in-place copy as setSolicitacoes, applied to the problem list.
     */
    private void setProblemas(Solicitacao solicitacao, int posicao) {
        problemas.get(posicao).setTipoClassificacao(solicitacao.getTipoClassificacao());
        problemas.get(posicao).setCodigoTipoServico(solicitacao.getCodigoTipoServico());
        if (problemas.get(posicao).getItensSolicitacao() != null)
            problemas.get(posicao).getItensSolicitacao().clear();
        problemas.get(posicao).setItensSolicitacao(solicitacao.getItensSolicitacao());
        problemas.get(posicao).setDescricaoSolicitacao(solicitacao.getDescricaoSolicitacao());
    }

    /**
     * Opens the request screen on an existing item. isProblema and posicao go out as extras and
     * come back unchanged, telling onActivityResult which list and index to update; ppso is sent
     * as 0.
     */
    @Override
    public void onEditSolicitacao(Solicitacao solicitacao, int position) {
        if (codigoAgenda == null || codigoAgenda.isEmpty()) {
            codigoAgenda = codigoAgendaManter;
        }
        Intent i = new Intent(getActivity(), ManutencaoSolicitacaoActivity.class);
        i.putExtra("solicitacao", solicitacao);
        i.putExtra("isProblema", solicitacao.isProblema());
        i.putExtra("posicao", position);
        i.putExtra("chassiVeiculo", chassiVeiculo);
        i.putExtra("codigoAgenda", codigoAgenda);
        i.putExtra("codigoCliente", codigoCliente);
        i.putExtra("ppso", 0);
        i.putParcelableArrayListExtra("solicitacoesPreDeterminadas",
                manutencaoListener.getSolicitacoesPreDefinidas());
        i.putExtra("quilometragem", quilometragem);
        startActivityForResult(i, REQ_MANUTENCAO_SOLICITACAO);
    }

    /**
     * Adds the item to the activity's not-approved list before any lookup, then removes it from
     * whichever list holds it by equals. Each removal tells the activity through
     * excluirSolicitacao with a new, empty MotivoExclusao and refreshes total, view and that
     * adapter.
     */
    @Override
    public void onRemoveSolicitacao(Solicitacao solicitacao) {
        MotivoExclusao motivoExclusao = new MotivoExclusao();
        checkinActivity.getSolicitacoesNaoAprovadas().add(solicitacao);
        if (solicitacoes.remove(solicitacao)) {
            ((SolicitacoesListener) getActivity()).excluirSolicitacao(solicitacao, motivoExclusao);
            atualizaTotalSolicitacoes();
            updateView();
            solicitacoesAdapter.notifyDataSetChanged();
        }
        if (problemas.remove(solicitacao)) {
            ((SolicitacoesListener) getActivity()).excluirSolicitacao(solicitacao, motivoExclusao);
            atualizaTotalSolicitacoes();
            updateView();
            problemasAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Sums getValorTotal, parsed as a double, over ordinary requests only; problems are not
     * counted and null entries are skipped. Example: "100.50" and "49.50" give 150.0, formatted by
     * TextFormatter into the total view in the activity's layout.
     */
    private void atualizaTotalSolicitacoes() {
        double valorTotalSolicitacoes = 0;

        for (Solicitacao solicitacaoAdicionada : solicitacoes) {
            if (solicitacaoAdicionada != null) {
                valorTotalSolicitacoes = valorTotalSolicitacoes
                        + Double.parseDouble(solicitacaoAdicionada.getValorTotal());
            }
        }

        TextView totalValorTextView = (TextView) getActivity().findViewById(R.id.tv_total_solicitacoes_valor);
        totalValorTextView.setText(TextFormatter.formatCurrency(Double.toString(valorTotalSolicitacoes)));
    }

    /**
     * Forwards the media popups to the activity, which owns their display.
     */
    @Override
    public void abrirPopupVideo(List<VideoMidia> videoMidiaList) {
        ((SolicitacoesListener) getActivity()).abrirPopupVideo(videoMidiaList);
    }

    @Override
    public void abrirPopupMidia(PacoteMidias pacoteMidias) {
        ((SolicitacoesListener) getActivity()).abrirPopupMidia(pacoteMidias);
    }

    /**
     * Shows the request's packages for selection. Confirm merges their items without repeated item
     * codes, replaces the request's items, marks it as package-selected and keeps only the chosen
     * packages, so reopening this dialog lists just those.
     */
    @Override
    public void onSelecionarPacote(final Solicitacao solicitacao, int posicao) {
        AlertDialog.Builder pacotesDialog = new AlertDialog.Builder(getActivity());
        View view = View
                .inflate(getActivity(), R.layout.checkin_pacotes_dialog, null);
        final List<Pacote> pacotes = solicitacao.getPacotes();
        final SelecionarPacotesAdapter pacotesAdapter = new SelecionarPacotesAdapter(checkinActivity, pacotes);
        ListView lvPacotes = (ListView) view.findViewById(R.id.lv_selecionar_pacotes);
        lvPacotes.setAdapter(pacotesAdapter);
        pacotesDialog.setView(view);
        // Cancel closes the alertDialog field, which is assigned below before the dialog can be
        // shown.
        pacotesDialog.setNegativeButton("Cancelar",
                (DialogInterface dialog, int which) -> alertDialog.dismiss());
        pacotesDialog.setPositiveButton("Confirmar",
                (DialogInterface dialog, int which) -> {
                    final List<Pacote> pacotesSelecionado = pacotesAdapter
                            .getPacotesSelecionados();
                    final List<ItemSolicitacao> itensDoPacote = new ArrayList<>();
                    // Items are merged in package order and a repeated code keeps its first
                    // occurrence. Example: packages with codes [10, 20] and [20, 30] produce [10,
                    // 20, 30].
                    for (Pacote pacote : pacotesSelecionado) {
                        for (ItemSolicitacao itemSolicitacao : pacote
                                .getItensSolicitacao()) {
                            boolean jaAdicionou = false;
                            jaAdicionou = verificaSeItemJaExiste(
                                    itemSolicitacao, itensDoPacote);
                            if (!jaAdicionou) {
                                itensDoPacote.add(itemSolicitacao);
                            }
                        }
                    }
                    solicitacao.setItensSolicitacao(itensDoPacote);
                    solicitacao.setSelecionouPacotes(true);
                    solicitacao.setPacotes(pacotesSelecionado);
                    atualizaTotalSolicitacoes();
                    updateView();
                    solicitacoesAdapter.notifyDataSetChanged();
                });
        alertDialog = pacotesDialog.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        Objects.requireNonNull(window);
        // Fixed 1000 by 800 pixel window, centred.
        window.setLayout(1000, 800);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Compares codigoItem with equals, so the new item's code must be non-null; a null list counts
     * as no match and returns false.
     */
    private boolean verificaSeItemJaExiste(ItemSolicitacao novoItemSolicitacao,
                                           List<ItemSolicitacao> itensSolicitacao) {
        if (itensSolicitacao != null) {
            for (ItemSolicitacao itemSolicitacao : itensSolicitacao) {
                if (novoItemSolicitacao.getCodigoItem().equals(
                        itemSolicitacao.getCodigoItem())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lets outside callers refresh the ordinary request adapter only; problems are not refreshed
     * here.
     */
    public void notifyLista() {
        solicitacoesAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the server for the terms text of the online branch; codigoEmpresa and codigoRevenda
     * must be numeric text, since parseInt reads them.
     */
    private void obterTermoResponsabilidade() {
        Filial filial = HYUNDAIMobile.FilialOnline;
        int codigoEmpresa = Integer.parseInt(filial.getCodigoEmpresa());
        int codigoRevenda = Integer.parseInt(filial.getCodigoRevenda());

        mobileInterface.ObterTermoResponsabilidade(codigoEmpresa, codigoRevenda).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Resource text is set first so every answer leaves a usable value; a failed read
                // or a non-200/202 status keeps it and shows a toast.
                termoDeResponsabilidade = getString(R.string.assinatura_cliente_os_entrega_solicitacoesfragment);

                if (response.code() == 200 || response.code() == 202) {
                    try {
                        // Literal backslash-r pairs and carriage returns are dropped and literal
                        // backslash-n pairs become newlines. Example: the body Termo\r\nLinha,
                        // with literal backslashes, becomes "Termo", a newline, "Linha".
                        termoDeResponsabilidade = response.body().string().replace("\\r", "").replace("\r", "").replace("\\n", "\n");

                        // The text view exists only after buildPopupGeraOS has run, so an answer
                        // arriving while that popup is open updates it directly.
                        if (termoDeResponsabilidadeTextView != null)
                            termoDeResponsabilidadeTextView.setText(termoDeResponsabilidade);

                    } catch (IOException e) {
                        IOUtilities.logException(getActivity(), e);
                        Toast.makeText(checkinActivity, "Não foi possivel carregar o termo de responsabilidade", Toast.LENGTH_LONG).show();

                        if (termoDeResponsabilidadeTextView != null)
                            termoDeResponsabilidadeTextView.setText(termoDeResponsabilidade);
                    }
                } else {
                    Toast.makeText(checkinActivity, "Não foi possivel carregar o termo de responsabilidade", Toast.LENGTH_LONG).show();
                }
            }

            // A transport failure keeps the resource text and shows the same toast.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                termoDeResponsabilidade = getString(R.string.assinatura_cliente_os_entrega_solicitacoesfragment);

                Toast.makeText(checkinActivity, "Não foi possivel carregar o termo de responsabilidade", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onMotivoSelected(MotivoExclusao motivoExclusao) {

    }

    /**
     * Clears every exclusion reason and checks only the suggestion equal to the one chosen,
     * editing the activity's shared lists; the two adapters created here are only used to push
     * those lists.
     */
    @Override
    public void onSugestaoSelected(MotivoExclusao motivoSelecionado) {

        MotivosNaoCompraAdapter motivosAdapter = new MotivosNaoCompraAdapter(checkinActivity, motivosExclusao, this);
        MotivosNaoCompraAdapter sugestoesAdapter = new MotivosNaoCompraAdapter(checkinActivity, sugestoesVw, this);

        for (MotivoExclusao m : motivosExclusao) {
            m.setChecked(false);
        }

        motivosAdapter.setMotivosExclusao(motivosExclusao);
        motivosAdapter.notifyDataSetChanged();

        for (MotivoExclusao m : sugestoesVw) {
            if (m.equals(motivoSelecionado))
                m.setChecked(true);
            else
                m.setChecked(false);
        }

        sugestoesAdapter.setMotivosExclusao(sugestoesVw);
        sugestoesAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the order popup: periodic revision choice, terms text, single or per-type category,
     * priority, signatures, print option and e-mail. Confirm checks signatures and, for per-type,
     * the delivery forecast, then optionally updates the periodic choice before generating.
     */
    private void buildPopupGeraOS() throws JSONException {

        // Both loads are asynchronous and fill spinners assigned further down; the priority result
        // arrives through the main-thread scheduler, so it runs only after this method returns.
        carregaListaCategoria();
        carregaListaPrioridadeVeiculo();

        enviaDialog = new Dialog(getContext());
        enviaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        enviaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        enviaDialog.setContentView(R.layout.gera_os_popup);
        enviaDialog.setCancelable(true);

        // The selected position is sent as the periodic value, and position 0 means no update.
        // Example: choosing "3 - 30.000 KM" sends 3 to AtualizaPeriodico.
        List<String> branchesPeriodico = new ArrayList<>(Arrays.asList(
                "0 - Selecione",
                "1 - 10.000 KM",
                "2 - 20.000 KM",
                "3 - 30.000 KM",
                "4 - 40.000 KM",
                "5 - 50.000 KM",
                "6 - 60.000 KM",
                "7 - 70.000 KM",
                "8 - 80.000 KM",
                "9 - 90.000 KM",
                "10 - 100.000 KM"
        ));


        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, branchesPeriodico);

        adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spPeriodico = (Spinner) enviaDialog.findViewById(R.id.sp_periodico);

        spPeriodico.setAdapter(adapter);

        enviaDialog.findViewById(R.id.seleciona_periodico_group).setVisibility(View.VISIBLE);

        // Stored in the field so a late terms answer in obterTermoResponsabilidade can update this
        // view.
        termoDeResponsabilidadeTextView = (TextView) enviaDialog
                .findViewById(R.id.descricao_popup_tv);
        termoDeResponsabilidadeTextView.setText(termoDeResponsabilidade);

        RadioGroup radioGroup = (RadioGroup) enviaDialog.findViewById(R.id.tipo_abertura_os_rg);
        RadioButton rbAberturaUnica = (RadioButton) enviaDialog.findViewById(R.id.abertura_os_unica_rb);
        RadioButton rbAberturaPorTipo = (RadioButton) enviaDialog.findViewById(R.id.abertura_os_por_tipo_rb);
        // Per-type shows the four type spinners and hides the single one; single does the
        // opposite. Confirm reads the same radio buttons to pick gerarOS or gerarOSCategorias.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            enviaDialog.findViewById(R.id.categoria_por_tipo_group).setVisibility(rbAberturaPorTipo.isChecked() ? View.VISIBLE : View.GONE);
            enviaDialog.findViewById(R.id.categoria_unica_group).setVisibility(rbAberturaUnica.isChecked() ? View.VISIBLE : View.GONE);
        });

        assinaturaClienteAssinaOS = (ImageView) enviaDialog
                .findViewById(R.id.bt_gera_os_assinatura_cliente);
        assinaturaConsultorOS = (ImageView) enviaDialog
                .findViewById(R.id.bt_gera_os_assinatura_consultor);
        imprimir = (CheckBox) enviaDialog.findViewById(R.id.cb_imprimir_os);
        spCategoriaOS = (Spinner) enviaDialog.findViewById(R.id.sp_categoria_os);
        spCategoriaOSExterna = (Spinner) enviaDialog.findViewById(R.id.sp_categoria_os_externa);
        spCategoriaOSInterna = (Spinner) enviaDialog.findViewById(R.id.sp_categoria_os_interna);
        spCategoriaOSGarantia = (Spinner) enviaDialog.findViewById(R.id.sp_categoria_os_garantia);
        spCategoriaOSRevisao = (Spinner) enviaDialog.findViewById(R.id.sp_categoria_os_revisao);
        spPrioridadeVeiculo = (Spinner) enviaDialog.findViewById(R.id.sp_prioridade_veiculo);
        Button confirmar = (Button) enviaDialog.findViewById(R.id.bt_confirmar_gera_os);
        Button cancelar = (Button) enviaDialog.findViewById(R.id.bt_cancelar_gera_os);
        etEmail = (TextView) enviaDialog.findViewById(R.id.et_envio_os);
        etEmail.setText(CheckinActivity.emailCadastrado);

        // The click image is shown first and replaced only when a consultant signature already
        // exists.
        assinaturaConsultorOS.setImageResource(R.drawable.click);
        assinaturaConsultorOS.setBackgroundColor(Color.WHITE);

        if (evidenciaAssinaturaConsultorOS != null) {
            if (evidenciaAssinaturaConsultorOS.isCamera()) {
                // Camera signatures are read from the check-in's folder under external storage;
                // demo mode reads folder 0 instead and creates it if missing. A read error is
                // logged and reported, leaving the click image.
                File destinationImagePath = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/" + evidenciasListener.getCodigoCheckin() + "/" + evidenciaAssinaturaConsultorOS.getCaminhoFoto());

                if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())) {
                    destinationImagePath = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/" + evidenciaAssinaturaConsultorOS.getCaminhoFoto());
                    File parentFile = new File(destinationImagePath.getParent());
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                }

                try (InputStream is = new BufferedInputStream(new FileInputStream(destinationImagePath))) {
                    assinaturaConsultorOS.setImageBitmap(ImageUtilities.shrinkImage(is, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
                } catch (IOException ex) {
                    IOUtilities.logException(getActivity(), ex);
                    ErrorHandler.handle(getActivity().getFragmentManager(), ex);
                }
            } else {
                // Non-camera signatures are loaded by ImageLoader from their caminhoFoto at the
                // thumbnail size.
                ImageLoader imageLoader = new ImageLoader(getActivity(), R.drawable.click);
                imageLoader.loadImage(evidenciaAssinaturaConsultorOS.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, assinaturaConsultorOS);
            }
        }

        assinaturaClienteAssinaOS.setImageResource(R.drawable.click);
        assinaturaClienteAssinaOS.setBackgroundColor(Color.WHITE);
        if (evidenciaAssinaturaClienteOS != null) {
            if (evidenciaAssinaturaClienteOS.isCamera()) {
                File destinationImagePath = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/" + evidenciasListener.getCodigoCheckin() + "/" + evidenciaAssinaturaClienteOS.getCaminhoFoto());

                if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())) {
                    destinationImagePath = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/" + evidenciaAssinaturaClienteOS.getCaminhoFoto());
                    File parentFile = new File(destinationImagePath.getParent());
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                }

                try (InputStream is = new BufferedInputStream(new FileInputStream(destinationImagePath))) {
                    assinaturaClienteAssinaOS.setImageBitmap(ImageUtilities.shrinkImage(is, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
                } catch (IOException ex) {
                    IOUtilities.logException(getActivity(), ex);
                    ErrorHandler.handle(getActivity().getFragmentManager(), ex);
                }
            } else {
                ImageLoader imageLoader = new ImageLoader(getActivity(), R.drawable.click);
                imageLoader.loadImage(evidenciaAssinaturaClienteOS.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, assinaturaClienteAssinaOS);
            }
        }

        // Only swaps the checkbox background; the checked state itself is read later by the
        // success dialogs and IMPRESSAO_OS.
        imprimir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    imprimir.setBackgroundResource(R.drawable.check_vw);
                } else {
                    imprimir.setBackgroundResource(R.drawable.check_vw_disable);
                }
            }
        });

        // Tapping a thumbnail opens the drawing popup for that signer; saving there updates the
        // evidence field and the thumbnail.
        assinaturaClienteAssinaOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPopupAssinaturaCliente();
            }
        });

        assinaturaConsultorOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPopupAssinaturaConsultor();
            }
        });

        confirmar.setOnClickListener(view -> {
            // Starts as now and is replaced only on the per-type path, so the single path
            // generates without checking the delivery forecast.
            Date date = new Date();
            if (verificaAssinaturas()) {
                if (rbAberturaPorTipo.isChecked()) {
                    // The forecast typed on the client tab must match dd/MM/yyyy HH:mm:ss and lie
                    // after the current moment; otherwise a toast explains and nothing is sent.
                    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    try {
                        date = df.parse(ClienteFragment.dataHoraConclusao);
                    } catch (ParseException e) {
                        Toast.makeText(getActivity(), "Data de previsão de entrega obrigatoria, selecione uma data valida na aba de \"Cliente\"", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        return;
                    }
                    if (date.compareTo(new Date()) < 0) {
                        Toast.makeText(getActivity(), "Previsão de entrega obrigatoria precisa ser em data futura, selecione uma data valida na aba de \"Cliente\"", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // With a periodic choice, the update is sent first and the order is generated only
                // after OK on its success dialog; an error status or failure shows an error and
                // generates nothing.
                if (spPeriodico.getSelectedItemPosition() != 0) {
                    ProgressDialog progressDialog = new ProgressDialog(getContext());
                    progressDialog.setMessage("Aguarde. Processando...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    Filial filial = HYUNDAIMobile.FilialOnline;
                    int codigoEmpresa = Integer.parseInt(filial.getCodigoEmpresa());
                    int codigoRevenda = Integer.parseInt(filial.getCodigoRevenda());

                    // Effectively final copy, needed because date is reassigned above and the
                    // callback captures it.
                    final Date dataConclusao = date;
                    mobileInterface.AtualizaPeriodico(codigoEmpresa, codigoRevenda, evidenciasListener.getCodigoCheckin(), spPeriodico.getSelectedItemPosition())
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    progressDialog.dismiss();
                                    if (response.code() == 200 || response.code() == 202) {
                                        // The popup is dismissed before generating, but its
                                        // spinners stay referenced by fields, so their selections
                                        // are still readable.
                                        enviaDialog.dismiss();
                                        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
                                        confirmDialog.setTitle("Aviso!");
                                        confirmDialog.setCancelable(false);
                                        confirmDialog.setMessage("Selecao periodico alterada com sucesso!");

                                        confirmDialog
                                                .setPositiveButton(
                                                        "OK",
                                                        (dialog, which) -> {
                                                            try {
                                                                if (rbAberturaUnica.isChecked())
                                                                    gerarOS();
                                                                else
                                                                    gerarOSCategorias((String) spCategoriaOSExterna.getSelectedItem(),
                                                                            (String) spCategoriaOSInterna.getSelectedItem(),
                                                                            (String) spCategoriaOSGarantia.getSelectedItem(),
                                                                            (String) spCategoriaOSRevisao.getSelectedItem(), dataConclusao);
                                                            } catch (JSONException e) {
                                                                IOUtilities.logException(getActivity(), e);
                                                                e.printStackTrace();
                                                            }
                                                        });
                                        confirmDialog.show();
                                    } else {
                                        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
                                        confirmDialog.setTitle("Erro!");
                                        confirmDialog.setCancelable(false);
                                        confirmDialog.setMessage("Ocorreu um erro ao alterar o periodico, favor reportar ao suporte.");

                                        confirmDialog
                                                .setPositiveButton(
                                                        "OK",
                                                        (dialog, which) -> { });
                                        confirmDialog.show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    progressDialog.dismiss();
                                    AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
                                    confirmDialog.setTitle("Erro!");
                                    confirmDialog.setCancelable(false);
                                    confirmDialog.setMessage("Ocorreu um erro ao alterar o periodico, favor reportar ao suporte.");

                                    confirmDialog
                                            .setPositiveButton(
                                                    "OK",
                                                    (dialog, which) -> { });
                                    confirmDialog.show();
                                }
                            });
                } else {
                    // Without a periodic choice the order is generated at once with the date
                    // chosen above.
                    try {
                        if (rbAberturaUnica.isChecked())
                            gerarOS();
                        else
                            gerarOSCategorias((String) spCategoriaOSExterna.getSelectedItem(),
                                    (String) spCategoriaOSInterna.getSelectedItem(),
                                    (String) spCategoriaOSGarantia.getSelectedItem(),
                                    (String) spCategoriaOSRevisao.getSelectedItem(), date);
                    } catch (JSONException e) {
                        IOUtilities.logException(getActivity(), e);
                        e.printStackTrace();
                    }
                }
            }

        });

        // Cancel only closes the popup; loaded categories and signatures stay in the fields.
        cancelar.setOnClickListener(view -> enviaDialog.dismiss());

        enviaDialog.show();

    }

    /**
     * Reuses the order popup layout to collect the withdrawal signature for an already open order.
     * Type, category and periodic controls are hidden, and confirm sends no new order, only the
     * print and e-mail request for the agenda.
     */
    private void buildPopupAssinaOS() {
        assinaEntregaDialog = new Dialog(getContext());
        assinaEntregaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        assinaEntregaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        assinaEntregaDialog.setContentView(R.layout.gera_os_popup);
        assinaEntregaDialog.setCancelable(true);

        // Hides type and category controls and swaps the title and description, leaving
        // signatures, print option and e-mail.
        RadioGroup radioGroup = (RadioGroup) assinaEntregaDialog.findViewById(R.id.tipo_abertura_os_rg);
        radioGroup.setVisibility(View.GONE);
        assinaEntregaDialog.findViewById(R.id.categoria_unica_group).setVisibility(View.GONE);
        assinaEntregaDialog.findViewById(R.id.categoria_por_tipo_group).setVisibility(View.GONE);
        ((TextView) assinaEntregaDialog.findViewById(R.id.title_gerar_os_popop_tv)).setText(R.string.assinar_os_tv);
        ((TextView) assinaEntregaDialog.findViewById(R.id.descricao_popup_tv)).setText(R.string.assinatura_cliente_os_abertura_solicitacoesfragment);

        assinaturaClienteAssinaOS = (ImageView) assinaEntregaDialog.findViewById(R.id.bt_gera_os_assinatura_cliente);
        assinaturaConsultorOS = (ImageView) assinaEntregaDialog.findViewById(R.id.bt_gera_os_assinatura_consultor);
        imprimir = (CheckBox) assinaEntregaDialog.findViewById(R.id.cb_imprimir_os);
        spCategoriaOS = (Spinner) assinaEntregaDialog.findViewById(R.id.sp_categoria_os);
        Button confirmar = (Button) assinaEntregaDialog.findViewById(R.id.bt_confirmar_gera_os);
        Button cancelar = (Button) assinaEntregaDialog.findViewById(R.id.bt_cancelar_gera_os);
        etEmail = (TextView) assinaEntregaDialog.findViewById(R.id.et_envio_os);
        etEmail.setText(CheckinActivity.emailCadastrado);

        assinaturaConsultorOS.setImageResource(R.drawable.click);
        assinaturaConsultorOS.setBackgroundColor(Color.WHITE);

        if (evidenciaAssinaturaConsultorOS != null) {
            if (evidenciaAssinaturaConsultorOS.isCamera()) {
                File destinationImagePath = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/" + evidenciasListener.getCodigoCheckin() + "/" + evidenciaAssinaturaConsultorOS.getCaminhoFoto());

                if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())) {
                    destinationImagePath = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/" + evidenciaAssinaturaConsultorOS.getCaminhoFoto());
                    File parentFile = new File(destinationImagePath.getParent());
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                }

                try (InputStream is = new BufferedInputStream(new FileInputStream(destinationImagePath))) {
                    assinaturaConsultorOS.setImageBitmap(ImageUtilities.shrinkImage(is, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
                } catch (IOException ex) {
                    IOUtilities.logException(getActivity(), ex);
                    ErrorHandler.handle(getActivity().getFragmentManager(), ex);
                }
            } else {
                ImageLoader imageLoader = new ImageLoader(getActivity(), R.drawable.click);
                imageLoader.loadImage(evidenciaAssinaturaConsultorOS.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, assinaturaConsultorOS);
            }
        }

        assinaturaClienteAssinaOS.setImageResource(R.drawable.click);
        assinaturaClienteAssinaOS.setBackgroundColor(Color.WHITE);
        // Shows the withdrawal signature instead of the delivery signature, with the same camera,
        // demo and loader handling.
        if (evidenciaAssinaturaClienteOSRetirada != null) {
            if (evidenciaAssinaturaClienteOSRetirada.isCamera()) {
                File destinationImagePath = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/" + evidenciasListener.getCodigoCheckin() + "/" + evidenciaAssinaturaClienteOSRetirada.getCaminhoFoto());

                if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())) {
                    destinationImagePath = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/" + evidenciaAssinaturaClienteOSRetirada.getCaminhoFoto());
                    File parentFile = new File(destinationImagePath.getParent());
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                }

                try (InputStream is = new BufferedInputStream(new FileInputStream(destinationImagePath))) {
                    assinaturaClienteAssinaOS.setImageBitmap(ImageUtilities.shrinkImage(is, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
                } catch (IOException ex) {
                    IOUtilities.logException(getActivity(), ex);
                    ErrorHandler.handle(getActivity().getFragmentManager(), ex);
                }
            } else {
                ImageLoader imageLoader = new ImageLoader(getActivity(), R.drawable.click);
                imageLoader.loadImage(evidenciaAssinaturaClienteOSRetirada.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, assinaturaClienteAssinaOS);
            }
        }

        imprimir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    imprimir.setBackgroundResource(R.drawable.check_vw);
                } else {
                    imprimir.setBackgroundResource(R.drawable.check_vw_disable);
                }
            }
        });

        // The client thumbnail opens the withdrawal popup here; the consultant one opens the same
        // popup as in buildPopupGeraOS.
        assinaturaClienteAssinaOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPopupAssinaturaClienteRetirada();
            }
        });

        assinaturaConsultorOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPopupAssinaturaConsultor();
            }
        });

        // Confirm prints with order number 0 and the agenda code parsed as an int; IMPRESSAO_OS
        // then shows the withdrawal success message because the agenda reports its order open.
        confirmar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (verificaAssinaturas()) {
                    imprimeOS(0, Integer.parseInt(CheckinActivity.agendaCliente.getCodigoAgenda()));
                }
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                assinaEntregaDialog.dismiss();
            }
        });

        assinaEntregaDialog.show();

    }

    /**
     * Maps a spinner description back to its category id by exact text match, returning 0 when
     * nothing matches; the list must already be loaded, since it is iterated directly.
     */
    private int categoriaIdPorDescricao(String desCategoria, List<CategoriaOS> categoriaOSList) {
        for (CategoriaOS categoria : categoriaOSList) {
            if (categoria.getDesCategoria().equals(desCategoria))
                return categoria.getCategoriaOS();
        }

        return 0;
    }

    /**
     * Returns null when the list is not loaded, nothing matches, or the match has code 0. Example:
     * a description with code 3 returns "3", one with code 0 returns null.
     */
    private String getCodigoPrioridadeVeiculo(String desCategoria) {
        if (listPrioridadeVeiculo == null)
            return null;
        for (PrioridadeVeiculo categoria : listPrioridadeVeiculo) {
            if (categoria.getDescricao().equals(desCategoria) && categoria.getCodigo() != 0)
                return Integer.toString(categoria.getCodigo());
        }

        return null;
    }

    /**
     * Opens a single order through PostTask GERAR_OS; the answer is handled in onTaskFinished. An
     * invalid e-mail list stops here with a warning, so the category spinner is read only after
     * that check.
     */
    final void gerarOS() throws JSONException {
        if (EmailUtils.isValidList(etEmail.getText().toString())) {
            int idCategoria = categoriaIdPorDescricao((String) spCategoriaOS.getSelectedItem(), categoriaOSList);

            // Gathers contact, category, mileage, prisma, fuel level, delivery forecast, branch
            // and vehicle value from the activity, the checklist listener and ClienteFragment's
            // static forecast.
            GeraOSChamada gerarOSChamada = new GeraOSChamada();
            gerarOSChamada.setContato(CheckinActivity.contato);
            gerarOSChamada.setCategoria(idCategoria);
            gerarOSChamada.setQuilometragem(checkinActivity.getQuilometragem());

            gerarOSChamada.setNroPrisma(checklistFragment.getNumeroPrisma());

            gerarOSChamada.setNivelCombustivel(checklistFragment.getNivelCombustivel());

            gerarOSChamada.setCorPrisma(checklistFragment.getCorPrisma());

            gerarOSChamada.setDataHoraConclusao(ClienteFragment.dataHoraConclusao);
            gerarOSChamada.setFilial(HYUNDAIMobile.FilialOnline);
            gerarOSChamada.setValorVeiculo(checklistFragment.getValorVeiculo());

            PostTask task = new PostTask(checkinActivity, listener,
                    gerarOSChamada.toJson().toString(), Operation.GERAR_OS);
            task.execute();
        } else {
            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Digite um email válido.", null);
        }
    }

    /**
     * Opens one order per type through Retrofit with the chosen category of each type and the
     * delivery forecast, then collects every returned number before the entry note.
     */
    final void gerarOSCategorias(String categoriaExterna, String categoriaInterna, String categoriaGarantia, String categoriaRevisao, Date date) {


        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Aguarde. Processando...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();


        // Empresa is the first character and revenda everything from index 2. Example: a code
        // "1-02" sends empresa "1" and revenda "02"; the character at index 1 is skipped.
        String codigoFilial = HYUNDAIMobile.FilialOnline.getCodigoFilial();
        String usuarioLogado = AppPreferences.getCod_user();
        // The prisma number is parsed with Integer.valueOf, so the check-in's prisma must be
        // numeric text; the single category is blank and the questions are empty strings on this
        // path.
        AberturaOS aberturaOS = new AberturaOS()
                .withEmpresa(codigoFilial.substring(0, 1))
                .withRevenda(codigoFilial.substring(2))
                .withUsuarioLogado(usuarioLogado)
                .withCliente(checklistFragment.getClienteCheckin().getCodigoCliente())
                .withContato(CheckinActivity.contato)
                .withModelo(checklistFragment.getVeiculoCliente().getDescModelo())
                .withKilometragem(checkinActivity.getQuilometragem())
                .withChassi(chassiVeiculo)
                .withNroPrisma(Integer.valueOf(clienteListener.getCheckin().getNumeroPrisma()))
                .withCorPrisma(clienteListener.getCheckin().getCorPrisma())
                .withDataTimeEmissao(null)
                .withDataTimeConclusao(date)
                .withNivelCombustivel(checklistFragment.getNivelCombustivel())
                .withCategoriaOS("")
                .withCategoriaOSExt(categoriaIdPorDescricao(categoriaExterna, categoriaOSExternaList))
                .withCategoriaOSInt(categoriaIdPorDescricao(categoriaInterna, categoriaOSInternaList))
                .withCategoriaOSGar(categoriaIdPorDescricao(categoriaGarantia, categoriaOSGarantiaList))
                .withCategoriaOSRev(categoriaIdPorDescricao(categoriaRevisao, categoriaOSRevisaoList))
                .withValorVeiculo(checklistFragment.getValorVeiculo())
                .withPerguntas(new Perguntas()
                        .withPerguntaVerificaGeralNFVei("")
                        .withPerguntaLiberadoContratoManutencao("")
                        .withPerguntaAutorizacaoAtendimento("")
                        .withPerguntaMecanicoUsuario("")
                        .withPerguntaGeraContato(""))
                .withPrioridadeVeiculo(getCodigoPrioridadeVeiculo((String) spPrioridadeVeiculo.getSelectedItem()));

        checkinOficinaInterface.gerarOSPorTipo(aberturaOS).enqueue(new Callback<AberturaOsResposta>() {
            @Override
            public void onResponse(Call<AberturaOsResposta> call, Response<AberturaOsResposta> response) {

                progressDialog.dismiss();

                // Only statuses 200 and 202 count as success; any other status shows the message
                // derived by DMSErrorHandler.
                if (response.code() == 200 || response.code() == 202) {
                    AberturaOsResposta aberturaOsResposta = response.body();

                    StringBuilder mensagemBuilder = new StringBuilder();

                    // A number is used only if non-blank and above zero, and nroOS is overwritten
                    // in check order: normal, external, guarantee, extra guarantees, internal,
                    // revision. Example: normal 10 and internal 12 leave nroOS at 12.
                    if (StringUtils.isNotBlank(aberturaOsResposta.getNroOS()) && Integer.parseInt(aberturaOsResposta.getNroOS()) > 0) {
                        mensagemBuilder.append("Ordem de Serviço Nº ");
                        mensagemBuilder.append(aberturaOsResposta.getNroOS());
                        mensagemBuilder.append(" gerada com sucesso.\n");
                        nroOSNormal = Integer.parseInt(aberturaOsResposta.getNroOS());
                        nroOS = nroOSNormal;
                    }

                    if (StringUtils.isNotBlank(aberturaOsResposta.getNroOSExt()) && Integer.parseInt(aberturaOsResposta.getNroOSExt()) > 0) {
                        mensagemBuilder.append("Ordem de Serviço Externa Nº ");
                        mensagemBuilder.append(aberturaOsResposta.getNroOSExt());
                        mensagemBuilder.append(" gerada com sucesso.\n");
                        nroOSExterna = Integer.parseInt(aberturaOsResposta.getNroOSExt());
                        nroOS = nroOSExterna;
                    }

                    if (StringUtils.isNotBlank(aberturaOsResposta.getNroOSGar()) && Integer.parseInt(aberturaOsResposta.getNroOSGar()) > 0) {
                        mensagemBuilder.append("Ordem de Serviço Garantia Nº ");
                        mensagemBuilder.append(aberturaOsResposta.getNroOSGar());
                        mensagemBuilder.append(" gerada com sucesso.\n");
                        nroOSGarantia = Integer.parseInt(aberturaOsResposta.getNroOSGar());
                        nroOS = nroOSGarantia;
                    }

                    // Every extra guarantee number is added to nrosOSGarantia, which is not
                    // cleared here, so encerraGeraNotaEntradaVeiculo prints all of them.
                    if ((aberturaOsResposta.getNrosOSGar() != null) && (aberturaOsResposta.getNrosOSGar().size() > 0)) {
                        for (String nroOSGarantiaAdicional : aberturaOsResposta.getNrosOSGar()) {
                            mensagemBuilder.append("Ordem de Serviço Garantia Nº ");
                            mensagemBuilder.append(nroOSGarantiaAdicional);
                            mensagemBuilder.append(" gerada com sucesso.\n");

                            nrosOSGarantia.add(Integer.parseInt(nroOSGarantiaAdicional));
                            nroOS = Integer.parseInt(nroOSGarantiaAdicional);
                        }
                    }

                    if (StringUtils.isNotBlank(aberturaOsResposta.getNroOSInt()) && Integer.parseInt(aberturaOsResposta.getNroOSInt()) > 0) {
                        mensagemBuilder.append("Ordem de Serviço Interna Nº ");
                        mensagemBuilder.append(aberturaOsResposta.getNroOSInt());
                        mensagemBuilder.append(" gerada com sucesso.\n");
                        nroOSInterna = Integer.parseInt(aberturaOsResposta.getNroOSInt());
                        nroOS = nroOSInterna;
                    }

                    if (StringUtils.isNotBlank(aberturaOsResposta.getNroOSRev()) && Integer.parseInt(aberturaOsResposta.getNroOSRev()) > 0) {
                        mensagemBuilder.append("Ordem de Serviço Revisão Nº ");
                        mensagemBuilder.append(aberturaOsResposta.getNroOSRev());
                        mensagemBuilder.append(" gerada com sucesso.\n");
                        nroOSRevisao = Integer.parseInt(aberturaOsResposta.getNroOSRev());
                        nroOS = nroOSRevisao;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Sucesso!");
                    builder.setMessage(mensagemBuilder.toString());
                    builder.setCancelable(false);
                    // OK starts the entry note using nroOS, the last number assigned above, and
                    // the activity's vehicle value; the remaining parameters are null.
                    builder.setPositiveButton("OK", (dialog, which) -> {
                        if (imprimir.isChecked() && impressoesPendentes > 0) {
                            okPressionado = true;
                        }

                        geraNotaEntradaVeiculoParametros = new GeraNotaEntradaVeiculoParametros(HYUNDAIMobile.getFilial().getEmpresa(), HYUNDAIMobile.getFilial().getRevenda(), nroOS, checkinActivity.getValorVeiculo(), null, null, null, null, null, null);
                        geraNotaEntradaVeiculo();
                    });
                    builder.show();
                } else {
                    DialogHelper.showOkDialog(getFragmentManager(), "Erro!", DMSErrorHandler.CheckErrorResponse(response), null);
                }
            }

            // A transport failure only closes the progress dialog.
            @Override
            public void onFailure(Call<AberturaOsResposta> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Picks existing signatures out of the check-in evidences by observation text; a later match
     * overwrites an earlier one. The checkin consultant test is separate, so any evidence can also
     * fill that field.
     */
    private void carregaraAssinaturas(List<EvidenciaDois> evidencias) {

        for (EvidenciaDois e : evidencias) {

            if (e.getObservacao() != null && e.getObservacao().equals("AssinaturaClienteOS")) {
                evidenciaAssinaturaClienteOS = e;
            } else if (e.getObservacao() != null && e.getObservacao().equals("assinaturaRetiradaClienteOS")) {
                evidenciaAssinaturaClienteOSRetirada = e;
            } else if (e.getObservacao() != null && e.getObservacao().equals("AssinaturaConsultorOS")) {
                evidenciaAssinaturaConsultorOS = e;
            }


            if (e.getObservacao() != null && e.getObservacao().equals("AssinaturaConsultorCheckin")) {
                evidenciaAssinaturaConsultorCheckin = e;
            }

        }


        // Sem assinatura do consultor na OS, reaproveita a assinatura feita no checkin
        if (evidenciaAssinaturaConsultorOS == null && evidenciaAssinaturaConsultorCheckin != null) {
            // No OS consultant signature exists, so the check-in one is copied with observation
            // AssinaturaConsultorOS and part code 196, keeping its photo, camera flag, checklist
            // data and sequence, then uploaded.
            evidenciaAssinaturaConsultorOS = new EvidenciaDois(0, "", "AssinaturaConsultorOS", 196, evidenciaAssinaturaConsultorCheckin.getCaminhoFotoDemo(), evidenciaAssinaturaConsultorCheckin.isCamera());
            evidenciaAssinaturaConsultorOS.setCaminhoFoto(evidenciaAssinaturaConsultorCheckin.getCaminhoFoto());
            evidenciaAssinaturaConsultorOS.setChecklist(evidenciaAssinaturaConsultorCheckin.isChecklist());
            evidenciaAssinaturaConsultorOS.setCodigoChecklist(evidenciaAssinaturaConsultorCheckin.getCodigoChecklist());
            evidenciaAssinaturaConsultorOS.setSequenciaEvidencia(evidenciaAssinaturaConsultorCheckin.getSequenciaEvidencia());

            EvidenciaMultipart evidencia = new EvidenciaMultipart();

            evidencia.setCodigoCheckin(evidenciasListener.getCodigoCheckin());
            evidencia.setCodigoFilial(HYUNDAIMobile.FilialOnline.getCodigoFilial());
            evidencia.setCodigoTipoVeiculo(26);
            evidencia.setCodigoParteVeiculo(196);
            evidencia.setDescricaoParteVeiculo(evidenciaAssinaturaConsultorOS.getDescricaoParteVeiculo());
            evidencia.setPosition(0);

            // Only onCreate calls this method, after listAssinatura was created empty and before
            // any evidence list request, so this upload goes out as INCLUIR with sequence 0.
            gravouAssinatura = false;
            for (EvidenciasAssinatura e : listAssinatura) {
                if (e.getObservacao().equals("AssinaturaConsultorOS")) {
                    gravouAssinatura = true;
                    evidencia.setSequenciaEvidencia(e.getSequenciaEvidencia());
                }
            }

            if (gravouAssinatura) {
                evidencia.setMode(ModoOperacao.ALTERAR);
            } else {
                evidencia.setMode(ModoOperacao.INCLUIR);
                evidencia.setSequenciaEvidencia(0);
            }

            evidencia.setObservacao("AssinaturaConsultorOS");

            evidencia.setImageName(evidenciaAssinaturaConsultorOS.getCaminhoFoto());
            // The upload URI is built from the check-in folder and the name
            // assinaturaConsultor<code>.jpg, independently of the copied caminhoFoto.
            evidencia.setImageUri(Uri.fromFile(new File(Environment
                    .getExternalStorageDirectory()
                    + "/hyundai-mobile/checkins/"
                    + evidenciasListener.getCodigoCheckin()
                    + "/assinaturaConsultor"
                    + evidenciasListener.getCodigoCheckin() + ".jpg")));

            manterEvidenciaTask = new PostTask(getActivity(), listener, evidencia, Operation.MANTER_EVIDENCIA_CHECKIN);
            manterEvidenciaTask.execute();
        }

    }

    /**
     * Requests the category lists for the branch and contact; onTaskFinished fills all five
     * category spinners from the answer.
     */
    private void carregaListaCategoria() throws JSONException {
        ListaCategoriaOSChamada chamada = new ListaCategoriaOSChamada();
        chamada.setFilial(HYUNDAIMobile.FilialOnline);
        chamada.setContato(CheckinActivity.contato);

        PostTask task = new PostTask(checkinActivity, listener, chamada.toJson().toString(), Operation.LISTA_CATEGORIA_OS);
        task.execute();
    }

    /**
     * Sends one print and e-mail request per call. nroAgenda is used for the withdrawal path,
     * nroOS for generated orders; the counter rises before sending, and IMPRESSAO_OS downloads and
     * prints the returned PDF.
     */
    private void imprimeOS(int nroOS, int nroAgenda) {

        impressoesPendentes++;
        ImprimeOS chamada = new ImprimeOS();

        chamada.setFilial(HYUNDAIMobile.FilialOnline);
        // The logged user's code must be numeric text, since parseInt reads it.
        chamada.setCodUsuario(Integer.parseInt(CheckinActivity.respostaLogin.getUsuario().getCodigoUsuario()));
        chamada.setNroOS(nroOS);
        chamada.setNroAgenda(nroAgenda);
        chamada.setEmail(true);
        // Spaces are removed from the e-mail list. Example: "one, two" is sent as "one,two".
        chamada.setListaEmail(etEmail.getText().toString().replace(" ", ""));

        try {
            imprimeOSTask = new PostTask(getActivity(), listener, chamada.toJson().toString(), Operation.IMPRESSAO_OS);
            imprimeOSTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(getActivity(), e);
            e.printStackTrace();
        }

    }

    /**
     * Shows a drawing popup with the terms text for the client's delivery signature. Saving writes
     * a JPEG, records it as AssinaturaClienteOS, uploads it and redraws the thumbnail from the
     * saved file.
     */
    public void buildPopupAssinaturaCliente() {
        final DrawView dv = new DrawView(getActivity());

        View mView = View.inflate(getActivity(), R.layout.assinatura, null);

        Button btLimpar = (Button) mView.findViewById(R.id.btLimpar);

        LinearLayout mSign = (LinearLayout) mView.findViewById(R.id.ll_wrap_sign);

        LinearLayout signImageParent = (LinearLayout) mView.findViewById(R.id.signImageParent);

        TextView descricaoTextView = (TextView) mView.findViewById(R.id.descricao_assinatura_textview);

        TextView tituloTextView = (TextView) mView.findViewById(R.id.title_assinatura_textview);
        tituloTextView.setText("Termo de Resposabilidade");

        tituloTextView.setVisibility(View.VISIBLE);
        descricaoTextView.setText(termoDeResponsabilidade);
        descricaoTextView.setVisibility(View.VISIBLE);

        // The drawing view sits inside signImageParent, and that container's drawing cache is what
        // gets saved, so its size sets the image size.
        signImageParent.addView(dv);
        mSign.setLayoutParams(new LinearLayout.LayoutParams(UiUtilities.getScreenWidth(getActivity()) - 48, 0, 100f));

        btLimpar.setOnClickListener(view -> dv.clear());

        // Refreshes listAssinatura while the user draws; the answer must arrive before saving for
        // an existing signature to be sent as ALTERAR.
        try {
            carregaListaEvidencias();
        } catch (JSONException e) {
            IOUtilities.logException(getActivity(), e);
            e.printStackTrace();
        }

        AlertDialog.Builder signature = new AlertDialog.Builder(getActivity());
        signature.setTitle("Assinatura do Cliente");
        signature.setView(mView);

        signature.setNegativeButton("Fechar", (DialogInterface dialog, int which) -> { });

        signature.setPositiveButton("Gravar Assinatura", (DialogInterface dialog, int which) -> {

            File evidenciasdir = Environment.getExternalStorageDirectory();
            // The file is named after the check-in code inside that check-in's folder; demo mode
            // uses folder 0 and creates it if missing.
            File destinationImagePath = new File(evidenciasdir, "hyundai-mobile/checkins/" + evidenciasListener.getCodigoCheckin() + "/assinaturaClienteOS" + evidenciasListener.getCodigoCheckin() + ".jpg");

            if (PreferenceHelper.isViewDemo(getActivity().getApplication())) {

                destinationImagePath = new File(evidenciasdir, "hyundai-mobile/checkins/0/assinaturaClienteOS" + evidenciasListener.getCodigoCheckin() + ".jpg");
                File parentFile = new File(destinationImagePath.getParent());
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }

            Uri imageUri = Uri.fromFile(destinationImagePath);

            try {
                // Any previous file is deleted and an empty one created before writing; an
                // IOException is logged and writing is still attempted.
                if (destinationImagePath.exists()) {
                    destinationImagePath.delete();
                    destinationImagePath.createNewFile();
                } else {
                    destinationImagePath.createNewFile();
                }

            } catch (IOException e) {
                IOUtilities.logException(getActivity(), e);
                Log.e("ERRO", e.getMessage());
            }

            //Funcao para Salvar imagem
            signImageParent.setDrawingCacheEnabled(true);
            // Bitmap taken from the container's drawing cache, written as JPEG at quality 100; a
            // write error is only logged.
            Bitmap bitmap = signImageParent.getDrawingCache(true);

            try (FileOutputStream stream = new FileOutputStream(destinationImagePath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } catch (IOException e) {
                IOUtilities.logException(getActivity(), e);
                Log.e("ERRO:", e.toString());
            }

            // The full-size drawing is shown at once and replaced at the end by the shrunken copy
            // read back from disk.
            assinaturaClienteAssinaOS.setImageBitmap(bitmap);

            // Stored in evidenciaAssinaturaClienteOS so verificaAssinaturas passes for a new
            // order; the part code 187 and vehicle type 17 are fixed values sent with it.
            EvidenciaDois evidencia = new EvidenciaDois();

            evidencia.setCaminhoFoto("assinaturaClienteOS" + evidenciasListener.getCodigoCheckin() + ".jpg");
            evidencia.setCodigoParteVeiculo(187);
            evidencia.setDescricaoParteVeiculo("AssinaturaOS");
            evidencia.setObservacao("AssinaturaClienteOS");
            evidencia.setSequenciaEvidencia(0);
            evidencia.setCamera(true);

            EvidenciaMultipart evidenciaMultipart = new EvidenciaMultipart();

            evidenciaMultipart.setCodigoCheckin(evidenciasListener.getCodigoCheckin());
            evidenciaMultipart.setCodigoFilial(HYUNDAIMobile.FilialOnline.getCodigoFilial());
            evidenciaMultipart.setCodigoTipoVeiculo(17);
            evidenciaMultipart.setCodigoParteVeiculo(evidencia.getCodigoParteVeiculo());
            evidenciaMultipart.setDescricaoParteVeiculo(evidencia.getDescricaoParteVeiculo());
            evidenciaMultipart.setPosition(0);

            evidenciaAssinaturaClienteOS = evidencia;

            // ALTERAR with the server's sequence when listAssinatura already has
            // AssinaturaClienteOS, otherwise INCLUIR with sequence 0.
            gravouAssinatura = false;
            for (EvidenciasAssinatura evidenciasAssinatura : listAssinatura)
                if (evidenciasAssinatura.getObservacao().equals("AssinaturaClienteOS")) {
                    gravouAssinatura = true;
                    evidenciaMultipart.setSequenciaEvidencia(evidenciasAssinatura.getSequenciaEvidencia());
                }

            if (gravouAssinatura)
                evidenciaMultipart.setMode(ModoOperacao.ALTERAR);
            else {
                evidenciaMultipart.setMode(ModoOperacao.INCLUIR);
                evidenciaMultipart.setSequenciaEvidencia(0);
            }

            evidenciaMultipart.setObservacao("AssinaturaClienteOS");

            evidenciaMultipart.setImageName(evidencia.getCaminhoFoto());
            evidenciaMultipart.setImageUri(imageUri);

            // Upload through PostTask; onTaskFinished has no case for this operation, so its
            // result is not processed here.
            manterEvidenciaTask = new PostTask(getActivity(), listener, evidenciaMultipart, Operation.MANTER_EVIDENCIA_CHECKIN);
            manterEvidenciaTask.execute();

            // Reads back the saved file, or the folder-0 copy in demo mode, to draw a thumbnail at
            // the signature size.
            File demoImagesPath = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/" +
                    evidenciasListener.getCodigoCheckin() + "/" + evidencia.getCaminhoFoto());

            if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())) {
                demoImagesPath = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/" + evidencia.getCaminhoFoto());
                File parentFile = new File(demoImagesPath.getParent());
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }

            try (InputStream is = new BufferedInputStream(new FileInputStream(demoImagesPath))) {
                assinaturaClienteAssinaOS.setImageBitmap(ImageUtilities.shrinkImage(is, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
            } catch (IOException ex) {
                IOUtilities.logException(getActivity(), ex);
                ErrorHandler.handle(getActivity().getFragmentManager(), ex);
            }
        });

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        AlertDialog ad = signature.create();
        ad.show();
        Window window = ad.getWindow();
        Objects.requireNonNull(window);
        // Window is the screen size minus 16 pixels in each direction.
        window.setLayout(UiUtilities.getScreenWidth(getActivity()) - 16, UiUtilities.getScreenHeight(getActivity()) - 16);
    }

    /**
     * Same drawing, save and upload steps as buildPopupAssinaturaCliente for the withdrawal
     * signature, with a fixed description resource, its own file name, observation
     * assinaturaRetiradaClienteOS, part code 199 and vehicle type 29.
     */
    public void buildPopupAssinaturaClienteRetirada() {
        final DrawView dv = new DrawView(getActivity());

        View mView = View.inflate(getActivity(), R.layout.assinatura, null);

        Button btLimpar = (Button) mView.findViewById(R.id.btLimpar);

        LinearLayout mSign = (LinearLayout) mView.findViewById(R.id.ll_wrap_sign);

        LinearLayout signImageParent = (LinearLayout) mView.findViewById(R.id.signImageParent);

        TextView descricaoTextView = (TextView) mView.findViewById(R.id.descricao_assinatura_textview);

        TextView tituloTextView = (TextView) mView.findViewById(R.id.title_assinatura_textview);
        tituloTextView.setText("Termo de Resposabilidade");

        tituloTextView.setVisibility(View.VISIBLE);

        descricaoTextView.setText(R.string.assinatura_cliente_os_abertura_solicitacoesfragment);
        descricaoTextView.setVisibility(View.VISIBLE);

        signImageParent.addView(dv);
        mSign.setLayoutParams(new LinearLayout.LayoutParams(UiUtilities.getScreenWidth(getActivity()) - 48, 0, 100f));

        btLimpar.setOnClickListener(view -> dv.clear());


        try {
            carregaListaEvidencias();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AlertDialog.Builder signature = new AlertDialog.Builder(getActivity());
        signature.setTitle("Assinatura do Cliente");
        signature.setView(mView);


        signature.setNegativeButton("Fechar", (DialogInterface dialog, int which) -> { });


        signature.setPositiveButton("Gravar Assinatura", (DialogInterface dialog, int which) -> {

            File evidenciasdir = Environment.getExternalStorageDirectory();
            File destinationImagePath = new File(evidenciasdir, "hyundai-mobile/checkins/" + evidenciasListener.getCodigoCheckin() + "/assinaturaRetiradaClienteOS" + evidenciasListener.getCodigoCheckin() + ".jpg");

            if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())) {

                destinationImagePath = new File(evidenciasdir, "hyundai-mobile/checkins/0/assinaturaRetiradaClienteOS" + evidenciasListener.getCodigoCheckin() + ".jpg");
                File parentFile = new File(destinationImagePath.getParent());
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }

            Uri imageUri = Uri.fromFile(destinationImagePath);

            try {
                if (destinationImagePath.exists()) {
                    destinationImagePath.delete();
                    destinationImagePath.createNewFile();
                } else {
                    destinationImagePath.createNewFile();
                }

            } catch (IOException e) {
                Log.e("ERRO", e.getMessage());
            }

            //Funcao para Salvar imagem
            signImageParent.setDrawingCacheEnabled(true);
            Bitmap bitmap = signImageParent.getDrawingCache(true);

            try (FileOutputStream stream = new FileOutputStream(destinationImagePath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } catch (IOException e) {
                Log.e("ERRO:", e.toString());
            }

            assinaturaClienteAssinaOS.setImageBitmap(bitmap);

            EvidenciaDois evidencia = new EvidenciaDois();

            // Assigned before its fields are filled; it is the same object, so the field ends up
            // with the final values.
            evidenciaAssinaturaClienteOSRetirada = evidencia;

            evidencia.setCaminhoFoto("assinaturaRetiradaClienteOS" + evidenciasListener.getCodigoCheckin() + ".jpg");
            evidencia.setCodigoParteVeiculo(199);
            evidencia.setDescricaoParteVeiculo("assinaturaRetiradaClienteOS");
            evidencia.setObservacao("assinaturaRetiradaClienteOS");
            evidencia.setSequenciaEvidencia(0);
            evidencia.setCamera(true);

            EvidenciaMultipart evidenciaMultipart = new EvidenciaMultipart();

            evidenciaMultipart.setCodigoCheckin(evidenciasListener.getCodigoCheckin());
            evidenciaMultipart.setCodigoFilial(HYUNDAIMobile.FilialOnline.getCodigoFilial());
            evidenciaMultipart.setCodigoTipoVeiculo(29);
            evidenciaMultipart.setCodigoParteVeiculo(evidencia.getCodigoParteVeiculo());
            evidenciaMultipart.setDescricaoParteVeiculo(evidencia.getDescricaoParteVeiculo());
            evidenciaMultipart.setPosition(0);

            gravouAssinatura = false;
            for (EvidenciasAssinatura e : listAssinatura) {
                if (e.getObservacao().equals("assinaturaRetiradaClienteOS")) {
                    gravouAssinatura = true;
                    evidenciaMultipart.setSequenciaEvidencia(e.getSequenciaEvidencia());
                }
            }

            if (gravouAssinatura) {
                evidenciaMultipart.setMode(ModoOperacao.ALTERAR);
            } else {
                evidenciaMultipart.setMode(ModoOperacao.INCLUIR);
                evidenciaMultipart.setSequenciaEvidencia(0);
            }

            evidenciaMultipart.setObservacao("assinaturaRetiradaClienteOS");

            evidenciaMultipart.setImageName(evidencia.getCaminhoFoto());
            evidenciaMultipart.setImageUri(imageUri);

            manterEvidenciaTask = new PostTask(getActivity(), listener, evidenciaMultipart, Operation.MANTER_EVIDENCIA_CHECKIN);
            manterEvidenciaTask.execute();

            File demoImagesPath = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/" +
                    evidenciasListener.getCodigoCheckin() + "/" + evidencia.getCaminhoFoto());

            if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())) {
                demoImagesPath = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/" + evidencia.getCaminhoFoto());
                File parentFile = new File(demoImagesPath.getParent());
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }

            try (InputStream is = new BufferedInputStream(new FileInputStream(demoImagesPath))) {
                assinaturaClienteAssinaOS.setImageBitmap(ImageUtilities.shrinkImage(is, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
            } catch (IOException ex) {
                IOUtilities.logException(getActivity(), ex);
                ErrorHandler.handle(getActivity().getFragmentManager(), ex);
            }
        });

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        AlertDialog ad = signature.create();
        ad.show();
        Window window = ad.getWindow();
        Objects.requireNonNull(window);
        window.setLayout(UiUtilities.getScreenWidth(getActivity()) - 16, UiUtilities.getScreenHeight(getActivity()) - 16);

    }

    /**
     * Consultant signature popup, without terms text, used by both OS popups. Saving records
     * AssinaturaConsultorOS with part code 196 and vehicle type 26 and updates the consultant
     * thumbnail.
     */
    public void buildPopupAssinaturaConsultor() {
        final DrawView dv = new DrawView(getActivity());

        View mView = View.inflate(getActivity(), R.layout.assinatura, null);

        Button btLimpar = (Button) mView.findViewById(R.id.btLimpar);

        LinearLayout mSign = (LinearLayout) mView.findViewById(R.id.ll_wrap_sign);
        LinearLayout signImageParent = (LinearLayout) mView.findViewById(R.id.signImageParent);

        signImageParent.addView(dv);
        mSign.setLayoutParams(new LinearLayout.LayoutParams(UiUtilities.getScreenWidth(getActivity()) - 48, 0, 100f));

        btLimpar.setOnClickListener(view -> dv.clear());

        try {
            carregaListaEvidencias();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AlertDialog.Builder signature = new AlertDialog.Builder(getActivity());
        signature.setTitle("Assinatura do Consultor");
        signature.setView(mView);

        signature.setNegativeButton("Fechar", (DialogInterface dialog, int which) -> { });

        signature.setPositiveButton("Gravar Assinatura", (DialogInterface dialog, int which) -> {

            File evidenciasdir = Environment.getExternalStorageDirectory();
            File destinationImagePath = new File(evidenciasdir, "hyundai-mobile/checkins/" + evidenciasListener.getCodigoCheckin() + "/assinaturaConsultorOS" + evidenciasListener.getCodigoCheckin() + ".jpg");

            if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())) {

                destinationImagePath = new File(evidenciasdir, "hyundai-mobile/checkins/0/assinaturaConsultorOS" + evidenciasListener.getCodigoCheckin() + ".jpg");
                File parentFile = new File(destinationImagePath.getParent());
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }

            Uri imageUri = Uri.fromFile(destinationImagePath);

            try {
                if (destinationImagePath.exists()) {
                    destinationImagePath.delete();
                    destinationImagePath.createNewFile();
                } else {
                    destinationImagePath.createNewFile();
                }

            } catch (IOException e) {
                Log.e("ERRO", e.getMessage());
            }

            //Funcao para Salvar imagem
            signImageParent.setDrawingCacheEnabled(true);
            Bitmap bitmap = signImageParent.getDrawingCache(true);

            try (FileOutputStream stream = new FileOutputStream(destinationImagePath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } catch (IOException e) {
                Log.e("ERRO:", e.toString());
            }

            assinaturaConsultorOS.setImageBitmap(bitmap);

            EvidenciaDois evidencia = new EvidenciaDois();

            evidencia.setCaminhoFoto("assinaturaConsultorOS" + evidenciasListener.getCodigoCheckin() + ".jpg");
            evidencia.setCodigoParteVeiculo(196);
            evidencia.setDescricaoParteVeiculo("AssinaturaConsultorOS");
            evidencia.setObservacao("AssinaturaConsultorOS");
            evidencia.setSequenciaEvidencia(0);
            evidencia.setCamera(true);

            EvidenciaMultipart evidenciaMultipart = new EvidenciaMultipart();

            evidenciaMultipart.setCodigoCheckin(evidenciasListener.getCodigoCheckin());
            evidenciaMultipart.setCodigoFilial(HYUNDAIMobile.FilialOnline.getCodigoFilial());
            evidenciaMultipart.setCodigoTipoVeiculo(26);
            evidenciaMultipart.setCodigoParteVeiculo(evidencia.getCodigoParteVeiculo());
            evidenciaMultipart.setDescricaoParteVeiculo(evidencia.getDescricaoParteVeiculo());
            evidenciaMultipart.setPosition(0);

            // Replaces any signature copied from the check-in by carregaraAssinaturas with the
            // newly drawn one.
            evidenciaAssinaturaConsultorOS = evidencia;

            gravouAssinatura = false;
            for (EvidenciasAssinatura e : listAssinatura) {
                if (e.getObservacao().equals("AssinaturaConsultorOS")) {
                    gravouAssinatura = true;
                    evidenciaMultipart.setSequenciaEvidencia(e.getSequenciaEvidencia());
                }
            }

            if (gravouAssinatura) {
                evidenciaMultipart.setMode(ModoOperacao.ALTERAR);
            } else {
                evidenciaMultipart.setMode(ModoOperacao.INCLUIR);
                evidenciaMultipart.setSequenciaEvidencia(0);
            }

            evidenciaMultipart.setObservacao(evidencia.getObservacao());

            evidenciaMultipart.setImageName(evidencia.getCaminhoFoto());
            evidenciaMultipart.setImageUri(imageUri);


            manterEvidenciaTask = new PostTask(getActivity(), listener, evidenciaMultipart, Operation.MANTER_EVIDENCIA_CHECKIN);
            manterEvidenciaTask.execute();

            File demoImagesPath = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/" +
                    evidenciasListener.getCodigoCheckin() + "/" + evidencia.getCaminhoFoto());

            if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())) {
                demoImagesPath = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/" + evidencia.getCaminhoFoto());
                File parentFile = new File(demoImagesPath.getParent());
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }

            try (InputStream is = new BufferedInputStream(new FileInputStream(demoImagesPath))) {
                assinaturaConsultorOS.setImageBitmap(ImageUtilities.shrinkImage(is, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
            } catch (IOException ex) {
                IOUtilities.logException(getActivity(), ex);
                ErrorHandler.handle(getActivity().getFragmentManager(), ex);
            }

        });

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        AlertDialog ad = signature.create();
        ad.show();
        Window window = ad.getWindow();
        Objects.requireNonNull(window);
        window.setLayout(UiUtilities.getScreenWidth(getActivity()) - 16, UiUtilities.getScreenHeight(getActivity()) - 16);

    }

    /**
     * Asks for the check-in's evidences with a blank order number; the LISTA_EVIDENCIAS case
     * replaces listAssinatura with the answer's signature list.
     */
    private void carregaListaEvidencias() throws JSONException {
        ListaEvidencias chamada = new ListaEvidencias();
        chamada.setFilial(HYUNDAIMobile.FilialOnline);
        chamada.setNroCheckin(String.valueOf(this.evidenciasListener.getCodigoCheckin()));
        chamada.setNroOS("");
        PostTask task = new PostTask(getActivity(), listener, chamada.toJson().toString(), Operation.LISTA_EVIDENCIAS);
        task.execute();
    }

    /**
     * The progress dialog is closed on completion or error; an error also goes to the error handler.
     */
    private void carregaListaPrioridadeVeiculo() {
        DialogHelper.showProgressDialog(getFragmentManager(), "Aguarde ...");

        compositeDisposable.add(
                checkinRepository.obterPrioridadeVeiculo()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(listaPrioridadeVeiculo -> {
                                    // Spinner entries are the descriptions in list order;
                                    // getCodigoPrioridadeVeiculo maps the chosen text back to its
                                    // code.
                                    listPrioridadeVeiculo = listaPrioridadeVeiculo.getListPrioridadeVeiculo();
                                    List<String> branchesPrioridadeVeiculo = new ArrayList<>();

                                    for (PrioridadeVeiculo prioridadeVeiculo : listPrioridadeVeiculo) {
                                        branchesPrioridadeVeiculo.add(prioridadeVeiculo.getDescricao());
                                    }

                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                            getContext(),
                                            android.R.layout.simple_spinner_item, branchesPrioridadeVeiculo);

                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spPrioridadeVeiculo.setAdapter(adapter);
                                }, throwable -> {
                                    DialogHelper.dismissProgressDialog(getFragmentManager());
                                    ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(throwable));
                                },
                                () -> DialogHelper.dismissProgressDialog(getFragmentManager())
                        )
        );
    }

    /**
     * Contract the host activity must implement; onCreate reads the starting lists and codes
     * through it, and removals and media popups are delegated to it.
     */
    public interface SolicitacoesListener {

        void excluirSolicitacao(Solicitacao solicitacao, MotivoExclusao motivoExclusao);

        List<Solicitacao> getSolicitacoes();

        List<MotivoExclusao> getMotivosExclusao();

        List<MotivoExclusao> getSugestoesVw();

        int getCodigoCheckin();

        String getCodigoAgenda();

        String getCodigoAgendaManter();

        String getChassiVeiculo();

        boolean isPassante();

        public void abrirPopupVideo(List<VideoMidia> effectivePackage);

        public void abrirPopupMidia(PacoteMidias pacotesDaSolicitacao);

    }

    /**
     * Disposes the priority and entry-note calls so their callbacks do not reach views after the
     * fragment stops.
     */
    @Override
    public void onStop() {
        compositeDisposable.clear();
        super.onStop();
    }

    /**
     * Receives every PostTask result. Nothing happens unless the server call succeeded and the
     * result is non-null; each case parses the JSON for its operation.
     */
    @Override
    public void onTaskFinished(String result, Object data, Operation operation, boolean serverOk) {

        if (serverOk && result != null)
            switch (operation) {

                case LISTA_CATEGORIA_OS:
                    try {
                        // The main category list is iterated without a null check, while a missing
                        // external, internal, guarantee or revision list leaves that spinner
                        // empty.
                        ListaCategoriaOSResposta listaCategoriaOSResposta = new ListaCategoriaOSResposta(new JSONObject(result));
                        categoriaOSList = listaCategoriaOSResposta.getCategoriaOSList();

                        categoriaOSExternaList = listaCategoriaOSResposta.getCategoriaOSExternaList();
                        categoriaOSInternaList = listaCategoriaOSResposta.getCategoriaOSInternaList();
                        categoriaOSGarantiaList = listaCategoriaOSResposta.getCategoriaOSGarantiaList();
                        categoriaOSRevisaoList = listaCategoriaOSResposta.getCategoriaOSRevisaoList();

                        List<String> branchesOS = new ArrayList<>();
                        for (CategoriaOS branch : categoriaOSList) {
                            branchesOS.add(branch.getDesCategoria());
                        }

                        List<String> branchesOSExterno = new ArrayList<>();
                        if (categoriaOSExternaList != null) {
                            for (CategoriaOS branch : categoriaOSExternaList) {
                                branchesOSExterno.add(branch.getDesCategoria());
                            }
                        }

                        List<String> branchesOSInterno = new ArrayList<>();
                        if (categoriaOSInternaList != null) {
                            for (CategoriaOS branch : categoriaOSInternaList) {
                                branchesOSInterno.add(branch.getDesCategoria());
                            }
                        }

                        List<String> branchesOSGarantia = new ArrayList<>();
                        if (categoriaOSGarantiaList != null) {
                            for (CategoriaOS branch : categoriaOSGarantiaList) {
                                branchesOSGarantia.add(branch.getDesCategoria());
                            }
                        }

                        List<String> branchesOSRevisao = new ArrayList<>();
                        if (categoriaOSRevisaoList != null) {
                            for (CategoriaOS branch : categoriaOSRevisaoList) {
                                branchesOSRevisao.add(branch.getDesCategoria());
                            }
                        }

                        ArrayAdapter<String> branchAdapter = new ArrayAdapter<>(getContext(),
                                android.R.layout.simple_spinner_item, branchesOS);
                        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        ArrayAdapter<String> branchAdapterExterno = new ArrayAdapter<>(getContext(),
                                android.R.layout.simple_spinner_item, branchesOSExterno);
                        branchAdapterExterno.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        ArrayAdapter<String> branchAdapterInterno = new ArrayAdapter<>(getContext(),
                                android.R.layout.simple_spinner_item, branchesOSInterno);
                        branchAdapterInterno.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        ArrayAdapter<String> branchAdapterGarantia = new ArrayAdapter<>(getContext(),
                                android.R.layout.simple_spinner_item, branchesOSGarantia);
                        branchAdapterGarantia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        ArrayAdapter<String> branchAdapterRevisao = new ArrayAdapter<>(getContext(),
                                android.R.layout.simple_spinner_item, branchesOSRevisao);
                        branchAdapterRevisao.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        spCategoriaOS.setAdapter(branchAdapter);
                        spCategoriaOSExterna.setAdapter(branchAdapterExterno);
                        spCategoriaOSInterna.setAdapter(branchAdapterInterno);
                        spCategoriaOSGarantia.setAdapter(branchAdapterGarantia);
                        spCategoriaOSRevisao.setAdapter(branchAdapterRevisao);

                        // The server's default per type is preselected by text;
                        // ArrayAdapter.getPosition returns -1 when the text is not in the list.
                        if (StringUtils.isNoneBlank(listaCategoriaOSResposta.getPadraoOSExterna())) {
                            int spinnerPosition = branchAdapterExterno.getPosition(listaCategoriaOSResposta.getPadraoOSExterna());
                            spCategoriaOSExterna.setSelection(spinnerPosition);
                        }

                        if (StringUtils.isNoneBlank(listaCategoriaOSResposta.getPadraoOSInterna())) {
                            int spinnerPosition = branchAdapterInterno.getPosition(listaCategoriaOSResposta.getPadraoOSInterna());
                            spCategoriaOSInterna.setSelection(spinnerPosition);
                        }

                        if (StringUtils.isNoneBlank(listaCategoriaOSResposta.getPadraoOSGarantia())) {
                            int spinnerPosition = branchAdapterGarantia.getPosition(listaCategoriaOSResposta.getPadraoOSGarantia());
                            spCategoriaOSGarantia.setSelection(spinnerPosition);
                        }

                        if (StringUtils.isNoneBlank(listaCategoriaOSResposta.getPadraoOSRevisao())) {
                            int spinnerPosition = branchAdapterRevisao.getPosition(listaCategoriaOSResposta.getPadraoOSRevisao());
                            spCategoriaOSRevisao.setSelection(spinnerPosition);
                        }

                        // Saves the check-in with "A" once categories are loaded.
                        clienteListener.callManterCheckin("A", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;

                case GERAR_OS:
                    try {
                        GeraOSResposta r = new GeraOSResposta(new JSONObject(result));

                        if (r.getResposta().isOk()) {

                            // Marks the agenda's order as open, the flag read by the menu,
                            // onOptionsItemSelected and verificaAssinaturas.
                            CheckinActivity.agendaCliente.setOsAberta();

                            nroOS = r.getNroOS();

                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle("Sucesso!");

                            String msg = "Ordem de Serviço Nº "
                                    + r.getNroOS() + " gerada com sucesso.";

                            builder.setMessage(msg);
                            builder.setCancelable(false);

                            // OK sets okPressionado when printing is checked and prints are
                            // pending, then starts the entry note for this order's number.
                            builder.setPositiveButton("OK",
                                    (dialog, which) -> {
                                        if (imprimir.isChecked()) {
                                            if (impressoesPendentes > 0)
                                                okPressionado = true;
                                        }

                                        geraNotaEntradaVeiculoParametros = new GeraNotaEntradaVeiculoParametros(HYUNDAIMobile.getFilial().getEmpresa(), HYUNDAIMobile.getFilial().getRevenda(), nroOS, checkinActivity.getValorVeiculo(), null, null, null, null, null, null);
                                        geraNotaEntradaVeiculo();
                                    });
                            builder.show();
                        } else {
                            // A rejected order shows only the first message returned.
                            DialogHelper.showOkDialog(getFragmentManager(), "Erro!", r.getResposta().getMensagens().get(0), null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case LISTA_EVIDENCIAS:
                    try {
                        ListaEvidenciasResposta listaEvidenciasResposta = new ListaEvidenciasResposta(new JSONObject(result));
                        listAssinatura = listaEvidenciasResposta.getEvidenciasAssinaturaList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Handles each print request result: the withdrawal success message for an
                // open-order agenda, then either download and print of the PDF, or finishing the
                // activity when printing is not checked.
                case IMPRESSAO_OS:
                    try {
                        PdfOSResposta r = new PdfOSResposta(new JSONObject(result));

                        if (r.getResposta().isOk()) {

                            if (CheckinActivity.agendaCliente
                                    .isOrdemServicoAbertaAgenda()) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle("Sucesso!");

                                String msg = "Assinatura de retirada de veiculo registrada com sucesso.";

                                builder.setMessage(msg);
                                builder.setCancelable(false);

                                builder.setPositiveButton("OK",
                                        (dialog, which) -> {
                                            if (imprimir.isChecked()) {
                                                if (impressoesPendentes > 0)
                                                    okPressionado = true;
                                            }
                                        });

                                builder.show();
                            }

                            if (imprimir.isChecked()) {
                                // The PDF path from the answer goes as the PDFURL query parameter
                                // of the recovery operation's URL.
                                String urlRecuperacao = NetworkHelper.url(getContext(), Operation.RECUPERAR_PDF) + "?PDFURL=" + r.getPdfUrl();
                                final String prefixoArquivoPdf;

                                // Prefix is "outros" when no entry note parameters exist, as on
                                // the withdrawal path, otherwise the order number. Example: order
                                // 1234 gives 1234_, the yyyyMMdd date, then .pdf.
                                if (geraNotaEntradaVeiculoParametros == null)
                                    prefixoArquivoPdf = "outros";
                                else
                                    prefixoArquivoPdf = String.valueOf(geraNotaEntradaVeiculoParametros.getNroOs());

                                final String nomeArquivoPdf = String.format(
                                        "%s_%s.pdf",
                                        prefixoArquivoPdf,
                                        new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date())
                                );

                                // StringUtil derives the folder and file name from the PDF path,
                                // receiving these prefix and name values as well.
                                String dirPdf = StringUtil.getDirectoryOnPath(r.getPdfUrl(), prefixoArquivoPdf);
                                String nameFile = StringUtil.getNameFileOnPath(r.getPdfUrl(), nomeArquivoPdf);

                                File imgFile1 = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/evidencias/" + dirPdf);
                                if (!imgFile1.exists()) {
                                    imgFile1.mkdirs();
                                }

                                String imagePath = Environment.getExternalStorageDirectory()
                                        + "/hyundai-mobile/evidencias/" + dirPdf + "/" + nameFile;

                                File file = new File(imagePath);
                                URL url = new URL(urlRecuperacao);
                                URLConnection conexion = url.openConnection();
                                conexion.connect();

                                // Copies the response to the local file in 1024-byte chunks; both
                                // streams close through try-with-resources.
                                try (InputStream input = new BufferedInputStream(url.openStream());
                                     OutputStream output = new FileOutputStream(file)) {
                                    byte[] buffer = new byte[1024];
                                    int count;
                                    while ((count = input.read(buffer)) != -1) {
                                        output.write(buffer, 0, count);
                                    }

                                    output.flush();
                                }

                                // Only a PDF accepted by validPdf is sent to the system print
                                // service; the adapter's completion callback lowers the counter
                                // and finishes the activity at zero.
                                PrintPDFUtil.validPdf(checkinActivity, checkinActivity.llRootCheckin, new File(imagePath), (valid, pdfFile) -> {
                                    if (valid) {
                                        PrintPdfAdapter printPdfAdapter = new PrintPdfAdapter(pdfFile, "pdf_" + nroOS, () -> {
                                            impressoesPendentes--;
                                            if (impressoesPendentes <= 0)
                                                checkinActivity.finish();
                                        });

                                        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
                                        printManager.print(getActivity().getString(R.string.app_name) + " Document", printPdfAdapter, null);
                                    } else {
                                        Toast.makeText(checkinActivity, "Arquivo de PDF invalido.", Toast.LENGTH_SHORT).show();
                                    }
                                    return null;
                                });
                            }

                            // Without printing, each successful answer finishes the activity at
                            // once.
                            if (!imprimir.isChecked()) {
                                checkinActivity.finish();
                            }
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
    }

    /**
     * Closes both OS popups and the last print task's dialog so none outlives the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (assinaEntregaDialog != null)
            if (assinaEntregaDialog.isShowing())
                assinaEntregaDialog.dismiss();

        if (enviaDialog != null)
            if (enviaDialog.isShowing())
                enviaDialog.dismiss();

        if (imprimeOSTask != null)
            imprimeOSTask.dismissDialog();
    }

    /**
     * Sends the entry-note request with the current parameters. Questions or a missing vehicle
     * value open dialogs that change the same parameters and call this method again; a plain
     * success or an acknowledged error message continues to printing.
     */
    private void geraNotaEntradaVeiculo() {
        isExecutandoGeraNotaEntradaVeiculo = true;

        DialogHelper.showProgressDialog(getFragmentManager(), MSG_GERA_NOTA_ENTRADA);

        compositeDisposable.add(
                checkinRepository.geraNotaEntradaVeiculo(geraNotaEntradaVeiculoParametros)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                                    try {
                                        DialogHelper.dismissProgressDialog(getFragmentManager());

                                        // responseManager returns a message to show, or null when
                                        // there is nothing to report; either way
                                        // encerraGeraNotaEntradaVeiculo follows.
                                        String erro = ApiLinxDMS.responseManager(response, new String(), false);

                                        if (erro != null) {
                                            String mensagem = erro;
                                            DialogHelper.showOkDialog(getFragmentManager(), null, mensagem, new BaseOnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    encerraGeraNotaEntradaVeiculo();
                                                }
                                            });
                                        } else {
                                            encerraGeraNotaEntradaVeiculo();
                                        }
                                    } catch (LinxDialogConfirmationException e) {
                                        String informacoesComplementares = e.getInformacoesComplementares();

                                        // The server's extra info decides which flag the answer
                                        // sets; both buttons call the same setter, passing true or
                                        // false, and the call is repeated. Any other value is
                                        // shown by the error handler, without retry or printing.
                                        if (informacoesComplementares.equalsIgnoreCase("GerarNF")) {
                                            DMSDialogHelper.showQuestionDialog(checkinActivity, e.getTextoConfirmacao(), this::setGerarNF, this::setGerarNF, "Atenção!");
                                        } else if (informacoesComplementares.equalsIgnoreCase("DigitarNFDescricaoLivre")) {
                                            DMSDialogHelper.showQuestionDialog(checkinActivity, e.getTextoConfirmacao(), this::setDigitarNFDescricaoLivre, this::setDigitarNFDescricaoLivre, "Atenção!");
                                        } else {
                                            ErrorHandler.handle(getFragmentManager(), e);
                                        }
                                    } catch (Linx412Exception ex) {
                                        // A 412 whose message contains this phrase opens the
                                        // vehicle value popup; any other 412 goes to the error
                                        // handler without retry.
                                        if (ex.getMessage().contains("preciso informar o valor ")) {
                                            solicitaValorVeiculo(ex.getMessage());
                                        } else {
                                            ErrorHandler.handle(getFragmentManager(), ex);
                                        }
                                    } catch (Exception ex) {
                                        ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(ex));
                                    }
                                }, throwable -> {
                                    // A stream error closes the progress dialog and reports;
                                    // printing does not start.
                                    DialogHelper.dismissProgressDialog(getFragmentManager());
                                    ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(throwable));
                                }
                        )
        );
    }

    /**
     * Prints every order number that was set, one imprimeOS per number and so one pending print
     * each. Example: normal 10 plus two extra guarantees sends three print requests.
     */
    final void encerraGeraNotaEntradaVeiculo() {
        isExecutandoGeraNotaEntradaVeiculo = false;

        if (nroOSNormal != null) {
            imprimeOS(nroOSNormal, 0);
        }

        if (nroOSExterna != null) {
            imprimeOS(nroOSExterna, 0);
        }

        if (nroOSInterna != null) {
            imprimeOS(nroOSInterna, 0);
        }

        if (nroOSGarantia != null) {
            imprimeOS(nroOSGarantia, 0);
        }

        for (Integer nroOSGarantiaAdicional : nrosOSGarantia) {
            imprimeOS(nroOSGarantiaAdicional, 0);
        }

        if (nroOSRevisao != null) {
            imprimeOS(nroOSRevisao, 0);
        }

        // On the single-order path only nroOS is set, so this fallback prints it.
        if (nroOSNormal == null && nroOSExterna == null && nroOSInterna == null && nroOSGarantia == null && nroOSRevisao == null && nrosOSGarantia.isEmpty()) {
            imprimeOS(nroOS, 0);
        }
    }

    /**
     * Both question buttons call the same setter with true or false, then the entry note is
     * requested again; the parameters must already exist.
     */
    private void setGerarNF(final boolean b) {
        this.geraNotaEntradaVeiculoParametros.setGerarNF(b);
        geraNotaEntradaVeiculo();
    }

    private void setDigitarNFDescricaoLivre(final boolean b) {
        this.geraNotaEntradaVeiculoParametros.setDigitarNFDescricaoLivre(b);
        geraNotaEntradaVeiculo();
    }

    /**
     * Creates the value popup once and reuses it; "Gerar" copies the entered value into the
     * parameters and retries the entry note.
     */
    private void solicitaValorVeiculo(String msgErro) {
        if (valorVeiculoPopup == null) {
            valorVeiculoPopup = new ValorVeiculoPopup(checkinActivity);
        }

        final AlertDialog.Builder dialogValor = valorVeiculoPopup.buildValorVeiculoPopup(checkinActivity, msgErro);

        dialogValor.setPositiveButton("Gerar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                geraNotaEntradaVeiculoParametros.setValorVeiculo(valorVeiculoPopup.getValorVeiculo());
                geraNotaEntradaVeiculo();
                dialog.dismiss();
            }
        });

        dialogValor.show();
    }

}
