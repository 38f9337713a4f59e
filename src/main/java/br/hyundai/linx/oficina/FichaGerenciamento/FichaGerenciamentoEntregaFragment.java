/*
 * Drives the delivery step of a service-order management sheet: a delivery and a pre-delivery
 * checklist, two customer-contact timestamps, a quality-control date and outcome, and drawn
 * signatures. onCreate takes the order number and signature evidence from
 * FichaGerenciamentoActivity and the login data from the local database. onCreateView binds the
 * views, fills both checklists with unchecked flags, requests the evidence list and, outside demo
 * mode, loads the saved sheet through an RxJava repository call; that result overlays the saved
 * state and builds the list adapters. Signatures are written as JPEG files and uploaded with
 * PostTask, whose answers come back through onTaskFinished. Concluding copies the screen state
 * into the sheet, saves it, and then requests IMPRESSAO_FICHA, whose success finishes the
 * activity.
 */
package br.hyundai.linx.oficina.FichaGerenciamento;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.oficina.PesquisaCaixa.PesquisaCaixaActivity;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.oficina.fichagerenciamento.FichaGerenciamento;
import br.linx.dmscore.model.oficina.fichagerenciamento.hyundai.FichaGerenciamentoHyundai;
import br.linx.dmscore.repository.oficina.fichaGerenciamento.FichaGerenciamentoRepository;
import br.linx.dmscore.repositoryImp.oficina.fichagerenciamento.FichaGerenciamentoRepositoryImpl;
import br.linx.dmscore.service.oficina.fichagerenciamento.FichaGerenciamentoService;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.IOUtilities;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import linx.lib.model.Filial;
import linx.lib.model.ModoOperacao;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.checkin.EvidenciaDois;
import linx.lib.model.checkin.EvidenciaMultipart;
import linx.lib.model.checkin.EvidenciasAssinatura;
import linx.lib.model.checkin.ListaEvidencias;
import linx.lib.model.checkin.ListaEvidenciasResposta;
import linx.lib.model.checkin.ManterEvidenciaCheckinResposta;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.csharp.HttpRequestC;
import linx.lib.util.draw.DrawView;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.ui.DatePickerFragment;
import linx.lib.util.ui.DialogHelper;
import linx.lib.util.ui.UiUtilities;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FichaGerenciamentoActivity.isControleQualidade splits the screen into two modes. When it is set,
 * only the quality-control date, the outcome radio buttons and the responsible name can change,
 * and the contact pickers, discard buttons and client and consultant signature popups return at
 * once. When it is clear, the reverse holds.
 */
public class FichaGerenciamentoEntregaFragment extends Fragment implements OnPostTaskListener, DatePickerFragment.DatePickerListener {


    public TextView txt1;
    private TextView tvUsuario;

    /**
     * Shows the delivery checklist; listView2 shows the pre-delivery checklist. Both get adapters
     * only in setupAdapters, which runs after the saved sheet has loaded.
     */
    private ListView listView;
    private ListView listView2;

    /**
     * Labels of the pre-delivery checklist. idObservacaoPreEntregas holds the matching ids 1 to 5
     * in the same order and itensMarcadosPreEntrega holds the checked flags, so all three lists
     * are index-aligned.
     */
    private List<String> listaPreEntregas;
    private List<Integer> idObservacaoPreEntregas;
    /**
     * Labels of the delivery checklist, index-aligned with idObservacaoEntregas (ids 1 to 6) and
     * with itensMarcadosEntrega. Index 4 is "5 - Oferecer a pesquisa", the flag onTaskFinished
     * checks.
     */
    private List<String> listaEntregas;
    private List<Integer> idObservacaoEntregas;

    /**
     * Cached in onCreate; used as the context for PostTask requests and finished when
     * IMPRESSAO_FICHA succeeds.
     */
    private Activity activity;
    /**
     * Passed to every PostTask so that its answers arrive in this fragment's onTaskFinished.
     */
    private OnPostTaskListener listener = this;
    /**
     * Service-order number read from FichaGerenciamentoActivity in onCreate. It keys the saved
     * sheet, the evidence requests and the signature file names and folders.
     */
    private int nroOS;
    /**
     * Identifies the sheet by company, dealer and order number. manterFichaGerenciamento also
     * stores in it the Gson JSON of fichaGerenciamentoHyundai before saving.
     */
    private FichaGerenciamento ficha;


    //Informações do usuário logado
    private RespostaLogin respostaLogin;
    /**
     * Holds the most recent signature upload task; each save replaces it with a new PostTask.
     */
    private PostTask manterEvidenciaTask;
    private Filial filial;
    private HttpRequestC httpRequestC;
    private ImageButton ibAssinaturaCliente;
    private ImageButton ibAssinaturaConsultor;
    private ImageButton ibAssinaturaTecnico;
    private ImageView discardPrimeiroContatoBtn;
    private ImageView discardSegundoContatoBtn;
    /**
     * Each popup builder recreates its dialog and pickers on every open, so these fields always
     * refer to the last dialog shown.
     */
    private Dialog primeiroContatoDilaog;
    private Dialog segundoContatoDilaog;
    private TimePicker timePickerPrimeiroContato;
    private TimePicker timePickerSegundoContato;
    private DatePicker datePickerPrimeiroContato;
    private DatePicker datePickerSegundoContato;
    private LinearLayout primeiroContatoBtn;
    private LinearLayout segundoContatoBtn;
    private TextView primeiroContatoTextView;
    private TextView segundoContatoTextView;
    private ImageLoader imageLoader;

    /**
     * Target size for signature thumbnails. Both are always passed as height then width (100, 197)
     * to ImageLoader and ImageUtilities.shrinkImage.
     */
    private static final int PIC_ASSINATURA_WIDTH = 197;
    private static final int PIC_ASSINATURA_HEIGHT = 100;

    /**
     * Only one of the pair is ever set checked by setupDados. Their listeners write
     * problemaSolucionado only on the checked transition, so the last button checked decides the
     * saved value.
     */
    private RadioButton rbProblemaNaoSolucionado;
    private RadioButton rbProblemaSolucionado;

    /**
     * Long Portuguese date with weekday and month names, used for the quality-control date label.
     * SimpleDateFormat is not thread-safe, so it is only used from main-thread callbacks here.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE, dd 'de' MMMM 'de' yyyy", new Locale("pt", "BR"));
    /**
     * Format of the contact timestamps. The formatted text in the contact TextViews is saved as-is
     * by enviaBlobEntrega, so the saved value always has this shape or is empty.
     */
    public static final SimpleDateFormat contatoClienteDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("pt", "BR"));
    /**
     * Static and shared by every instance. onCreate resets it to the current time, and
     * onDateChange changes it in place, so dataTotal(data) at save time reflects the date picked
     * in quality-control mode.
     */
    private static Date data;

    /**
     * Signature evidence known for this order. It starts as the activity's list and is replaced
     * whenever a LISTA_EVIDENCIAS answer arrives; the save popups search it to choose between
     * ALTERAR and INCLUIR.
     */
    private List<EvidenciasAssinatura> listAssinatura;

    /**
     * Gates concluding when any delivery item is checked. refreshAssinaturas sets it when a client
     * signature path exists, and the client and technician save buttons set it too.
     */
    private boolean clienteAssinou;
    /**
     * Set once a matching evidence is found in listAssinatura and never cleared here, so every
     * later save of that signature during the fragment's life is sent as ALTERAR.
     */
    private boolean gravouCliente;
    private boolean gravouConsultor;
    private boolean gravouTecnico;

    //itens marcados que são salvos na ficha
    public static List<Boolean> itensMarcadosEntrega;
    /**
     * Static so that they outlive this instance; onCreate replaces both with empty lists and
     * onCreateView then fills them with false before the load overlays saved values.
     */
    public static List<Boolean> itensMarcadosPreEntrega;

    //valor que é salvo na ficha
    private boolean problemaSolucionado;

    private static final String MSG_CARREGANDO_FICHA_GERENCIAMENTO = "Carregando a ficha de gerenciamento...";

    private static final String MSG_MANTER_FICHA_GERENCIAMENTO = "Salvando a ficha de gerenciamento...";

    /**
     * The creation day as dd/MM/yyyy, computed once in onCreate and saved as the technician date,
     * unlike the final date, which uses data at save time.
     */
    private String dataTotal;

    /**
     * Consultant signature timestamp. It comes from the loaded sheet, is overwritten with the
     * current time whenever the consultant popup opens, and is saved back by enviaBlobEntrega.
     */
    private String dataAssCon;

    /**
     * The sheet content itself: checklists, contact dates, outcome and responsible name. It is
     * replaced by the server copy when the load returns one, otherwise it stays the empty instance
     * made in setupDados(int).
     */
    private FichaGerenciamentoHyundai fichaGerenciamentoHyundai;
    FichaGerenciamentoRepository fichaGerenciamentoRepository;
    CompositeDisposable compositeDisposable;
    /**
     * Kept apart from the composite so that onDestroyView can cancel only the load and leave a
     * save running.
     */
    private Disposable carregarDisposable;

    /**
     * Label of the quality-control date; clicking it opens a date picker only in quality-control
     * mode, and onDateChange refreshes its text.
     */
    private TextView tvDataAgenda;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes the application class is HyundaiMobileApp; its database manager
        // supplies the stored login below.
        HyundaiMobileApp app = (HyundaiMobileApp) getActivity().getApplication();

        this.listaEntregas = new ArrayList<>();
        this.idObservacaoEntregas = new ArrayList<>();
        this.listaPreEntregas = new ArrayList<>();
        this.idObservacaoPreEntregas = new ArrayList<>();
        this.listAssinatura = new ArrayList<>();
        // These lists are static, so assigning through this resets the state shared by all
        // instances.
        this.itensMarcadosEntrega = new ArrayList<>();
        this.itensMarcadosPreEntrega = new ArrayList<>();

        // Recomputes both the shared date and the creation-day string each time a fragment is
        // created.
        data = Calendar.getInstance().getTime();
        dataTotal = dataTotal(data);

        this.setHasOptionsMenu(true);
        this.activity = this.getActivity();
        this.filial = HYUNDAIMobile.FilialOnline;
        imageLoader = new ImageLoader(getContext());
        // Reads order number and signature list from static members of the hosting activity, so
        // they must be set before this fragment is created.
        nroOS = FichaGerenciamentoActivity.getNroOs();
        listAssinatura = FichaGerenciamentoActivity.listaAssinatura;
        // Builds the Retrofit-style service against the base URL kept in preferences, with the
        // "/LinxDms/" path, and wraps it in the repository used for loading and saving the sheet.
        fichaGerenciamentoRepository = new FichaGerenciamentoRepositoryImpl(
                new ApiLinxDMS(PreferenceHelper.getBaseUrl(activity), "/LinxDms/", true)
                        .createService(FichaGerenciamentoService.class));

        compositeDisposable = new CompositeDisposable();

        // The stored result of the "efetuarLogin" operation holds the logged-in user as JSON. A
        // parse failure is only logged, and a missing record shows an error dialog; both leave
        // respostaLogin null.
        ValidadeOperacao validadeOperacao = app.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");

        if (validadeOperacao != null) {
            try {
                respostaLogin = new RespostaLogin(validadeOperacao.getDados());
            } catch (JSONException e) {
                IOUtilities.logException(getActivity(), e);
            }
        } else {
            ErrorHandler.handle(getFragmentManager(), new Exception("Erro na leitura do banco de dados."));
        }

    }

    /**
     * Builds the sheet key from the branch codes and starts the remote load. Integer.parseInt
     * throws NumberFormatException if a branch code is not numeric.
     */
    private void setupDados(int nroOS){
        ficha = new FichaGerenciamento(
                Integer.parseInt(filial.getCodigoEmpresa()),
                Integer.parseInt(filial.getCodigoRevenda()),
                nroOS,
                null,
                null
                );

        // Starts with an empty sheet so that a load answer without a sheet, or a save, still has
        // an object to fill.
        fichaGerenciamentoHyundai = new FichaGerenciamentoHyundai();

        carregarFichaGerenciamento();
    }

    /**
     * Applies the loaded sheet to the screen and then builds the adapters. It runs from the load's
     * success callback on the main thread, after onCreateView has bound the views and filled the
     * flag lists.
     */
    private void setupDados(){

        if(fichaGerenciamentoHyundai != null){
            dataAssCon = fichaGerenciamentoHyundai.getDataAssCon();

            if (fichaGerenciamentoHyundai.getEntregaList() != null){
                // Replaces only the flags saved as true; remove then add at the same index keeps
                // the list size. For a saved list [false, true, false, false, true, false],
                // positions 1 and 4 become true. It relies on the saved list being no longer than
                // the six or five flags added in onCreateView.
                for (int i = 0; i < fichaGerenciamentoHyundai.getEntregaList().size(); i++) {
                    if (fichaGerenciamentoHyundai.getEntregaList().get(i)){
                        itensMarcadosEntrega.remove(i);
                        itensMarcadosEntrega.add(i, true);
                    }
                }
            }

            if (fichaGerenciamentoHyundai.getPreEntregaList() != null){
                for (int i = 0; i < fichaGerenciamentoHyundai.getPreEntregaList().size(); i++) {
                    if (fichaGerenciamentoHyundai.getPreEntregaList().get(i)){
                        itensMarcadosPreEntrega.remove(i);
                        itensMarcadosPreEntrega.add(i, true);
                    }
                }
            }

            // A blank saved value counts as no contact: the pick button shows and the discard
            // button hides. Otherwise the trimmed text shows with the discard button instead.
            if (StringUtils.isNotBlank(fichaGerenciamentoHyundai.getDataContatoUm())) {
                primeiroContatoTextView.setText(fichaGerenciamentoHyundai.getDataContatoUm().trim());
                primeiroContatoBtn.setVisibility(View.GONE);
                discardPrimeiroContatoBtn.setVisibility(View.VISIBLE);
            }else{
                primeiroContatoBtn.setVisibility(View.VISIBLE);
                discardPrimeiroContatoBtn.setVisibility(View.GONE);
            }

            if (StringUtils.isNotBlank(fichaGerenciamentoHyundai.getDataContatoDois())){
                segundoContatoTextView.setText(fichaGerenciamentoHyundai.getDataContatoDois().trim());
                segundoContatoBtn.setVisibility(View.GONE);
                discardSegundoContatoBtn.setVisibility(View.VISIBLE);

            }else{
                segundoContatoBtn.setVisibility(View.VISIBLE);
                discardSegundoContatoBtn.setVisibility(View.GONE);
            }

            // Overrides the logged-in user name that onCreateView put in tvUsuario, but only when
            // the sheet already names a responsible person.
            if (StringUtils.isNotBlank(fichaGerenciamentoHyundai.getResponsavelQualidade())){
                tvUsuario.setText(fichaGerenciamentoHyundai.getResponsavelQualidade());
            }

            // setChecked fires the radio listeners when it changes the state, so
            // problemaSolucionado follows the loaded value.
            if (fichaGerenciamentoHyundai.getProblemaSolucionado()){
                rbProblemaSolucionado.setChecked(true);
            }else {
                rbProblemaNaoSolucionado.setChecked(true);

            }

        }

        // Adapters are built only here, after the flags hold their final values.
        // onDateChange(data) copies data onto itself and so only refreshes the date label.
        setupAdapters();
        onDateChange(data);
    }

    /**
     * Shows a progress dialog and loads the sheet on the IO scheduler, handling the result on the
     * main thread. Any of the three callbacks dismisses the dialog.
     */
    private void carregarFichaGerenciamento(){
        DialogHelper.showProgressDialog(getFragmentManager(), MSG_CARREGANDO_FICHA_GERENCIAMENTO);

        // The disposable is stored in carregarDisposable as well as the composite, so
        // onDestroyView can cancel this load alone.
        compositeDisposable.add(carregarDisposable = fichaGerenciamentoRepository.carregarFichaGerenciamentoHyundai(ficha.getEmpresa(), ficha.getRevenda(), ficha.getNroOs(), true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        resposta -> {
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                            // A response without a sheet keeps the empty instance, and setupDados
                            // still runs so the adapters are built.
                            if (resposta.getFicha() != null){
                                this.fichaGerenciamentoHyundai = resposta.getFicha();
                            }

                            setupDados();
                        }, err -> {
                            // On error setupDados is not called, so the lists stay without
                            // adapters.
                            ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(err));
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                        },
                        () -> {
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                        }));
    }

    /**
     * Inflates the layout, enables sections by mode, wires all listeners, fills the checklists and
     * starts the loads. The flags must be filled before setupDados(nroOS) at the end, because the
     * asynchronous load then overwrites them by index.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.ficha_gerenciamento_entrega, container, false);

        // Enabling a container does not reach its children; the mode is enforced again in each
        // click handler and on the radio buttons.
        v.findViewById(R.id.rl_6).setEnabled(!FichaGerenciamentoActivity.isControleQualidade);
        v.findViewById(R.id.ll_assinaturas_entrega).setEnabled(!FichaGerenciamentoActivity.isControleQualidade);
        v.findViewById(R.id.ll_controle_qualidade).setEnabled(FichaGerenciamentoActivity.isControleQualidade);
        txt1 = ((TextView) v.findViewById(R.id.txt_gerenciamento_entrega));
        tvUsuario = ((TextView) v.findViewById(R.id.tv_nome_usuario));
        listView = ((ListView) v.findViewById(R.id.lw_entrega));
        listView2 = ((ListView) v.findViewById(R.id.lw_pre_entrega));
        ibAssinaturaCliente = ((ImageButton) v.findViewById(R.id.bt_assinatura_cliente_ficha_gerenciamento));
        ibAssinaturaConsultor = ((ImageButton) v.findViewById(R.id.bt_assinatura_consultor_ficha_gerenciamento));
        ibAssinaturaTecnico = ((ImageButton) v.findViewById(R.id.bt_assinatura_tecnico_ficha_gerenciamento));
        rbProblemaSolucionado = ((RadioButton) v.findViewById(R.id.rd_1));
        rbProblemaNaoSolucionado = ((RadioButton) v.findViewById(R.id.rd_2));
        primeiroContatoTextView = ((TextView) v.findViewById(R.id.previsao_entrega_text_view));
        segundoContatoTextView = ((TextView) v.findViewById(R.id.segundo_contato_text_view));
        primeiroContatoBtn = ((LinearLayout) v.findViewById(R.id.previsao_entrega_btn));
        segundoContatoBtn = ((LinearLayout) v.findViewById(R.id.segundo_contato_btn));
        discardPrimeiroContatoBtn = ((ImageView) v.findViewById(R.id.discart_primeiro_contato_btn));
        discardSegundoContatoBtn = ((ImageView) v.findViewById(R.id.discart_segungo_contato_btn));


        primeiroContatoBtn.setOnClickListener(v1 -> buildPopupPrimeiroContato());
        segundoContatoBtn.setOnClickListener(v1 -> buildPopupSegundoContato());

        // Clearing the text makes the contact empty, which setupDados and the saved sheet treat as
        // not set. The handler does nothing in quality-control mode.
        discardPrimeiroContatoBtn.setOnClickListener(v1 -> {
            if (FichaGerenciamentoActivity.isControleQualidade)
                return;
            primeiroContatoTextView.setText("");
            primeiroContatoBtn.setVisibility(View.VISIBLE);
            discardPrimeiroContatoBtn.setVisibility(View.GONE);
        });
        discardSegundoContatoBtn.setOnClickListener(v1 -> {
            if (FichaGerenciamentoActivity.isControleQualidade)
                return;
            segundoContatoTextView.setText("");
            segundoContatoBtn.setVisibility(View.VISIBLE);
            discardSegundoContatoBtn.setVisibility(View.GONE);
        });

        // Asks the server for the current signature evidence; the answer replaces listAssinatura
        // in onTaskFinished and refreshes the buttons again.
        try {
            carregaListaEvidencias();
        } catch (JSONException e) {
            IOUtilities.logException(getActivity(),e);
            e.printStackTrace();
        }

        // Shows the signatures known from the activity at once, before the server answer arrives.
        refreshAssinaturas();

        ibAssinaturaCliente.setOnClickListener(v1 -> buildPopupAssinaturaCliente());

        ibAssinaturaConsultor.setOnClickListener(v1 -> buildPopupAssinaturaConsultor());

        rbProblemaSolucionado.setEnabled(FichaGerenciamentoActivity.isControleQualidade);
        // Each radio button can be changed only in quality-control mode; the listener reacts only
        // to becoming checked.
        rbProblemaSolucionado.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                problemaSolucionado = true;
            }
        });

        rbProblemaNaoSolucionado.setEnabled(FichaGerenciamentoActivity.isControleQualidade);
        rbProblemaNaoSolucionado.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                problemaSolucionado = false;
            }
        });
        //Lista dos itens da entrega

        this.listaEntregas.add("1 - Explicar o serviço realizado");
        this.listaEntregas.add("2 - Explicar o custo final");
        this.listaEntregas.add("3 - Assinatura do cliente na OS");
        this.listaEntregas.add("4 - Acompanhar o cliente ao caixa");
        this.listaEntregas.add("5 - Oferecer a pesquisa");
        this.listaEntregas.add("6 - Retirar as capas");
        // The ids run 1 to 6 in the same order as the labels above, and the pre-delivery ids run 1
        // to 5.
        this.idObservacaoEntregas.add(1);
        this.idObservacaoEntregas.add(2);
        this.idObservacaoEntregas.add(3);
        this.idObservacaoEntregas.add(4);
        this.idObservacaoEntregas.add(5);
        this.idObservacaoEntregas.add(6);

        //lista dos itens da pré entrega

        this.listaPreEntregas.add("1 - Revisar toda a documentação");
        this.listaPreEntregas.add("2 - Confirmar a condição do veículo (limpeza)");
        this.listaPreEntregas.add("3 - Colocar o livrete de Garantia no porta-luvas");
        this.listaPreEntregas.add("4 - Separar as peças substituídas (se o cliente solicitar)");
        this.listaPreEntregas.add("5 - Telefonar para o cliente e informar que o veículo está pronto");
        this.idObservacaoPreEntregas.add(1);
        this.idObservacaoPreEntregas.add(2);
        this.idObservacaoPreEntregas.add(3);
        this.idObservacaoPreEntregas.add(4);
        this.idObservacaoPreEntregas.add(5);

        // One false flag per label; these sizes are what setupDados relies on when it replaces
        // saved flags by index.
        for (int i = 0; i < listaEntregas.size(); i++) {
            this.itensMarcadosEntrega.add(false);
        }
        for (int i = 0; i < listaPreEntregas.size(); i++) {
            this.itensMarcadosPreEntrega.add(false);
        }

        //data do controle de qualidade, só pode ser alterada nesse modo
        tvDataAgenda = ((TextView) v.findViewById(R.id.tv_data_qualidade));
        // The date picker reports back through onDateChange, since this fragment is the
        // DatePickerListener.
        tvDataAgenda.setOnClickListener(v1 -> {
            if (!FichaGerenciamentoActivity.isControleQualidade)
                return;
            DialogHelper.showDatePickerDialog(getActivity().getFragmentManager(),data,this);
        });

        // Depends on the login read in onCreate; a missing login record leaves respostaLogin null
        // here.
        tvUsuario.setText(respostaLogin.getUsuario().getNomeUsuario());

        // In demo mode the sheet is never loaded, so ficha stays null and setupDados(), the
        // adapters and the date label are skipped.
        if (!PreferenceHelper.isViewDemo(getActivity().getApplicationContext())){
            setupDados(nroOS);
        }

        return v;
    }

    /**
     * Finds the client, consultant and technician signatures by part code 188, 189 and 193. If
     * several evidences share a code, the last one in the list wins. A non-blank path loads a 100
     * by 197 thumbnail into the button; otherwise the button shows the click placeholder on white.
     * Only the client branch sets clienteAssinou.
     */
    public void refreshAssinaturas(){
        EvidenciaDois evidenciaCliente = new EvidenciaDois();
        EvidenciaDois evidenciaConsultor = new EvidenciaDois();
        EvidenciaDois evidenciaTecnico = new EvidenciaDois();

        for (EvidenciasAssinatura evidencia : listAssinatura) {
            if (evidencia.getCodigoParte() == 188) {
                evidenciaCliente.setCaminhoFoto((evidencia.getCaminhoFoto()));

            } else if (evidencia.getCodigoParte() == 189) {
                evidenciaConsultor.setCaminhoFoto(evidencia.getCaminhoFoto());

            } else if(evidencia.getCodigoParte() == 193){
                evidenciaTecnico.setCaminhoFoto(evidencia.getCaminhoFoto());
            }
        }

        if (evidenciaCliente.getCaminhoFoto() != null && !StringUtils.isBlank(evidenciaCliente.getCaminhoFoto())) {
            clienteAssinou = true;
            imageLoader.loadImage(evidenciaCliente.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, ibAssinaturaCliente);
        } else {
            ibAssinaturaCliente.setImageResource(R.drawable.click);
            ibAssinaturaCliente.setBackgroundColor(Color.WHITE);
        }

        if (evidenciaConsultor.getCaminhoFoto()!= null && !StringUtils.isBlank(evidenciaConsultor.getCaminhoFoto())) {
            imageLoader.loadImage(evidenciaConsultor.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, ibAssinaturaConsultor);
        } else {
            ibAssinaturaConsultor.setImageResource(R.drawable.click);
            ibAssinaturaConsultor.setBackgroundColor(Color.WHITE);
        }

        if (evidenciaTecnico.getCaminhoFoto()!= null && !StringUtils.isBlank(evidenciaTecnico.getCaminhoFoto())) {
            imageLoader.loadImage(evidenciaTecnico.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, ibAssinaturaTecnico);
        } else {
            ibAssinaturaTecnico.setImageResource(R.drawable.click);
            ibAssinaturaTecnico.setBackgroundColor(Color.WHITE);
        }



    }


    /**
     * Both adapters receive the same flag list instances that enviaBlobEntrega later saves, so any
     * change an adapter makes to them is what gets sent, plus the mode flag.
     */
    public void setupAdapters() {
        FichaGerenciamentoEntregaAdapter adapter = new FichaGerenciamentoEntregaAdapter(getActivity(), listaEntregas, idObservacaoEntregas, itensMarcadosEntrega, FichaGerenciamentoActivity.isControleQualidade);
        listView.setAdapter(adapter);

        FichaGerenciamentoPreEntregaAdapter adapter1 = new FichaGerenciamentoPreEntregaAdapter(getActivity(), listaPreEntregas, idObservacaoPreEntregas, itensMarcadosPreEntrega, FichaGerenciamentoActivity.isControleQualidade);
        listView2.setAdapter(adapter1);
    }

    /**
     * Opens a date and time popup for the first contact and rejects a time later than now. Nothing
     * happens in quality-control mode.
     */
    private void buildPopupPrimeiroContato() {

        if (FichaGerenciamentoActivity.isControleQualidade)
            return;

        // A new untitled dialog with a transparent background on each call, using the shared
        // popup_date_time layout.
        primeiroContatoDilaog = new Dialog(getActivity());
        primeiroContatoDilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(primeiroContatoDilaog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
        primeiroContatoDilaog.setContentView(R.layout.popup_date_time);
        primeiroContatoDilaog.setCancelable(true);

        timePickerPrimeiroContato = primeiroContatoDilaog.findViewById(R.id.time_picker);
        datePickerPrimeiroContato = primeiroContatoDilaog.findViewById(R.id.date_picker);
        Button btConfirma = primeiroContatoDilaog.findViewById(R.id.bt_confirma);
        Button btCancela = primeiroContatoDilaog.findViewById(R.id.bt_cancela);

        timePickerPrimeiroContato.setIs24HourView(true);

        btConfirma.setOnClickListener(v -> {
            int year = datePickerPrimeiroContato.getYear();
            int month = datePickerPrimeiroContato.getMonth();
            int day = datePickerPrimeiroContato.getDayOfMonth();
            int hour = timePickerPrimeiroContato.getHour();
            int minute = timePickerPrimeiroContato.getMinute();

            final Calendar date = Calendar.getInstance();

            // DatePicker months are zero-based, as Calendar.set expects. Seconds and milliseconds
            // stay those of the moment the Calendar was made, so at 14:30:20 choosing 14:30 is
            // accepted and 14:31 is refused.
            date.set(year, month, day, hour, minute);

            Date dataAtual = new Date();

            // The dialog stays open after the warning, so the user can correct the time.
            if (dataAtual.compareTo(date.getTime()) < 0) {

                DialogHelper.showOkDialog(getFragmentManager(), "Atenção", "Não é permitido cadastrar a data do primeiro contato maior que a data atual.", null);

                return;
            }

            // The formatted text is what the sheet saves; the pick button hides and discard shows,
            // as setupDados does for a loaded value.
            String dataFormatada = contatoClienteDateFormat.format(date.getTime());
            primeiroContatoTextView.setText(dataFormatada);
            primeiroContatoBtn.setVisibility(View.GONE);
            discardPrimeiroContatoBtn.setVisibility(View.VISIBLE);
            primeiroContatoDilaog.dismiss();
        });
        btCancela.setOnClickListener(v -> primeiroContatoDilaog.dismiss());
        primeiroContatoDilaog.show();
    }

    /**
     * Same flow and rule as the first-contact popup, using anonymous listener classes and the
     * second-contact views.
     */
    private void buildPopupSegundoContato(){

        if (FichaGerenciamentoActivity.isControleQualidade)
            return;

        segundoContatoDilaog = new Dialog(getActivity());
        segundoContatoDilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(segundoContatoDilaog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
        segundoContatoDilaog.setContentView(R.layout.popup_date_time);
        segundoContatoDilaog.setCancelable(true);

        timePickerSegundoContato = segundoContatoDilaog.findViewById(R.id.time_picker);
        datePickerSegundoContato = segundoContatoDilaog.findViewById(R.id.date_picker);
        Button btConfirma = segundoContatoDilaog.findViewById(R.id.bt_confirma);
        Button btCancela = segundoContatoDilaog.findViewById(R.id.bt_cancela);

        timePickerSegundoContato.setIs24HourView(true);

        btConfirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int year = datePickerSegundoContato.getYear();
                int month = datePickerSegundoContato.getMonth();
                int day = datePickerSegundoContato.getDayOfMonth();
                int hour = timePickerSegundoContato.getHour();
                int minute = timePickerSegundoContato.getMinute();

                final Calendar date = Calendar.getInstance();

                date.set(year, month, day, hour, minute);

                Date dataAtual = new Date();

                if (dataAtual.compareTo(date.getTime()) < 0) {

                    DialogHelper.showOkDialog(getFragmentManager(), "Atenção","Não é permitido cadastrar a data do segundo contato maior que a data atual.", null);

                    return;
                }

                String dataFormatada = contatoClienteDateFormat.format(date.getTime());
                segundoContatoTextView.setText(dataFormatada);
                segundoContatoBtn.setVisibility(View.GONE);
                discardSegundoContatoBtn.setVisibility(View.VISIBLE);
                segundoContatoDilaog.dismiss();
            }
        });

        btCancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                segundoContatoDilaog.dismiss();
            }
        });

        segundoContatoDilaog.show();

    }

    /**
     * Handles the PostTask answers for signature upload, sheet printing and the evidence list. A
     * failed or null answer is ignored; JSON parse errors are only logged.
     */
    @Override
    public void onTaskFinished(String resposta, Object obj, Service.Operation op, boolean isOk) {
        if (isOk && resposta != null) {
            switch (op) {
                case MANTER_EVIDENCIA_CHECKIN:
                    try {
                        ManterEvidenciaCheckinResposta manterEvidenciaCheckinResposta =
                                new ManterEvidenciaCheckinResposta(new JSONObject(resposta));

                        // A failed signature upload shows only the first server message; the
                        // button keeps showing the local image.
                        if (!manterEvidenciaCheckinResposta.getResposta().isOk()) {

                            DialogHelper.showOkDialog(getFragmentManager(),
                                    "Atenção!", manterEvidenciaCheckinResposta.getResposta().getMensagens().get(0), null);

                        }
                    } catch (JSONException e) {
                        IOUtilities.logException(getActivity(),e);
                        e.printStackTrace();
                    }
                    break;
                case IMPRESSAO_FICHA:
                    EnviaFichaGerenciamentoResposta enviaFichaGerenciamentoResposta;

                    try {
                        enviaFichaGerenciamentoResposta = new EnviaFichaGerenciamentoResposta(new JSONObject(resposta));

                        // On success the activity finishes; if delivery flag 4 ("5 - Oferecer a
                        // pesquisa") is checked, the survey activity starts with the order number.
                        if (enviaFichaGerenciamentoResposta.getResposta().isOk()) {

                            activity.finish();
                            if (itensMarcadosEntrega.get(4)) {
                                Intent intent = new Intent(getActivity(), PesquisaCaixaActivity.class);
                                intent.putExtra("nroOS", nroOS);
                                startActivity(intent);
                            }

                        } else {
                            // Only the first server message is shown, and the activity stays open.
                            DialogHelper.showOkDialog(getFragmentManager(),
                                    "Erro!", enviaFichaGerenciamentoResposta.getResposta().getMensagens().get(0), null);
                        }
                    } catch (JSONException e) {
                        IOUtilities.logException(getActivity(),e);
                        e.printStackTrace();
                    }
                    break;
                case LISTA_EVIDENCIAS:
                    try {
                        ListaEvidenciasResposta listResposta = new ListaEvidenciasResposta(new JSONObject(resposta));
                        // Replacing the list before refreshAssinaturas also makes the save popups
                        // see the server's sequence numbers when deciding between ALTERAR and
                        // INCLUIR.
                        listAssinatura = listResposta.getEvidenciasAssinaturaList();
                        refreshAssinaturas();
                    } catch (JSONException e) {
                        IOUtilities.logException(getActivity(),e);
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Builds dd/MM/yyyy with the deprecated Date getters: getMonth is zero-based and getYear
     * counts from 1900. Day 5 in month index 2 gives "05/03/" followed by the four-digit year.
     */
    private static String dataTotal(Date data) {
        int dia = data.getDate();
        int mes = data.getMonth() + 1;
        int ano = data.getYear() + 1900;

        return (dia < 10 ? "0" + dia : String.valueOf(dia)) + "/" + (mes < 10 ? "0" + mes : String.valueOf(mes)) + "/" + ano;
    }

    /**
     * Callback of the date picker and also called from setupDados. A null date only refreshes the
     * label; otherwise the shared date is changed in place, so every holder of data sees the new
     * value.
     */
    @Override
    public void onDateChange(Date dt) {

        if (dt != null) {
            data.setTime(dt.getTime());
        }

        // The weekday-first Portuguese text gets its first letter upper-cased by TextFormatter.
        tvDataAgenda.setText(TextFormatter.formatFirstToUpperCase(dateFormatter.format(data)));
    }

    /**
     * Opens a drawing popup for the client signature and, on save, writes it as a JPEG and uploads
     * it as evidence with part code 188. Nothing happens in quality-control mode.
     */
    public void buildPopupAssinaturaCliente() {

        if (FichaGerenciamentoActivity.isControleQualidade)
            return;

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final DrawView view = new DrawView(getActivity());

        final View signLayout = factory.inflate(R.layout.assinatura, null);

        Button lmparAssinatura = signLayout.findViewById(R.id.btLimpar);
        final LinearLayout signWrapLn = signLayout.findViewById(R.id.ll_wrap_sign);
        final LinearLayout signImageParentLn = signLayout.findViewById(R.id.signImageParent);
        signImageParentLn.addView(view);

        // Width is the screen width minus 48, height 0 with weight 100, so the drawing area fills
        // the space the weight gives it.
        signWrapLn.setLayoutParams(new LinearLayout.LayoutParams(UiUtilities.getScreenWidth(getActivity()) - 48, 0, 100));

        lmparAssinatura.setOnClickListener(v -> view.clear());

        // Reloads the evidence list so listAssinatura is current; the answer is asynchronous and
        // may arrive after the save button is pressed.
        if (!PreferenceHelper.isViewDemo(getActivity().getApplicationContext())){
            try {
                carregaListaEvidencias();
            } catch (JSONException e) {
                IOUtilities.logException(getActivity(),e);
                e.printStackTrace();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Assinatura do Cliente");
        builder.setView(signLayout);
        builder.setNegativeButton("Fechar", (dialog, which) -> {
        });
        builder.setPositiveButton("Gravar Assinatura", (dialog, which) -> {

            clienteAssinou = true;

            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile/evidencias/" + nroOS);
            File file = new File(sdCard, "hyundai-mobile/evidencias/" + nroOS + "/assinaturaClienteFichaGerenciamento" + nroOS + ".jpg");

            // Demo mode writes to the folder named 0 instead of the order's folder, but keeps the
            // order number in the file name.
            if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext())){
                dir = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile/evidencias/0");
                file = new File(sdCard, "hyundai-mobile/evidencias/0/assinaturaClienteFichaGerenciamento" + nroOS + ".jpg");
            }

            Uri imgUri = Uri.fromFile(file);
            // Any existing file is deleted and recreated, so the JPEG always replaces the previous
            // signature. IO errors are only logged and the save goes on.
            try {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                } else {
                    file.createNewFile();
                }

            } catch (IOException e) {
                IOUtilities.logException(getActivity(),e);
                Log.e("ERRO", e.getMessage());
            }

            // The drawing cache of the container holding the DrawView supplies the bitmap; it is
            // saved at JPEG quality 100.
            signImageParentLn.setDrawingCacheEnabled(true);
            Bitmap bitmap = signImageParentLn.getDrawingCache(true);

            // Salvar a imagem JPEG, 100% de bitmap no armazenamento externo
            try (OutputStream fOut = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } catch (IOException e) {
                IOUtilities.logException(getActivity(),e);
                Log.e("ERRO:", e.toString());
            }

            ibAssinaturaCliente.setImageBitmap(bitmap);

            // The file name and observation here must match what the server returns, because the
            // observation text "AssinaturaFichaCliente" is what the loop below searches for.
            EvidenciaDois evidencia = new EvidenciaDois();
            evidencia.setCaminhoFoto("assinaturaClienteFichaGerenciamento" + nroOS + ".jpg");
            evidencia.setCodigoParteVeiculo(188);
            evidencia.setDescricaoParteVeiculo("AssinaturaFicha");
            evidencia.setObservacao("AssinaturaFichaCliente");
            evidencia.setSequenciaEvidencia(0);
            evidencia.setCamera(true);

            // Part code 188 is the same code refreshAssinaturas reads back for the client button.
            EvidenciaMultipart multipart = new EvidenciaMultipart();
            multipart.setCodigoFilial(HYUNDAIMobile.FilialOnline.getCodigoFilial());
            multipart.setCodigoTipoVeiculo(18);
            multipart.setCodigoParteVeiculo(188);
            multipart.setDescricaoParteVeiculo(evidencia.getDescricaoParteVeiculo());
            multipart.setPosition(0);

            // A matching evidence switches the upload to ALTERAR and takes its sequence number;
            // with several matches the last one's sequence is used.
            for (EvidenciasAssinatura evidenciaAssinatura : listAssinatura) {
                if(evidenciaAssinatura.getObservacao().equals("AssinaturaFichaCliente")){
                    gravouCliente = true;
                    multipart.setSequenciaEvidencia(evidenciaAssinatura.getSequenciaEvidencia());

                }
            }

            if (gravouCliente){
                multipart.setMode(ModoOperacao.ALTERAR);
            }else{
                multipart.setMode(ModoOperacao.INCLUIR);
                multipart.setSequenciaEvidencia(0);
            }

            multipart.setObservacao(evidencia.getObservacao());
            multipart.setImageName(evidencia.getCaminhoFoto());
            multipart.setImageUri(imgUri);
            multipart.setNroOS(nroOS);

            // The answer arrives in onTaskFinished under MANTER_EVIDENCIA_CHECKIN.
            manterEvidenciaTask = new PostTask(getActivity(), this.listener, multipart, Service.Operation.MANTER_EVIDENCIA_CHECKIN);
            manterEvidenciaTask.execute();

            // Reads the saved file back and shows a 100 by 197 thumbnail instead of the full
            // drawing-cache bitmap; a read failure shows an error dialog.
            File assinaturaCliente = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/evidencias/" + nroOS + "/" + evidencia.getCaminhoFoto());

            File assinaturaDemo = !PreferenceHelper.isViewDemo(getContext().getApplicationContext()) ? assinaturaCliente : new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/evidencias/0/" + evidencia.getCaminhoFoto());

            try (InputStream stream = new BufferedInputStream(new FileInputStream(assinaturaDemo))) {
                ibAssinaturaCliente.setImageBitmap(ImageUtilities.shrinkImage(stream, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
            } catch (IOException e) {
                IOUtilities.logException(getActivity(),e);
                ErrorHandler.handle(getActivity().getFragmentManager(), e);
            }

        });
        // The measured display size is not used afterwards; the dialog is sized with UiUtilities
        // instead.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The size is applied after show() so that it affects the window shown, leaving 16 pixels
        // less than the screen in each dimension.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Objects.requireNonNull(alertDialog.getWindow()).setLayout(UiUtilities.getScreenWidth(getActivity()) - 16, UiUtilities.getScreenHeight(getActivity()) - 16);
    }

    /**
     * Same flow as the client popup for the consultant signature, with part code 189 and
     * observation "AssinaturaFichaCon". It does not set clienteAssinou. Nothing happens in
     * quality-control mode.
     */
    public void buildPopupAssinaturaConsultor() {

        if (FichaGerenciamentoActivity.isControleQualidade)
            return;

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final DrawView view = new DrawView(getActivity());

        final View signLayout = factory.inflate(R.layout.assinatura, null);

        Button lmparAssinatura = signLayout.findViewById(R.id.btLimpar);
        final LinearLayout signWrapLn = signLayout.findViewById(R.id.ll_wrap_sign);
        final LinearLayout signImageParentLn = signLayout.findViewById(R.id.signImageParent);
        signImageParentLn.addView(view);
        signWrapLn.setLayoutParams(new LinearLayout.LayoutParams(UiUtilities.getScreenWidth(getActivity()) - 48, 0, 100));

        // Stamps the consultant date when the popup opens, not when it is saved, using the default
        // locale. Merely opening and closing the popup therefore changes the value that
        // enviaBlobEntrega saves.
        Date dataAssCon = new Date();
        this.dataAssCon = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(dataAssCon);

        if (!PreferenceHelper.isViewDemo(getContext().getApplicationContext())){
            try {
                carregaListaEvidencias();
            } catch (JSONException e) {
                IOUtilities.logException(getActivity(),e);
                e.printStackTrace();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Assinatura do Consultor");
        builder.setView(signLayout);

        lmparAssinatura.setOnClickListener(v -> view.clear());

        builder.setNegativeButton("Fechar", (dialog, which) -> {
        });
        builder.setPositiveButton("Gravar Assinatura", (dialog, which) -> {

            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile/evidencias/" + nroOS);
            File file = new File(sdCard, "hyundai-mobile/evidencias/" + nroOS + "/assinaturaConsultorFichaGerenciamento" + nroOS + ".jpg");

            if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())){
                dir = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile/evidencias/0");
                file = new File(sdCard, "hyundai-mobile/evidencias/0/assinaturaConsultorFichaGerenciamento" + nroOS + ".jpg");
            }

            Uri imgUri2 = Uri.fromFile(file);
            try {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                } else {
                    file.createNewFile();
                }

            } catch (IOException e) {
                IOUtilities.logException(getActivity(),e);
                Log.e("ERRO", e.getMessage());
            }

            signImageParentLn.setDrawingCacheEnabled(true);
            Bitmap bitmap = signImageParentLn.getDrawingCache(true);

            // Salvar a imagem JPEG, 100% de bitmap no armazenamento externo
            try (OutputStream fOut = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } catch (IOException e) {
                IOUtilities.logException(getActivity(),e);
                Log.e("ERRO:", e.toString());
            }
            ibAssinaturaConsultor.setImageBitmap(bitmap);

            EvidenciaDois evidencia = new EvidenciaDois();
            evidencia.setCaminhoFoto("assinaturaConsultorFichaGerenciamento" + nroOS + ".jpg");
            evidencia.setCodigoParteVeiculo(189);
            evidencia.setDescricaoParteVeiculo("AssinaturaFichaCon");
            evidencia.setObservacao("AssinaturaFichaCon");
            evidencia.setSequenciaEvidencia(0);
            evidencia.setCamera(true);

            EvidenciaMultipart multipart = new EvidenciaMultipart();
            multipart.setCodigoFilial(HYUNDAIMobile.FilialOnline.getCodigoFilial());
            multipart.setCodigoTipoVeiculo(19);
            multipart.setCodigoParteVeiculo(189);
            multipart.setDescricaoParteVeiculo(evidencia.getDescricaoParteVeiculo());
            multipart.setPosition(0);

            // The consultant upload becomes ALTERAR once an evidence with observation
            // "AssinaturaFichaCon" is known, using its sequence number.
            for (EvidenciasAssinatura evidenciaAssinatura : listAssinatura) {
                if(evidenciaAssinatura.getObservacao().equals("AssinaturaFichaCon")){
                    gravouConsultor = true;
                    multipart.setSequenciaEvidencia(evidenciaAssinatura.getSequenciaEvidencia());
                }
            }

            if (gravouConsultor){
                multipart.setMode(ModoOperacao.ALTERAR);
            }else{
                multipart.setMode(ModoOperacao.INCLUIR);
                multipart.setSequenciaEvidencia(0);
            }

            multipart.setObservacao(evidencia.getObservacao());
            multipart.setImageName(evidencia.getCaminhoFoto());
            multipart.setImageUri(imgUri2);
            multipart.setNroOS(nroOS);

            manterEvidenciaTask = new PostTask(getActivity(), this.listener, multipart, Service.Operation.MANTER_EVIDENCIA_CHECKIN);
            manterEvidenciaTask.execute();

            File assinaturaConsultor = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/evidencias/" + nroOS + "/" + evidencia.getCaminhoFoto());

            File assinaturaDemo = !PreferenceHelper.isViewDemo(getContext().getApplicationContext()) ? assinaturaConsultor : new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/evidencias/0/" + evidencia.getCaminhoFoto());

            try (InputStream stream = new BufferedInputStream(new FileInputStream(assinaturaDemo))) {
                ibAssinaturaConsultor.setImageBitmap(ImageUtilities.shrinkImage(stream, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
            } catch (IOException e) {
                IOUtilities.logException(getActivity(),e);
                ErrorHandler.handle(getActivity().getFragmentManager(), e);
            }

        });
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Objects.requireNonNull(alertDialog.getWindow()).setLayout(UiUtilities.getScreenWidth(getActivity()) - 16, UiUtilities.getScreenHeight(getActivity()) - 16);
    }

    /**
     * Same flow for the technician signature with part code 193 and observation
     * "AssinaturaTecnicoFicha". Unlike the other popups it has no quality-control-mode check.
     */
    public void buildPopupAssinaturaTecnico() {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final DrawView view = new DrawView(getActivity());

        final View signLayout = factory.inflate(R.layout.assinatura, null);

        Button lmparAssinatura = signLayout.findViewById(R.id.btLimpar);
        final LinearLayout signWrapLn = signLayout.findViewById(R.id.ll_wrap_sign);
        final LinearLayout signImageParentLn = signLayout.findViewById(R.id.signImageParent);
        signImageParentLn.addView(view);
        signWrapLn.setLayoutParams(new LinearLayout.LayoutParams(UiUtilities.getScreenWidth(getActivity()) - 48, 0, 100));

        lmparAssinatura.setOnClickListener(v -> view.clear());

        if (!PreferenceHelper.isViewDemo(getContext().getApplicationContext())){
            try {
                carregaListaEvidencias();
            } catch (JSONException e) {
                IOUtilities.logException(getActivity(),e);
                e.printStackTrace();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Assinatura do Técnico");
        builder.setView(signLayout);
        builder.setNegativeButton("Fechar", (dialog, which) -> {
        });
        builder.setPositiveButton("Gravar Assinatura", (dialog, which) -> {
            // Saving the technician signature also sets clienteAssinou, which lets the sheet be
            // concluded.
            clienteAssinou = true;
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile/evidencias/" + nroOS);
            File file = new File(sdCard, "hyundai-mobile/evidencias/" + nroOS + "/assinaturaTecnicoFichaGerenciamento" + nroOS + ".jpg");

            if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())){
                dir = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile/evidencias/0");
                file = new File(sdCard, "hyundai-mobile/evidencias/0/assinaturaTecnicoFichaGerenciamento" + nroOS + ".jpg");
            }

            Uri imgUri2 = Uri.fromFile(file);
            try {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                } else {
                    file.createNewFile();
                }

            } catch (IOException e) {
                IOUtilities.logException(getActivity(),e);
            }

            signImageParentLn.setDrawingCacheEnabled(true);
            Bitmap bitmap = signImageParentLn.getDrawingCache(true);

            // Salvar a imagem JPEG, 100% de bitmap no armazenamento externo
            try (OutputStream fOut = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } catch (IOException e) {
                IOUtilities.logException(getActivity(),e);
                Log.e("ERRO:", e.toString());
            }
            ibAssinaturaTecnico.setImageBitmap(bitmap);

            EvidenciaDois evidencia = new EvidenciaDois();
            evidencia.setCaminhoFoto("assinaturaTecnicoFichaGerenciamento" + nroOS + ".jpg");
            evidencia.setCodigoParteVeiculo(193);
            evidencia.setDescricaoParteVeiculo("AssinaturaTecnicoFicha");
            evidencia.setObservacao("AssinaturaTecnicoFicha");
            evidencia.setSequenciaEvidencia(0);
            evidencia.setCamera(true);

            EvidenciaMultipart multipart = new EvidenciaMultipart();
            multipart.setCodigoFilial(HYUNDAIMobile.FilialOnline.getCodigoFilial());
            multipart.setCodigoTipoVeiculo(23);
            multipart.setCodigoParteVeiculo(193);
            multipart.setDescricaoParteVeiculo(evidencia.getDescricaoParteVeiculo());
            multipart.setPosition(0);

            for (EvidenciasAssinatura evidenciaAssinatura : listAssinatura) {
                if(evidenciaAssinatura.getObservacao().equals("AssinaturaTecnicoFicha")){
                    gravouTecnico = true;
                    multipart.setSequenciaEvidencia(evidenciaAssinatura.getSequenciaEvidencia());

                }
            }

            if (gravouTecnico){
                multipart.setMode(ModoOperacao.ALTERAR);
            }else{
                multipart.setMode(ModoOperacao.INCLUIR);
                multipart.setSequenciaEvidencia(0);
            }

            multipart.setObservacao(evidencia.getObservacao());
            multipart.setImageName(evidencia.getCaminhoFoto());
            multipart.setImageUri(imgUri2);
            multipart.setNroOS(nroOS);

            manterEvidenciaTask = new PostTask(getActivity(), this.listener, multipart, Service.Operation.MANTER_EVIDENCIA_CHECKIN);
            manterEvidenciaTask.execute();

            File assinaturaTecnico = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/evidencias/" + nroOS + "/" + evidencia.getCaminhoFoto());

            File assinaturaDemo = !PreferenceHelper.isViewDemo(getContext().getApplicationContext()) ? assinaturaTecnico : new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/evidencias/0/" + evidencia.getCaminhoFoto());

            try (InputStream stream = new BufferedInputStream(new FileInputStream(assinaturaDemo))) {
                ibAssinaturaTecnico.setImageBitmap(ImageUtilities.shrinkImage(stream, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
            } catch (IOException e) {
                IOUtilities.logException(getActivity(),e);
                ErrorHandler.handle(getActivity().getFragmentManager(), e);
            }

        });
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Objects.requireNonNull(alertDialog.getWindow()).setLayout(UiUtilities.getScreenWidth(getActivity()) - 16, UiUtilities.getScreenHeight(getActivity()) - 16);
    }

    /**
     * Requests IMPRESSAO_FICHA for the order with an empty check-in number and no e-mail.
     * onTaskFinished finishes the activity on success. A JSON build failure is only logged.
     */
    private void enviaFichaGerenciamento() {

        EnviaFichaGerenciamento enviaFichaGerenciamento = new EnviaFichaGerenciamento();
        enviaFichaGerenciamento.setNroCheckin("");
        enviaFichaGerenciamento.setEmail(false);
        enviaFichaGerenciamento.setListaEmails(null);
        enviaFichaGerenciamento.setNroOS(String.valueOf(nroOS));
        enviaFichaGerenciamento.setFilial(HYUNDAIMobile.FilialOnline);

        try {
            new PostTask(activity, listener, enviaFichaGerenciamento.toJson().toString(), Service.Operation.IMPRESSAO_FICHA).execute();
        } catch (JSONException e) {
            IOUtilities.logException(getActivity(),e);
            e.printStackTrace();
        }
    }

    /**
     * Posts the LISTA_EVIDENCIAS request for the order with an empty check-in number; the answer
     * is handled in onTaskFinished. The JSON exception is left to callers, which log it.
     */
    private void carregaListaEvidencias() throws JSONException {
        //Cria o objeto da requisição
        ListaEvidencias listaEvidencias = new ListaEvidencias();
        //Seta a filial
        listaEvidencias.setFilial(HYUNDAIMobile.FilialOnline);
        //Seta o nro do checkin
        listaEvidencias.setNroCheckin("");
        //Seta o NroOS
        listaEvidencias.setNroOS(String.valueOf(nroOS));
        //executa a task
        new PostTask(activity, listener, listaEvidencias.toJson().toString(), Service.Operation.LISTA_EVIDENCIAS).execute();

    }

    private void enviaBlobEntrega() {
        // In demo mode nothing is loaded (see onCreateView), so there is no sheet to send.
        if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext())) {
            enviaFichaGerenciamento();
            return;
        }
        // Copies the screen state into the sheet. The flag lists are the same instances given to
        // the adapters, and the contact dates are the TextView texts, empty when discarded.
        fichaGerenciamentoHyundai.setEntregaList(itensMarcadosEntrega);
        fichaGerenciamentoHyundai.setPreEntregaList(itensMarcadosPreEntrega);
        // The technician date is the creation day, while the final date uses data, which a
        // quality-control date pick may have changed.
        fichaGerenciamentoHyundai.setDataTecnico(dataTotal);
        fichaGerenciamentoHyundai.setDataContatoUm(primeiroContatoTextView.getText().toString());
        fichaGerenciamentoHyundai.setDataContatoDois(segundoContatoTextView.getText().toString());
        fichaGerenciamentoHyundai.setDataFinal(dataTotal(data));

        // Only quality-control mode records the logged-in user as responsible; otherwise the
        // loaded name is kept.
        if (FichaGerenciamentoActivity.isControleQualidade)
            fichaGerenciamentoHyundai.setResponsavelQualidade(respostaLogin.getUsuario().getNomeUsuario());

        fichaGerenciamentoHyundai.setProblemaSolucionado(problemaSolucionado);
        fichaGerenciamentoHyundai.setDataAssCon(dataAssCon);

        manterFichaGerenciamento();
    }

    /**
     * Serializes the sheet to JSON with Gson into ficha and saves it. Only on success does it
     * request IMPRESSAO_FICHA, so the activity finishes only after both steps succeed.
     */
    private void manterFichaGerenciamento(){
        DialogHelper.showProgressDialog(getFragmentManager(), MSG_MANTER_FICHA_GERENCIAMENTO);

        // ficha is built only by setupDados(int), so this relies on the load having started, which
        // happens only outside demo mode.
        ficha.setFicha(new Gson().toJson(fichaGerenciamentoHyundai));

        compositeDisposable.add(fichaGerenciamentoRepository.manterFichaGerenciamento(ficha)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        resultado -> {
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                            enviaFichaGerenciamento();
                        },err -> {
                            ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(err));
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                        },
                        () -> {
                            DialogHelper.dismissProgressDialog(getFragmentManager());
                        }));

    }

    /**
     * Adds the menu whose "concluir" item onOptionsItemSelected handles.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_ficha_gerenciamento_entrega, menu);
    }

    @Override
    public void onDestroyView() {
        // Only the load touches the views, and onCreateView starts it again; a save under way
        // after "concluir" finishes the activity goes on.
        if (carregarDisposable != null && !carregarDisposable.isDisposed()) {
            compositeDisposable.remove(carregarDisposable);
            DialogHelper.dismissProgressDialog(getFragmentManager());
        }
        super.onDestroyView();
    }

    /**
     * Concluding sends the sheet; IMPRESSAO_FICHA is requested once the save has succeeded, and
     * the activity finishes when it reports success.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.concluir_ficha_actbar:
                // Requires a signature only when at least one delivery item is checked. With all
                // six unchecked the sheet is sent without one; with any item checked and
                // clienteAssinou false, a warning shows and nothing is sent.
                boolean marcado = false;
                for(int i = 0; i < itensMarcadosEntrega.size(); i++){
                    if(itensMarcadosEntrega.get(i))
                        marcado = true;
                }
                if (marcado) {
                    if (clienteAssinou) {
                        enviaBlobEntrega();
                    } else {
                        DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Para finalizar a Ficha de Gerenciamento é necessário a assinatura do cliente", null);
                    }
                }else{
                    enviaBlobEntrega();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
