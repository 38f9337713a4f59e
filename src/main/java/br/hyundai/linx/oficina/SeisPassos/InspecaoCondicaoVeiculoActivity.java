/*
 * Runs a six-step vehicle inspection checklist for one service order, showing each step in its own
 * fragment and sending every request through PostTask, whose replies all come back to
 * onTaskFinished. onCreate resets the shared static lists and asks for step one's items and the
 * stored evidence list. Each OBTER_CHECKLIST reply then requests the next step until all six are
 * loaded, and step one is shown after that. Step headers save the step being left before
 * switching, the menu save moves on to the next incomplete step, and once every step is complete
 * the conclusion popup collects two signatures and e-mail addresses. Sending asks one service for
 * an e-mail model, posts that model to a second service, and then either prints the downloaded PDF
 * or closes the activity. passoAtual, the passo flags and the per-step item and mark lists are
 * static, so onCreate resets them for each new inspection.
 */
package br.hyundai.linx.oficina.SeisPassos;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.print.PrintManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.hyundai.linx.demo.TestValues;
import br.linx.dmscore.util.IOUtilities;
import br.linx.dmscore.util.exceptions.Linx2001Exception;
import br.linx.dmscore.util.exceptions.TypeErro;
import br.linx.dmscore.util.print.PrintPDFUtil;
import br.linx.dmscore.util.print.PrintPdfAdapter;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import linx.lib.api.delphi.DelphiApiClient;
import linx.lib.api.delphi.DelphiServicesInterface;
import linx.lib.api.delphi.model.DelphiResponse;
import linx.lib.api.delphi.model.documentos.EnviarEmailModel;
import linx.lib.api.linxdms.FabricaHyundaiInterface;
import linx.lib.api.linxdms.LinxDmsApiClient;
import linx.lib.api.linxdms.model.ChecklistEmail;
import linx.lib.model.Filial;
import linx.lib.model.ModoOperacao;
import linx.lib.model.checkin.EvidenciaDois;
import linx.lib.model.checkin.EvidenciaMultipart;
import linx.lib.model.checkin.EvidenciasAssinatura;
import linx.lib.model.checkin.ListaEvidencias;
import linx.lib.model.checkin.ListaEvidenciasResposta;
import linx.lib.util.EmailUtils;
import linx.lib.util.ErrorHandler;
import linx.lib.util.ParserHelper;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.draw.DrawView;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;
import linx.lib.util.net.NetworkHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;
import linx.lib.util.ui.UiUtilities;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements OnPostTaskListener so that every PostTask started here reports back through
 * onTaskFinished. There, the Service.Operation of the request picks the handler, which means one
 * listener serves the checklist loads, the saves, the evidence list and the signature uploads.
 */
public class InspecaoCondicaoVeiculoActivity extends Activity implements OnPostTaskListener {

    /**
     * Set in onCreate and used to show every dialog in this class. Being static, it holds the
     * manager of the most recently created instance.
     */
    static FragmentManager fragmentManager;

    /**
     * Items of each step as the server last returned them. Each OBTER_CHECKLIST reply replaces the
     * list for its own step, and ManterChecklist writes the ok codes into these same objects
     * before sending. Index i of a step's item list pairs with index i of the same step's
     * listMarcados list.
     */
    public static List<ItensChecklist> itensChecklistPassoUm;
    public static List<ItensChecklist> itensChecklistPassoDois;
    public static List<ItensChecklist> itensChecklistPassoTres;
    public static List<ItensChecklist> itensChecklistPassoQuatro;
    public static List<ItensChecklist> itensChecklistPassoCinco;
    public static List<ItensChecklist> itensChecklistPassoSeis;

    public static ItensChecklist item;
    /**
     * Reusable body for ManterChecklist. Each save overwrites its step number and, for steps 1 to
     * 6, its items and description. getPasso and setPasso expose the object to other classes.
     */
    private Passo passo;

    private EditText etEmail;
    private Context context;

    /**
     * Service order number parsed from the "os" extra. It names the evidence folder, the PDF
     * folder and the signature files, and it goes into every request. Being static, it keeps its
     * previous value when the activity starts without extras.
     */
    public static int ordemServico;

    /**
     * True while its step is being opened and that step's items are awaited. The matching
     * OBTER_CHECKLIST branch uses the flag to pick the step and then clears it. The step handlers,
     * passoSalvo and the end of the initial load leave exactly one of the six flags true.
     */
    public static boolean passoUm;
    private Fragment primeiroPasso;
    /**
     * Both are recreated by setupAdapter every time buildView runs, together with the other four
     * adapters. The OBTER_CHECKLIST reply hands the current adapter object to the step fragment's
     * list view.
     */
    public static PassoUmAdapter adapter1;
    public static PassoSeisAdapter adapter6;
    /**
     * Root layout, passed to PrintPDFUtil.validPdf when a downloaded PDF is checked before
     * printing.
     */
    private LinearLayout llRoot;

    private ImageView img1;
    public static boolean passoDois;
    private Fragment segundoPasso;
    public static PassoDoisAdapter adapter2;
    private ImageView img2;

    public static boolean passoTres;
    private Fragment terceiroPasso;
    public static PassoTresAdapter adapter3;
    private ImageView img3;

    public static boolean passoQuatro;
    private Fragment quartoPasso;
    /**
     * Step on screen, from 1 to 6. ItensChecklist and ManterChecklist read it when they build
     * their requests, so it must be set before either one is called.
     */
    public static int passoAtual;
    /**
     * When this is true as an OBTER_CHECKLIST reply is handled, that reply opens FotoPopup for its
     * step and for the row index held by the step's adapter, and then clears the flag.
     */
    public static boolean adicionaEvidencia;
    public static PassoQuatroAdapter adapter4;
    private ImageView img4;

    public static boolean passoCinco;
    private Fragment quintoPasso;
    public static PassoCincoAdapter adapter5;
    private ImageView img5;

    /**
     * Controls the fetch in primeiroPasso. It becomes true when primeiroPasso finishes or when the
     * step-six reply is handled, and nothing in this class sets it back to false.
     */
    private boolean carregouPasso = false;

    public static boolean passoSeis;
    private Fragment sextoPasso;
    private ImageView img6;

    /**
     * Completion flag per step, created in onCreate with six false entries. The code only ever
     * sets entries to true, each time replacing the entry with remove and add so the list keeps
     * its six positions.
     */
    private List<Boolean> passosCompletos;

    /**
     * fragTrans holds the transaction last begun by a step method, so it is null until a step
     * fragment has been added for the first time. The handlers pass it to detach only when it is
     * not null.
     */
    private FragmentManager fm;
    private FragmentTransaction fragTrans;
    private TextView tvPasso1, tvPasso2, tvPasso3, tvPasso4, tvPasso5, tvPasso6;
    private Filial filial;

    /**
     * Set when the evidence list already holds the matching signature, so the upload is sent as
     * ALTERAR instead of INCLUIR. Neither flag is ever reset, so once one is set it stays true for
     * the life of the activity.
     */
    private boolean gravouClienteRetirada;
    private boolean gravouConsultor;
    /**
     * Set when the conclusion popup finds a stored consultant signature with part code 190. It is
     * never cleared, so the click placeholder is not drawn again on later openings.
     */
    private boolean assinaturaConclusaoConsultor;
    /**
     * Marks that the pending save came from the menu. The MANTER_CHECKLIST_MECANICO reply reads it
     * and clears it.
     */
    private boolean salvarPassoClick;
    /**
     * Thumbnail size for signatures. These are passed as height and then width to
     * ImageUtilities.shrinkImage and to ImageLoader.loadImage.
     */
    private static final int PIC_ASSINATURA_WIDTH = 197;
    private static final int PIC_ASSINATURA_HEIGHT = 100;

    private ImageLoader imageLoader;
    /**
     * Signature evidences from the last LISTA_EVIDENCIAS reply. It is null until the first such
     * reply is handled, and every reader checks for that.
     */
    private List<EvidenciasAssinatura> listAssinatura;
    /**
     * Thumbnail buttons of the conclusion popup. They are assigned only in
     * buildPopupConcluiSeisPassos, and the signature popups draw into them, so those popups depend
     * on the conclusion popup having been built first.
     */
    private ImageButton assinaturaClienteRetiradaSeisPassos;
    private ImageButton assinaturaConsultorSeisPassos;
    private PostTask manterEvidenciaTask;

    /**
     * Per-item marks for each step: 0 for unmarked, 1 for "N", 2 for "S" and 3 for "A". passoSalvo
     * treats a step as complete when its list holds no 0, and an empty list counts as complete.
     */
    public static ArrayList<Integer> listMarcadosPassoUm;
    public static ArrayList<Integer> listMarcadosPassoDois;
    public static ArrayList<Integer> listMarcadosPassoTres;
    public static ArrayList<Integer> listMarcadosPassoQuatro;
    public static ArrayList<Integer> listMarcadosPassoCinco;
    public static ArrayList<Integer> listMarcadosPassoSeis;

    /**
     * Retrofit clients. The getters below build each one on first use and then reuse it.
     */
    private Retrofit linxDmsApiClient;
    private Retrofit delphiClient;
    private FabricaHyundaiInterface fabricaHyundaiInterface;
    private DelphiServicesInterface delphiServicesInterface;
    /**
     * Application object. It supplies the settings class and the login class that the menu opens.
     */
    private HyundaiMobileApp ldmApp;

    /**
     * Number of step requests issued by the initial chained load, counting from 0 up to 6. It is
     * never lowered, so it stays at 6 once loading is done.
     */
    private int passosCarregados;
    /**
     * Lower-cased address list, taken from the popup's e-mail field when the user sends.
     */
    String emails;
    /**
     * Receiver of every PostTask started here. onCreate sets it to this before the first request.
     * Being static, each new instance replaces it.
     */
    private static OnPostTaskListener listener;
    /**
     * Becomes true when the initial load finishes. After that, replies no longer switch to step
     * one and no longer draw the plain completed icon.
     */
    private boolean carregado;

    /**
     * Start time sent with every save. It begins as the local time of onCreate, in dd/MM/yyyy
     * HH:mm:ss format. The step-one reply replaces it with the server's value when that value is
     * not blank.
     */
    private String dataHoraInicioInspecao;
    /**
     * Print checkbox of the conclusion popup. It is kept in a field so that the send callbacks can
     * still read it after the click handler has returned.
     */
    CheckBox cbImprimir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static manager is set first because dialogs raised by the steps that follow read it.
        fragmentManager = getFragmentManager();
        this.context = this;
        this.ldmApp = (HyundaiMobileApp) getApplication();
        filial = HYUNDAIMobile.FilialOnline;
        imageLoader = new ImageLoader(this);

        fm = getFragmentManager();

        // When extras are present, "os" must be there and must be numeric. A missing value fails
        // in requireNonNull and a non-numeric one fails in parseInt, and either failure ends
        // onCreate with an exception. For example, "1234" gives ordemServico 1234.
        Bundle dados = getIntent().getExtras();
        if (dados != null) {
            String os = dados.getString("os");
            InspecaoCondicaoVeiculoActivity.ordemServico = Integer.parseInt(Objects.requireNonNull(os));
        }

        // The step lists are static and would otherwise keep the items and marks of a previous
        // inspection, so each new activity starts from empty lists.
        itensChecklistPassoUm = new ArrayList<>();
        itensChecklistPassoDois = new ArrayList<>();
        itensChecklistPassoTres = new ArrayList<>();
        itensChecklistPassoQuatro = new ArrayList<>();
        itensChecklistPassoCinco = new ArrayList<>();
        itensChecklistPassoSeis = new ArrayList<>();

        listMarcadosPassoUm = new ArrayList<>();
        listMarcadosPassoDois = new ArrayList<>();
        listMarcadosPassoTres = new ArrayList<>();
        listMarcadosPassoQuatro = new ArrayList<>();
        listMarcadosPassoCinco = new ArrayList<>();
        listMarcadosPassoSeis = new ArrayList<>();

        // This list must exist before buildView below, because buildView reads
        // passosCompletos.get(0) to choose step one's icon.
        passosCompletos = new ArrayList<>();

        // One flag per step, index = step - 1. The step handlers read it with passoAtual - 1, so passoAtual must
        // stay within 1 to 6.
        for (int i = 0; i < 6; i++) {
            passosCompletos.add(false);
        }

        // Evidence folder for this OS, for example hyundai-mobile/evidencias/1234 on external
        // storage. The signature JPEGs are written into it. The result of mkdirs is not checked.
        File file = new File(Environment.getExternalStorageDirectory(),
                "hyundai-mobile/evidencias/" + ordemServico);

        if (!file.exists()) {
            file.mkdirs();
        }

        // buildView already calls setupAdapter, so the call right after it replaces those six
        // adapters with a second set.
        buildView();
        setupAdapter();

        item = new ItensChecklist();
        passo = new Passo();
        setupActionBar();

        // This must run before ItensChecklist and carregaListaEvidencias below, because both hand
        // this static listener to their PostTask.
        listener = this;

        // These instances let the first calls to detach name a fragment. Each step method later
        // replaces its field with a new instance before adding it.
        primeiroPasso = Fragment.instantiate(this,
                PrimeiroPassoFragment.class.getName(), null);
        segundoPasso = Fragment.instantiate(this,
                SegundoPassoFragment.class.getName(), null);
        terceiroPasso = Fragment.instantiate(this,
                TerceiroPassoFragment.class.getName(), null);
        quartoPasso = Fragment.instantiate(this,
                QuartoPassoFragment.class.getName(), null);
        quintoPasso = Fragment.instantiate(this,
                QuintoPassoFragment.class.getName(), null);
        sextoPasso = Fragment.instantiate(this,
                SextoPassoFragment.class.getName(), null);

        // Used only by the send flow: the Hyundai interface fetches the e-mail model, and the
        // Delphi interface sends that model.
        fabricaHyundaiInterface = getLinxDmsClient().create(FabricaHyundaiInterface.class);
        delphiServicesInterface = getDelphiClient().create(DelphiServicesInterface.class);

        dataHoraInicioInspecao = ParserHelper.dateToString(new Date(), "dd/MM/yyyy HH:mm:ss");

        // Starts the chained load that the OBTER_CHECKLIST handler continues. The evidence list is
        // requested alongside it, and the two replies may arrive in either order.
        passoAtual = 1;
        ItensChecklist();
        // A JSON failure here only loses the evidence list, because the checklist request has
        // already been sent.
        try {
            carregaListaEvidencias();
        } catch (JSONException e) {
            IOUtilities.logException(this, e);
            e.printStackTrace();
        }
    }

    /**
     * Built on the first call and cached in the field. Later calls return the same instance.
     */
    private Retrofit getLinxDmsClient() {
        if (linxDmsApiClient == null) {
            linxDmsApiClient = LinxDmsApiClient.getLinxDmsApiClient(this);
        }
        return linxDmsApiClient;
    }

    /**
     * Same lazy pattern for the Delphi client, which is used only to send the e-mail model.
     */
    private Retrofit getDelphiClient() {
        if (delphiClient == null) {
            delphiClient = DelphiApiClient.getDelphiApiClient(this);
        }
        return delphiClient;
    }

    public Passo getPasso() {
        return passo;
    }

    public void setPasso(Passo passo) {
        this.passo = passo;
    }

    /**
     * Creates a new adapter for each step, each one given this activity. buildView calls this
     * method, so every rebuild of the layout also replaces all six adapters.
     */
    private void setupAdapter() {
        adapter1 = new PassoUmAdapter(context, this);
        adapter2 = new PassoDoisAdapter(context, this);
        adapter3 = new PassoTresAdapter(context, this);
        adapter4 = new PassoQuatroAdapter(context, this);
        adapter5 = new PassoCincoAdapter(context, this);
        adapter6 = new PassoSeisAdapter(context, this);
    }

    /**
     * Inflates the whole layout again and binds every view and header listener anew, so views held
     * from an earlier call are dropped. Only step one's title colour and icon are set here. The
     * step method called after a rebuild sets the rest through trocaIcone and its own colour
     * calls.
     */
    public void buildView() {
        setContentView(R.layout.activity_inspecao_condicao_veiculo);

        setupAdapter();

        llRoot = findViewById(R.id.ll_root);
        tvPasso1 = findViewById(R.id.tv_passo1);
        tvPasso2 = findViewById(R.id.tv_passo2);
        tvPasso3 = findViewById(R.id.tv_passo3);
        tvPasso4 = findViewById(R.id.tv_passo4);
        tvPasso5 = findViewById(R.id.tv_passo5);
        tvPasso6 = findViewById(R.id.tv_passo6);
        tvPasso1.setTextColor(getResources().getColor(R.color.hyundai));

        img1 = findViewById(R.id.img1);
        // Step one's icon is drawn as selected, in its completed form when step one's flag is set.
        // The other icons keep the layout's defaults until trocaIcone runs.
        if (passosCompletos.get(0)) {
            img1.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.passo_completo_selecionado));
        } else {
            img1.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.passo_selecionado));
        }
        LinearLayout ll = findViewById(R.id.ll_passo1);
        // Step one is always reachable; no earlier step has to be complete.
        ll.setOnClickListener(v -> {

            if (passoAtual > 1 && !passosCompletos.get(passoAtual - 1)) {
                try {
                    // Saves the step being left. This has to happen before passoAtual changes, because
                    // ManterChecklist sends whichever step passoAtual names. salvarPassoClick stays false
                    // here, so the reply shows only errors and does not move to another step. Step
                    // one's handler skips this when passoAtual is already 1.
                    ManterChecklist();
                } catch (JSONException e) {
                    IOUtilities.logException(this, e);
                    e.printStackTrace();
                }

            }

            // Only passoUm is left true, so the OBTER_CHECKLIST reply that primeiroPasso triggers
            // is handled as step one.
            InspecaoCondicaoVeiculoActivity.passoAtual = 1;

            InspecaoCondicaoVeiculoActivity.passoUm = true;
            InspecaoCondicaoVeiculoActivity.passoDois = false;
            InspecaoCondicaoVeiculoActivity.passoTres = false;
            InspecaoCondicaoVeiculoActivity.passoQuatro = false;
            InspecaoCondicaoVeiculoActivity.passoCinco = false;
            InspecaoCondicaoVeiculoActivity.passoSeis = false;

            // detach removes the fragment named in the field and rebuilds the layout, and then
            // primeiroPasso adds a new fragment on top of the fresh views.
            if (fragTrans != null) {
                detach(fragTrans, primeiroPasso);
            }
            primeiroPasso();
        });

        img2 = findViewById(R.id.img2);
        ll = findViewById(R.id.ll_passo2);
        // Step two opens only after step one is complete; otherwise a warning is shown and nothing
        // changes. The same rule gates steps three, four and five on the step before each of them.
        ll.setOnClickListener(v -> {
            if (passosCompletos.get(0)) {
                // The step being left is saved only when it is not yet complete. For example,
                // leaving step one after it was completed sends nothing. Clicking the header of
                // the step already on screen saves that step again.
                if (!passosCompletos.get(passoAtual - 1)) {
                    try {
                        ManterChecklist();
                    } catch (JSONException e) {
                        IOUtilities.logException(this, e);
                        e.printStackTrace();
                    }
                }

                passoAtual = 2;

                passoDois = true;
                passoUm = false;
                passoTres = false;
                passoQuatro = false;
                passoCinco = false;
                passoSeis = false;

                if (fragTrans != null) {
                    detach(fragTrans, segundoPasso);
                }
                segundoPasso();
            } else {
                DialogHelper.showOkDialog(fragmentManager, "Atenção!", "Finalize o passo anterior para continuar.", null);
            }
        });

        img3 = findViewById(R.id.img3);
        ll = findViewById(R.id.ll_passo3);
        ll.setOnClickListener(v -> {
            // Needs step two complete. The save and the switch follow the same order as in the
            // step-two handler.
            if (passosCompletos.get(1)) {
                if (!passosCompletos.get(passoAtual - 1)) {

                    try {
                        ManterChecklist();
                    } catch (JSONException e) {
                        IOUtilities.logException(this, e);
                        e.printStackTrace();
                    }
                }

                passoAtual = 3;

                passoDois = false;
                passoUm = false;
                passoTres = true;
                passoQuatro = false;
                passoCinco = false;
                passoSeis = false;

                if (fragTrans != null) {
                    detach(fragTrans, terceiroPasso);
                }
                terceiroPasso();
            } else {
                DialogHelper.showOkDialog(fragmentManager, "Atenção!", "Finalize o passo anterior para continuar.", null);
            }
        });

        img4 = findViewById(R.id.img4);
        ll = findViewById(R.id.ll_passo4);
        ll.setOnClickListener(v -> {
            // Needs step three complete before step four can open.
            if (passosCompletos.get(2)) {
                if (!passosCompletos.get(passoAtual - 1)) {
                    try {
                        ManterChecklist();
                    } catch (JSONException e) {
                        IOUtilities.logException(this, e);
                        e.printStackTrace();
                    }
                }

                passoAtual = 4;

                passoDois = false;
                passoUm = false;
                passoTres = false;
                passoQuatro = true;
                passoCinco = false;
                passoSeis = false;

                if (fragTrans != null) {
                    detach(fragTrans, quartoPasso);
                }
                quartoPasso();
            } else {
                DialogHelper.showOkDialog(fragmentManager, "Atenção!", "Finalize o passo anterior para continuar.", null);
            }
        });

        img5 = findViewById(R.id.img5);
        ll = findViewById(R.id.ll_passo5);
        // This handler is an anonymous class rather than a lambda, so the activity is named as
        // InspecaoCondicaoVeiculoActivity.this when the exception is logged.
        ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs step four complete before step five can open.
                if (passosCompletos.get(3)) {
                    if (!passosCompletos.get(passoAtual - 1)) {
                        try {
                            ManterChecklist();
                        } catch (JSONException e) {
                            IOUtilities.logException(InspecaoCondicaoVeiculoActivity.this, e);
                            e.printStackTrace();
                        }
                    }

                    passoAtual = 5;

                    passoDois = false;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = true;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, quintoPasso);
                    }
                    quintoPasso();
                } else {
                    DialogHelper.showOkDialog(fragmentManager, "Atenção!", "Finalize o passo anterior para continuar.", null);
                }
            }
        });

        img6 = findViewById(R.id.img6);
        ll = findViewById(R.id.ll_passo6);
        ll.setOnClickListener(v -> {
            // Step six needs step five complete. Unlike the other handlers, an incomplete step
            // five shows no message here, and the click does nothing.
            if (passosCompletos.get(4)) {
                if (!passosCompletos.get(passoAtual - 1)) {
                    try {
                        ManterChecklist();
                    } catch (JSONException e) {
                        IOUtilities.logException(this, e);
                        e.printStackTrace();
                    }
                }

                passoAtual = 6;

                passoDois = false;
                passoUm = false;
                passoTres = false;
                passoQuatro = false;
                passoCinco = false;
                passoSeis = true;

                if (fragTrans != null) {
                    detach(fragTrans, sextoPasso);
                }
                sextoPasso();
            }
        });
    }

    /**
     * Requests the checklist items of step passoAtual for this OS, with check-in 0. The reply is handled
     * under OBTER_CHECKLIST.
     */
    public void ItensChecklist() {
        ItensChecklistChamada chamada = new ItensChecklistChamada();
        chamada.setFilial(HYUNDAIMobile.FilialOnline);
        chamada.setOrdemServico(ordemServico);
        chamada.setPasso(passoAtual);
        chamada.setNroCheckin(0);
        try {
            // The JSON is built now from the values at hand, so changing passoAtual after this
            // call does not alter the request already made.
            PostTask postTask = new PostTask(this, InspecaoCondicaoVeiculoActivity.listener, chamada.toJson().toString(), Service.Operation.OBTER_CHECKLIST);
            postTask.execute();

        } catch (JSONException e) {
            IOUtilities.logException(this, e);
            ErrorHandler.handle(InspecaoCondicaoVeiculoActivity.fragmentManager, e);
        }
    }

    /**
     * Sends the current step, as named by passoAtual, with its answers, the OS, check-in 0 and the
     * inspection start time. Steps 3 and 5 share a description, as do steps 2 and 6.
     */
    private void ManterChecklist() throws JSONException {
        ManterPassoChamada chamada = new ManterPassoChamada();
        chamada.setFilial(HYUNDAIMobile.FilialOnline);
        chamada.setOrdemServico(ordemServico);
        chamada.setNroCheckin(0);
        passo.setPasso(InspecaoCondicaoVeiculoActivity.passoAtual);
        if (InspecaoCondicaoVeiculoActivity.passoAtual == 1) {
            // Maps marks back to ok codes: 2 gives "S", 1 gives "N", 3 gives "A", and anything
            // else, 0 included, gives "". The loop walks listMarcados, so that list must not be
            // longer than the step's item list. passoAtual must be 1 to 6; for any other value only the
            // step number changes, and the reused passo keeps the items and description of the
            // last step sent.
            for (int i = 0; i < listMarcadosPassoUm.size(); i++) {
                if (listMarcadosPassoUm.get(i) == 2) {
                    itensChecklistPassoUm.get(i).setOk("S");
                } else if (listMarcadosPassoUm.get(i) == 1) {
                    itensChecklistPassoUm.get(i).setOk("N");
                } else if (listMarcadosPassoUm.get(i) == 3) {
                    itensChecklistPassoUm.get(i).setOk("A");
                } else {
                    itensChecklistPassoUm.get(i).setOk("");
                }
            }
            passo.setItensChecklist(itensChecklistPassoUm);
            passo.setDescricao("Veículo no Solo e no box de serviço (interno)");
        } else if (InspecaoCondicaoVeiculoActivity.passoAtual == 2) {
            for (int i = 0; i < listMarcadosPassoDois.size(); i++) {
                if (listMarcadosPassoDois.get(i) == 2) {
                    itensChecklistPassoDois.get(i).setOk("S");
                } else if (listMarcadosPassoDois.get(i) == 1) {
                    itensChecklistPassoDois.get(i).setOk("N");
                } else if (listMarcadosPassoDois.get(i) == 3) {
                    itensChecklistPassoDois.get(i).setOk("A");
                } else {
                    itensChecklistPassoDois.get(i).setOk("");
                }
            }
            passo.setItensChecklist(itensChecklistPassoDois);
            passo.setDescricao("Veículo no Solo e no box de serviço (externo)");
        } else if (InspecaoCondicaoVeiculoActivity.passoAtual == 3) {
            // Step-three items that came back with an empty ok and acao "M" were marked 2 on load,
            // so this loop sends them as "S".
            for (int i = 0; i < listMarcadosPassoTres.size(); i++) {
                if (listMarcadosPassoTres.get(i) == 2) {
                    itensChecklistPassoTres.get(i).setOk("S");
                } else if (listMarcadosPassoTres.get(i) == 1) {
                    itensChecklistPassoTres.get(i).setOk("N");
                } else if (listMarcadosPassoTres.get(i) == 3) {
                    itensChecklistPassoTres.get(i).setOk("A");
                } else {
                    itensChecklistPassoTres.get(i).setOk("");
                }
            }
            passo.setItensChecklist(itensChecklistPassoTres);
            passo.setDescricao("Veículo em Posição Intermediária");
        } else if (InspecaoCondicaoVeiculoActivity.passoAtual == 4) {
            for (int i = 0; i < listMarcadosPassoQuatro.size(); i++) {
                if (listMarcadosPassoQuatro.get(i) == 2) {
                    itensChecklistPassoQuatro.get(i).setOk("S");
                } else if (listMarcadosPassoQuatro.get(i) == 1) {
                    itensChecklistPassoQuatro.get(i).setOk("N");
                } else if (listMarcadosPassoQuatro.get(i) == 3) {
                    itensChecklistPassoQuatro.get(i).setOk("A");
                } else {
                    itensChecklistPassoQuatro.get(i).setOk("");
                }
            }
            passo.setItensChecklist(itensChecklistPassoQuatro);
            passo.setDescricao("Veículo no Alto");
        } else if (InspecaoCondicaoVeiculoActivity.passoAtual == 5) {
            for (int i = 0; i < listMarcadosPassoCinco.size(); i++) {
                if (listMarcadosPassoCinco.get(i) == 2) {
                    itensChecklistPassoCinco.get(i).setOk("S");
                } else if (listMarcadosPassoCinco.get(i) == 1) {
                    itensChecklistPassoCinco.get(i).setOk("N");
                } else if (listMarcadosPassoCinco.get(i) == 3) {
                    itensChecklistPassoCinco.get(i).setOk("A");
                } else {
                    itensChecklistPassoCinco.get(i).setOk("");
                }
            }
            passo.setItensChecklist(itensChecklistPassoCinco);
            passo.setDescricao("Veículo em Posição Intermediária");
        } else if (InspecaoCondicaoVeiculoActivity.passoAtual == 6) {
            for (int i = 0; i < listMarcadosPassoSeis.size(); i++) {
                if (listMarcadosPassoSeis.get(i) == 2) {
                    itensChecklistPassoSeis.get(i).setOk("S");
                } else if (listMarcadosPassoSeis.get(i) == 1) {
                    itensChecklistPassoSeis.get(i).setOk("N");
                } else if (listMarcadosPassoSeis.get(i) == 3) {
                    itensChecklistPassoSeis.get(i).setOk("A");
                } else {
                    itensChecklistPassoSeis.get(i).setOk("");
                }
            }
            passo.setItensChecklist(itensChecklistPassoSeis);
            passo.setDescricao("Veículo no Solo e no box de serviço (externo)");
        }

        chamada.setPasso(passo);
        // The start time goes with every save. By now it may hold the server's value, taken from
        // the step-one reply.
        chamada.setDataHoraInicioInspecao(dataHoraInicioInspecao);
        try {
            // Uses the same static listener, so the reply reaches onTaskFinished under
            // MANTER_CHECKLIST_MECANICO.
            PostTask postTask = new PostTask(this, InspecaoCondicaoVeiculoActivity.listener, chamada.toJson().toString(), Service.Operation.MANTER_CHECKLIST_MECANICO);
            postTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(this, e);
            e.printStackTrace();
        }

    }

    /**
     * Marks step passo complete when none of its marks is 0, then opens the first incomplete step
     * after it, wrapping from six back to one; if every step is complete, step one opens. When any
     * mark is 0 nothing changes and the user stays on the step. Example: saving step 3 with steps
     * 1, 2 and 4 complete and step 5 not complete opens step 5. The parameter hides the passo
     * field.
     */
    private void passoSalvo(int passo) {
        boolean passoCompleto = true;

        if (passo == 1) {
            // An empty mark list leaves passoCompleto true, so a step with no items counts as
            // complete.
            for (int i = 0; i < listMarcadosPassoUm.size(); i++) {
                if (listMarcadosPassoUm.get(i).equals(0)) {
                    passoCompleto = false;
                }
            }
            if (passoCompleto) {
                // Calling remove and then add at the same index replaces the flag and keeps the
                // list at six entries.
                passosCompletos.remove(0);
                passosCompletos.add(0, true);
                // The step method called next redraws all six icons through trocaIcone, so this
                // icon holds only until then.
                img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo_selecionado));
                // From step one the search order is 2, 3, 4, 5, 6, and the final else reopens step
                // one when all the others are complete.
                if (!passosCompletos.get(1)) {

                    passoAtual = 2;

                    passoDois = true;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, segundoPasso);
                    }
                    segundoPasso();
                } else if (!passosCompletos.get(2)) {

                    passoAtual = 3;

                    passoDois = false;
                    passoUm = false;
                    passoTres = true;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, terceiroPasso);
                    }
                    terceiroPasso();
                } else if (!passosCompletos.get(3)) {

                    passoAtual = 4;

                    passoDois = false;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = true;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, quartoPasso);
                    }
                    quartoPasso();
                } else if (!passosCompletos.get(4)) {

                    passoAtual = 5;

                    passoDois = false;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = true;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, quintoPasso);
                    }
                    quintoPasso();
                } else if (!passosCompletos.get(5)) {

                    passoAtual = 6;

                    passoDois = false;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = true;

                    if (fragTrans != null) {
                        detach(fragTrans, sextoPasso);
                    }
                    sextoPasso();
                } else {

                    passoAtual = 1;

                    passoUm = true;
                    passoDois = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, primeiroPasso);
                    }
                    primeiroPasso();
                }
            }
        } else if (passo == 2) {
            // From step two the search order is 3, 4, 5, 6 and then 1. Both of the last two cases
            // open step one.
            for (int i = 0; i < listMarcadosPassoDois.size(); i++) {
                if (listMarcadosPassoDois.get(i).equals(0)) {
                    passoCompleto = false;
                }
            }
            if (passoCompleto) {
                passosCompletos.remove(1);
                passosCompletos.add(1, true);
                img2.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo_selecionado));
                if (!passosCompletos.get(2)) {

                    passoAtual = 3;

                    passoDois = false;
                    passoUm = false;
                    passoTres = true;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, terceiroPasso);
                    }
                    terceiroPasso();
                } else if (!passosCompletos.get(3)) {

                    passoAtual = 4;

                    passoDois = false;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = true;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, quartoPasso);
                    }
                    quartoPasso();
                } else if (!passosCompletos.get(4)) {

                    passoAtual = 5;

                    passoDois = false;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = true;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, quintoPasso);
                    }
                    quintoPasso();
                } else if (!passosCompletos.get(5)) {

                    passoAtual = 6;

                    passoDois = false;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = true;

                    if (fragTrans != null) {
                        detach(fragTrans, sextoPasso);
                    }
                    sextoPasso();
                } else if (!passosCompletos.get(0)) {
                    passoAtual = 1;

                    passoUm = true;
                    passoDois = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, primeiroPasso);
                    }
                    primeiroPasso();
                } else {

                    passoAtual = 1;

                    passoUm = true;
                    passoDois = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, primeiroPasso);
                    }
                    primeiroPasso();
                }
            }
        } else if (passo == 3) {
            // From step three the search order is 4, 5, 6, 1, 2, and step one when all are
            // complete.
            for (int i = 0; i < listMarcadosPassoTres.size(); i++) {
                if (listMarcadosPassoTres.get(i).equals(0)) {
                    passoCompleto = false;
                }
            }
            if (passoCompleto) {
                passosCompletos.remove(2);
                passosCompletos.add(2, true);
                img3.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo_selecionado));
                if (!passosCompletos.get(3)) {

                    passoAtual = 4;

                    passoDois = false;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = true;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, quartoPasso);
                    }
                    quartoPasso();
                } else if (!passosCompletos.get(4)) {

                    passoAtual = 5;

                    passoDois = false;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = true;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, quintoPasso);
                    }
                    quintoPasso();
                } else if (!passosCompletos.get(5)) {

                    passoAtual = 6;

                    passoDois = false;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = true;

                    if (fragTrans != null) {
                        detach(fragTrans, sextoPasso);
                    }
                    sextoPasso();
                } else if (!passosCompletos.get(0)) {
                    passoAtual = 1;

                    passoUm = true;
                    passoDois = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, primeiroPasso);
                    }
                    primeiroPasso();
                } else if (!passosCompletos.get(1)) {
                    passoAtual = 2;

                    passoDois = true;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, segundoPasso);
                    }
                    segundoPasso();
                } else {

                    passoAtual = 1;

                    passoUm = true;
                    passoDois = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, primeiroPasso);
                    }
                    primeiroPasso();
                }
            }
        } else if (passo == 4) {
            // From step four the search order is 5, 6, 1, 2, 3, and step one when all are
            // complete.
            for (int i = 0; i < listMarcadosPassoQuatro.size(); i++) {
                if (listMarcadosPassoQuatro.get(i).equals(0)) {
                    passoCompleto = false;
                }
            }
            if (passoCompleto) {
                passosCompletos.remove(3);
                passosCompletos.add(3, true);
                img4.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo_selecionado));
                if (!passosCompletos.get(4)) {

                    passoAtual = 5;

                    passoDois = false;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = true;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, quintoPasso);
                    }
                    quintoPasso();
                } else if (!passosCompletos.get(5)) {

                    passoAtual = 6;

                    passoDois = false;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = true;

                    if (fragTrans != null) {
                        detach(fragTrans, sextoPasso);
                    }
                    sextoPasso();
                } else if (!passosCompletos.get(0)) {
                    passoAtual = 1;

                    passoUm = true;
                    passoDois = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, primeiroPasso);
                    }
                    primeiroPasso();
                } else if (!passosCompletos.get(1)) {
                    passoAtual = 2;

                    passoDois = true;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, segundoPasso);
                    }
                    segundoPasso();
                } else if (!passosCompletos.get(2)) {

                    passoAtual = 3;

                    passoDois = false;
                    passoUm = false;
                    passoTres = true;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, terceiroPasso);
                    }
                    terceiroPasso();
                } else {

                    passoAtual = 1;

                    passoUm = true;
                    passoDois = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, primeiroPasso);
                    }
                    primeiroPasso();
                }
            }
        } else if (passo == 5) {
            // From step five the search order is 6, 1, 2, 3, 4, and step one when all are
            // complete.
            for (int i = 0; i < listMarcadosPassoCinco.size(); i++) {
                if (listMarcadosPassoCinco.get(i).equals(0)) {
                    passoCompleto = false;
                }
            }
            if (passoCompleto) {
                passosCompletos.remove(4);
                passosCompletos.add(4, true);
                img5.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo_selecionado));
                if (!passosCompletos.get(5)) {

                    passoAtual = 6;

                    passoDois = false;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = true;

                    if (fragTrans != null) {
                        detach(fragTrans, sextoPasso);
                    }
                    sextoPasso();
                } else if (!passosCompletos.get(0)) {
                    passoAtual = 1;

                    passoUm = true;
                    passoDois = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, primeiroPasso);
                    }
                    primeiroPasso();
                } else if (!passosCompletos.get(1)) {
                    passoAtual = 2;

                    passoDois = true;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, segundoPasso);
                    }
                    segundoPasso();
                } else if (!passosCompletos.get(2)) {

                    passoAtual = 3;

                    passoDois = false;
                    passoUm = false;
                    passoTres = true;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, terceiroPasso);
                    }
                    terceiroPasso();
                } else if (!passosCompletos.get(3)) {

                    passoAtual = 4;

                    passoDois = false;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = true;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, quartoPasso);
                    }
                    quartoPasso();
                } else {

                    passoAtual = 1;

                    passoUm = true;
                    passoDois = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, primeiroPasso);
                    }
                    primeiroPasso();

                }
            }
        } else if (passo == 6) {
            // From step six the search starts at step one and runs through step five, and the
            // final else opens step one again.
            for (int i = 0; i < listMarcadosPassoSeis.size(); i++) {
                if (listMarcadosPassoSeis.get(i).equals(0)) {
                    passoCompleto = false;
                }
            }
            if (passoCompleto) {
                passosCompletos.remove(5);
                passosCompletos.add(5, true);
                img6.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo_selecionado));
                if (!passosCompletos.get(0)) {
                    passoAtual = 1;

                    passoUm = true;
                    passoDois = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, primeiroPasso);
                    }
                    primeiroPasso();
                } else if (!passosCompletos.get(1)) {
                    passoAtual = 2;

                    passoDois = true;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, segundoPasso);
                    }
                    segundoPasso();
                } else if (!passosCompletos.get(2)) {

                    passoAtual = 3;

                    passoDois = false;
                    passoUm = false;
                    passoTres = true;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, terceiroPasso);
                    }
                    terceiroPasso();
                } else if (!passosCompletos.get(3)) {

                    passoAtual = 4;

                    passoDois = false;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = true;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, quartoPasso);
                    }
                    quartoPasso();
                } else if (!passosCompletos.get(4)) {

                    passoAtual = 5;

                    passoDois = false;
                    passoUm = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = true;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, quintoPasso);
                    }
                    quintoPasso();
                } else {

                    passoAtual = 1;

                    passoUm = true;
                    passoDois = false;
                    passoTres = false;
                    passoQuatro = false;
                    passoCinco = false;
                    passoSeis = false;

                    if (fragTrans != null) {
                        detach(fragTrans, primeiroPasso);
                    }
                    primeiroPasso();
                }
            }
        }
    }

    /**
     * Redraws all six icons. Step i gets the selected variant and the others the plain one, each
     * in its completed form when its flag is set. Example: i = 3 with steps 1 and 2 complete gives
     * completed, completed, selected, plain, plain, plain. Any i outside 1 to 6 changes nothing.
     */
    private void trocaIcone(int i) {
        switch (i) {
            case 1:
                if (passosCompletos.get(0)) {
                    img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo_selecionado));
                } else {
                    img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_selecionado));
                }
                if (passosCompletos.get(1)) {
                    img2.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img2.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(2)) {
                    img3.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img3.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(3)) {
                    img4.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img4.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(4)) {
                    img5.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img5.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(5)) {
                    img6.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img6.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                break;
            case 2:
                if (passosCompletos.get(0)) {
                    img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(1)) {
                    img2.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo_selecionado));
                } else {
                    img2.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_selecionado));
                }
                if (passosCompletos.get(2)) {
                    img3.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img3.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(3)) {
                    img4.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img4.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(4)) {
                    img5.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img5.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(5)) {
                    img6.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img6.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                break;
            case 3:
                if (passosCompletos.get(0)) {
                    img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(1)) {
                    img2.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img2.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(2)) {
                    img3.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo_selecionado));
                } else {
                    img3.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_selecionado));
                }
                if (passosCompletos.get(3)) {
                    img4.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img4.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(4)) {
                    img5.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img5.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(5)) {
                    img6.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img6.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                break;
            case 4:
                if (passosCompletos.get(0)) {
                    img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(1)) {
                    img2.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img2.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(2)) {
                    img3.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img3.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(3)) {
                    img4.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo_selecionado));
                } else {
                    img4.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_selecionado));
                }
                if (passosCompletos.get(4)) {
                    img5.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img5.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(5)) {
                    img6.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img6.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                break;
            case 5:
                if (passosCompletos.get(0)) {
                    img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(1)) {
                    img2.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img2.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(2)) {
                    img3.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img3.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(3)) {
                    img4.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img4.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(4)) {
                    img5.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo_selecionado));
                } else {
                    img5.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_selecionado));
                }
                if (passosCompletos.get(5)) {
                    img6.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img6.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                break;
            case 6:
                if (passosCompletos.get(0)) {
                    img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(1)) {
                    img2.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img2.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(2)) {
                    img3.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img3.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(3)) {
                    img4.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img4.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(4)) {
                    img5.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo));
                } else {
                    img5.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo));
                }
                if (passosCompletos.get(5)) {
                    img6.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_completo_selecionado));
                } else {
                    img6.setBackgroundDrawable(getResources().getDrawable(R.drawable.passo_selecionado));
                }
                break;
        }
    }

    /**
     * Shows the home, title and custom views and turns on the up arrow, which
     * onOptionsItemSelected handles the same way as the back key.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Condição do Veículo");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.ajuda_actbar:
                ActionBarManager
                        .help(fragmentManager,
                                "Selecione o Passo desejado e marque os itens do checklist. \n\nAdicionar evidências: \n " +
                                        "Para adicionar evidencias clique no icone de 'camera' na coluna 'Evidências'." +
                                        "\n\nSalvar passo: \n Clique na opção 'Salvar Passo' no canto superior direito." +
                                        "\n\nConcluir: \n Clique na opção 'Concluir' no canto superior direito," +
                                        " e assine a conslusão do preenchimento das informações.");
                break;
            case R.id.configuracoes_actbar:
                // Opens the settings screen and records this class's name as the caller in
                // ConfiguracaoActivity.
                ActionBarManager.config(ldmApp.getConfigClass(), this, false);
                ConfiguracaoActivity.setChamador(this.getClass().getName());
                break;
            case R.id.info:
                // Shows fixed reference text; none of it depends on the current inspection.
                ActionBarManager
                        .help(fragmentManager,
                                "Peças: \n" +
                                        " - 2,9 e 3,3 Lts. Óleo lubrificante do motor 1.0 e 1.6 respectivamente. \n" +
                                        " - Filtro do óleo do motor - PN: 2630035503 \n" +
                                        " - Arruela do bujão do carter - PN: 2151323001 \n" +
                                        " - Filtro de combustível - PN: 319801S000 \n" +
                                        " - Demais Peças Consultar com o Balconista de Oficina. \n \n" +
                                        " Tempo padrão: \n" +
                                        " 10.000 = 0,7 \n" +
                                        " 20.000 = 0,7 \n" +
                                        " 30.000 = 0,9 \n" +
                                        " 40.000 = 1,1\n" +
                                        " 50.000 = 0,8 \n" +
                                        " 60.000 = 1,2 \n" +
                                        " 70.000 = 0,8 \n" +
                                        " 80.000 = 1,1 \n" +
                                        " 90.000 = 0,9 \n" +
                                        " 100.000 = 1,1 \n \n" +
                                        " *1: Ajuste se houver ruído excessivo ou vibração do motor (para verificação e ajuste o motor deve estar frio). \n" +
                                        " *2: Primeira substituição com 100.000 Km e as demais a cada 40.000 Km ou 24 meses. \n" +
                                        " *3: Substitua o óleo da transmissão manual sempre que o veículo passar por áreas inundadas. \n \n" +
                                        " I - Inspecionar / Ajustar \n R - Remover \n S - Substituir / Trocar \n C - Completar \n A - Apertar no torque especificado no Manual de Reparações. \n P - Preparação");
                break;
            case R.id.sair_actbar:
                // Exits through the login class supplied by ldmApp.
                ActionBarManager.exit(ldmApp.getLoginClass(),
                        this);
                break;
            case R.id.salvar_passo:
                try {
                    // Set before the save so that the reply knows it came from the menu and moves
                    // on through passoSalvo once the server accepts it.
                    salvarPassoClick = true;
                    ManterChecklist();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.enviar_seis_passos:
                boolean passoCompleto = true;
                // The send-and-sign popup opens only when all six steps are complete. Otherwise
                // leaving is offered, with the warning that what was not sent is lost.
                for (int i = 0; i < passosCompletos.size(); i++) {
                    if (!passosCompletos.get(i)) {
                        passoCompleto = false;
                    }
                }
                if (passoCompleto) {
                    buildPopupConcluiSeisPassos();
                } else {
                    onBackPressed();
                }
                break;

            // The up arrow leads to the same confirmation dialog as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.inspecao_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Voltar para a tela de Oficina");
        builder.setMessage(
                        "Todas as informações não enviadas serão perdidas! "
                                + "Tem certeza que deseja voltar para a tela de Oficina?")
                .setCancelable(false);
        builder.setPositiveButton("Sim", (dialog, id) -> InspecaoCondicaoVeiculoActivity.this.finish());
        builder.setNegativeButton("Não", (dialog, id) -> dialog.cancel());
        builder.show();
    }

    /**
     * Removes fragment through the given transaction and then rebuilds the whole layout. Because
     * buildView also recreates the six adapters, the step method called next clears and uses new
     * adapter objects.
     */
    public void detach(FragmentTransaction fragTrans, Fragment fragment) {
        fragTrans.remove(fragment);
        buildView();
    }

    /**
     * Shows step one. It sets passoAtual, the icons and the title colours, clears the adapter, fetches
     * the items and adds a new fragment. The other five step methods do the same for their own
     * step, but they always fetch.
     */
    public void primeiroPasso() {
        passoAtual = 1;
        trocaIcone(1);
        adapter1.clear();
        tvPasso1.setTextColor(getResources().getColor(R.color.hyundai));
        tvPasso2.setTextColor(getResources().getColor(R.color.gray));
        tvPasso3.setTextColor(getResources().getColor(R.color.gray));
        tvPasso4.setTextColor(getResources().getColor(R.color.gray));
        tvPasso5.setTextColor(getResources().getColor(R.color.gray));
        tvPasso6.setTextColor(getResources().getColor(R.color.gray));
        // carregouPasso is false only before this method first finishes and before the step-six
        // reply is handled. In that window, onCreate has already requested step one's items.
        if (carregouPasso) {
            ItensChecklist();
        }

        // A new fragment is made on every call, so isAdded is false for it and the add below runs
        // each time.
        primeiroPasso = Fragment.instantiate(this,
                PrimeiroPassoFragment.class.getName(), null);

        fragTrans = fm.beginTransaction();
        if (!primeiroPasso.isAdded()) {
            fragTrans.add(R.id.container, primeiroPasso);
        }

        // commit schedules the transaction. fragTrans keeps it so that the next step switch can
        // hand it to detach.
        fragTrans.commit();

        carregouPasso = true;
    }

    /**
     * Same sequence as primeiroPasso, applied to step two. passoAtual is set first because
     * ItensChecklist reads it, then come the icons, the colours, a cleared adapter, the request
     * and a new fragment.
     */
    public void segundoPasso() {
        passoAtual = 2;
        trocaIcone(2);
        adapter2.clear();
        tvPasso1.setTextColor(getResources().getColor(R.color.gray));
        tvPasso2.setTextColor(getResources().getColor(R.color.hyundai));
        tvPasso3.setTextColor(getResources().getColor(R.color.gray));
        tvPasso4.setTextColor(getResources().getColor(R.color.gray));
        tvPasso5.setTextColor(getResources().getColor(R.color.gray));
        tvPasso6.setTextColor(getResources().getColor(R.color.gray));
        ItensChecklist();

        segundoPasso = Fragment.instantiate(this,
                SegundoPassoFragment.class.getName(), null);

        fragTrans = fm.beginTransaction();
        if (!segundoPasso.isAdded()) {
            fragTrans.add(R.id.container, segundoPasso);
        }

        fragTrans.commit();

    }

    /**
     * Step-three version of the same sequence; the reply is handled in the step-three branch
     * because the caller left passoTres true.
     */
    public void terceiroPasso() {
        passoAtual = 3;
        trocaIcone(3);
        adapter3.clear();
        tvPasso1.setTextColor(getResources().getColor(R.color.gray));
        tvPasso2.setTextColor(getResources().getColor(R.color.gray));
        tvPasso3.setTextColor(getResources().getColor(R.color.hyundai));
        tvPasso4.setTextColor(getResources().getColor(R.color.gray));
        tvPasso5.setTextColor(getResources().getColor(R.color.gray));
        tvPasso6.setTextColor(getResources().getColor(R.color.gray));
        ItensChecklist();

        terceiroPasso = Fragment.instantiate(this,
                TerceiroPassoFragment.class.getName(), null);

        fragTrans = fm.beginTransaction();
        if (!terceiroPasso.isAdded()) {
            fragTrans.add(R.id.container, terceiroPasso);
        }

        fragTrans.commit();

    }

    /**
     * Step-four version of the same sequence.
     */
    public void quartoPasso() {
        passoAtual = 4;
        trocaIcone(4);
        adapter4.clear();
        tvPasso1.setTextColor(getResources().getColor(R.color.gray));
        tvPasso2.setTextColor(getResources().getColor(R.color.gray));
        tvPasso3.setTextColor(getResources().getColor(R.color.gray));
        tvPasso4.setTextColor(getResources().getColor(R.color.hyundai));
        tvPasso5.setTextColor(getResources().getColor(R.color.gray));
        tvPasso6.setTextColor(getResources().getColor(R.color.gray));
        ItensChecklist();

        quartoPasso = Fragment.instantiate(this,
                QuartoPassoFragment.class.getName(), null);

        fragTrans = fm.beginTransaction();
        if (!quartoPasso.isAdded()) {
            fragTrans.add(R.id.container, quartoPasso);
        }

        fragTrans.commit();

    }

    /**
     * Step-five version of the same sequence.
     */
    public void quintoPasso() {
        passoAtual = 5;
        trocaIcone(5);
        adapter5.clear();
        tvPasso1.setTextColor(getResources().getColor(R.color.gray));
        tvPasso2.setTextColor(getResources().getColor(R.color.gray));
        tvPasso3.setTextColor(getResources().getColor(R.color.gray));
        tvPasso4.setTextColor(getResources().getColor(R.color.gray));
        tvPasso5.setTextColor(getResources().getColor(R.color.hyundai));
        tvPasso6.setTextColor(getResources().getColor(R.color.gray));
        ItensChecklist();

        quintoPasso = Fragment.instantiate(this,
                QuintoPassoFragment.class.getName(), null);

        fragTrans = fm.beginTransaction();
        if (!quintoPasso.isAdded()) {
            fragTrans.add(R.id.container, quintoPasso);
        }

        fragTrans.commit();

    }

    /**
     * Step-six version of the same sequence. Its reply also sets carregouPasso.
     */
    public void sextoPasso() {
        passoAtual = 6;
        trocaIcone(6);
        adapter6.clear();
        tvPasso1.setTextColor(getResources().getColor(R.color.gray));
        tvPasso2.setTextColor(getResources().getColor(R.color.gray));
        tvPasso3.setTextColor(getResources().getColor(R.color.gray));
        tvPasso4.setTextColor(getResources().getColor(R.color.gray));
        tvPasso5.setTextColor(getResources().getColor(R.color.gray));
        tvPasso6.setTextColor(getResources().getColor(R.color.hyundai));
        ItensChecklist();

        sextoPasso = Fragment.instantiate(this,
                SextoPassoFragment.class.getName(), null);

        fragTrans = fm.beginTransaction();
        if (!sextoPasso.isAdded()) {
            fragTrans.add(R.id.container, sextoPasso);
        }

        fragTrans.commit();

    }

    /**
     * Asks for the stored evidences of this OS, with an empty check-in number. The
     * LISTA_EVIDENCIAS reply replaces listAssinatura. This runs from onCreate and each time one of
     * the three popups opens.
     */
    private void carregaListaEvidencias() throws JSONException {

        ListaEvidencias chamada = new ListaEvidencias();
        chamada.setFilial(HYUNDAIMobile.FilialOnline);
        chamada.setNroCheckin("");
        chamada.setNroOS(String.valueOf(ordemServico));
        PostTask postTask = new PostTask(this,
                InspecaoCondicaoVeiculoActivity.listener, chamada.toJson().toString(),
                Service.Operation.LISTA_EVIDENCIAS);
        postTask.execute();

    }

    @Override
    public void onTaskFinished(String response, Object object,
                               Service.Operation operation, boolean success) {
        if (success && response != null) {
            PassoResposta resposta = null;
            switch (operation) {

                case OBTER_CHECKLIST:
                    try {
                        // In demo mode the server text is ignored, and canned JSON for the step is
                        // parsed instead, chosen by the same flags and counter that pick the
                        // branch below.
                        if (PreferenceHelper.isViewDemo(context)) {
                            if (passoUm || passosCarregados == 1) {
                                resposta = new PassoResposta(new JSONObject(
                                        TestValues.ObterChecklistMecanicoPassoUm()));
                            } else if (passoDois || passosCarregados == 2) {
                                resposta = new PassoResposta(new JSONObject(
                                        TestValues.ObterChecklistMecanicoPassoDois()));
                            } else if (passoTres || passosCarregados == 3) {
                                resposta = new PassoResposta(new JSONObject(
                                        TestValues.ObterChecklistMecanicoPassoTres()));
                            } else if (passoQuatro || passosCarregados == 4) {
                                resposta = new PassoResposta(new JSONObject(
                                        TestValues.ObterChecklistMecanicoPassoQuatro()));
                            } else if (passoCinco || passosCarregados == 5) {
                                resposta = new PassoResposta(new JSONObject(
                                        TestValues.ObterChecklistMecanicoPassoCinco()));
                            } else if (passoSeis || passosCarregados == 6) {
                                resposta = new PassoResposta(new JSONObject(
                                        TestValues.ObterChecklistMecanicoPassoSeis()));
                            }
                        } else {
                            resposta = new PassoResposta(new JSONObject(response));
                        }

                        // A branch is chosen by its step flag or by the load counter, tested from
                        // step one through step six. After loading, the counter stays at 6, so a
                        // reply that arrives with no flag set falls into the step-six branch.
                        if (passoUm || passosCarregados == 1) {
                            // This local name hides the field. A blank server value keeps the time
                            // taken in onCreate.
                            String dataHoraInicioInspecao = resposta.getDataHoraInicioInspecao();
                            this.dataHoraInicioInspecao = StringUtils.isBlank(dataHoraInicioInspecao)
                                    ? this.dataHoraInicioInspecao : dataHoraInicioInspecao;
                            listMarcadosPassoUm = new ArrayList<>();
                            // The list object is replaced here, so the next ManterChecklist writes
                            // into the server's new items.
                            itensChecklistPassoUm = resposta.getPasso()
                                    .getItensChecklist();

                            // The fragment's static list view receives the adapter only if that
                            // view already exists.
                            if (PrimeiroPassoFragment.passoUm != null) {
                                PrimeiroPassoFragment.passoUm.setAdapter(adapter1);
                            }
                            boolean passoCompleto = true;
                            // Rebuilds the marks from the ok codes: "" becomes 0, "N" becomes 1,
                            // "S" becomes 2 and "A" becomes 3. Any other code adds no mark, so
                            // later marks move down one place against the item list. Example: ok
                            // codes S, "", N give marks 2, 0, 1 and leave the step incomplete.
                            for (int i = 0; i < itensChecklistPassoUm.size(); i++) {
                                if (itensChecklistPassoUm.get(i).getOk()
                                        .isEmpty()) {
                                    listMarcadosPassoUm.add(0);
                                    passoCompleto = false;
                                } else if (itensChecklistPassoUm.get(i).getOk().equals("N")) {
                                    listMarcadosPassoUm.add(1);
                                } else if (itensChecklistPassoUm.get(i).getOk().equals("S")) {
                                    listMarcadosPassoUm.add(2);
                                } else if (itensChecklistPassoUm.get(i).getOk().equals("A")) {
                                    listMarcadosPassoUm.add(3);
                                }
                            }
                            // Completion is only ever set here, never cleared, so a step completed
                            // earlier stays complete even when this reply contains blanks.
                            if (passoCompleto) {
                                passosCompletos.remove(0);
                                passosCompletos.add(0, true);
                                // During the initial load the icon shows the plain completed form.
                                // After the load, the icons are left to trocaIcone.
                                if (!carregado) {
                                    img1.setBackgroundDrawable(getResources()
                                            .getDrawable(
                                                    R.drawable.passo_completo));
                                }
                            }

                            // Cleared so that a later reply without a flag is not taken for step
                            // one.
                            passoUm = false;
                            // Opens FotoPopup for the row index held by the step's adapter. The
                            // two flags start it in a new task.
                            if (InspecaoCondicaoVeiculoActivity.adicionaEvidencia) {
                                InspecaoCondicaoVeiculoActivity.adicionaEvidencia = false;
                                Intent it = new Intent(this, FotoPopup.class);
                                it.putExtra("passo", 1);
                                it.putExtra("index",
                                        PassoUmAdapter.index);
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                startActivity(it);
                            }
                        } else if (passoDois || passosCarregados == 2) {
                            listMarcadosPassoDois = new ArrayList<>();
                            itensChecklistPassoDois = resposta.getPasso()
                                    .getItensChecklist();

                            if (SegundoPassoFragment.passoDois != null) {
                                SegundoPassoFragment.passoDois.setAdapter(adapter2);
                            }
                            boolean passoCompleto = true;
                            for (int i = 0; i < itensChecklistPassoDois.size(); i++) {
                                if (itensChecklistPassoDois.get(i).getOk()
                                        .isEmpty()) {
                                    listMarcadosPassoDois.add(0);
                                    passoCompleto = false;
                                } else if (itensChecklistPassoDois.get(i).getOk().equals("N")) {
                                    listMarcadosPassoDois.add(1);
                                } else if (itensChecklistPassoDois.get(i).getOk().equals("S")) {
                                    listMarcadosPassoDois.add(2);
                                } else if (itensChecklistPassoDois.get(i).getOk().equals("A")) {
                                    listMarcadosPassoDois.add(3);
                                }
                            }
                            if (passoCompleto) {
                                passosCompletos.remove(1);
                                passosCompletos.add(1, true);
                                if (!carregado) {
                                    img2.setBackgroundDrawable(getResources()
                                            .getDrawable(
                                                    R.drawable.passo_completo));
                                }
                            }

                            passoDois = false;
                            if (InspecaoCondicaoVeiculoActivity.adicionaEvidencia) {
                                InspecaoCondicaoVeiculoActivity.adicionaEvidencia = false;
                                Intent it = new Intent(this, FotoPopup.class);
                                it.putExtra("passo", 2);
                                it.putExtra("index",
                                        PassoDoisAdapter.index);
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                startActivity(it);
                            }
                        } else if (passoTres || passosCarregados == 3) {
                            listMarcadosPassoTres = new ArrayList<>();
                            itensChecklistPassoTres = resposta.getPasso()
                                    .getItensChecklist();

                            if (TerceiroPassoFragment.passoTres != null) {
                                TerceiroPassoFragment.passoTres.setAdapter(adapter3);
                            }
                            boolean passoCompleto = true;
                            for (int i = 0; i < itensChecklistPassoTres.size(); i++) {
                                if (itensChecklistPassoTres.get(i).getOk()
                                        .isEmpty()) {
                                    // In step three, an unanswered item whose acao is "M" is
                                    // marked 2, as if it had been answered "S", and it does not
                                    // make the step incomplete.
                                    if (itensChecklistPassoTres.get(i).getAcao().equals("M")) {
                                        listMarcadosPassoTres.add(2);
                                    } else {
                                        listMarcadosPassoTres.add(0);
                                        passoCompleto = false;
                                    }
                                } else if (itensChecklistPassoTres.get(i).getOk().equals("N")) {
                                    listMarcadosPassoTres.add(1);
                                } else if (itensChecklistPassoTres.get(i).getOk().equals("S")) {
                                    listMarcadosPassoTres.add(2);
                                } else if (itensChecklistPassoTres.get(i).getOk().equals("A")) {
                                    listMarcadosPassoTres.add(3);
                                }
                            }
                            if (passoCompleto) {
                                passosCompletos.remove(2);
                                passosCompletos.add(2, true);
                                if (!carregado) {
                                    img3.setBackgroundDrawable(getResources()
                                            .getDrawable(
                                                    R.drawable.passo_completo));
                                }
                            }

                            passoTres = false;
                            if (InspecaoCondicaoVeiculoActivity.adicionaEvidencia) {
                                InspecaoCondicaoVeiculoActivity.adicionaEvidencia = false;
                                Intent it = new Intent(this, FotoPopup.class);
                                it.putExtra("passo", 3);
                                it.putExtra("index",
                                        PassoTresAdapter.index);
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                startActivity(it);
                            }
                        } else if (passoQuatro || passosCarregados == 4) {
                            listMarcadosPassoQuatro = new ArrayList<>();
                            itensChecklistPassoQuatro = resposta.getPasso()
                                    .getItensChecklist();

                            if (QuartoPassoFragment.passoQuatro != null) {
                                QuartoPassoFragment.passoQuatro.setAdapter(adapter4);
                            }
                            boolean passoCompleto = true;
                            for (int i = 0; i < itensChecklistPassoQuatro
                                    .size(); i++) {
                                if (itensChecklistPassoQuatro.get(i).getOk()
                                        .isEmpty()) {
                                    listMarcadosPassoQuatro.add(0);
                                    passoCompleto = false;
                                } else if (itensChecklistPassoQuatro.get(i).getOk().equals("N")) {
                                    listMarcadosPassoQuatro.add(1);
                                } else if (itensChecklistPassoQuatro.get(i).getOk().equals("S")) {
                                    listMarcadosPassoQuatro.add(2);
                                } else if (itensChecklistPassoQuatro.get(i).getOk().equals("A")) {
                                    listMarcadosPassoQuatro.add(3);
                                }
                            }
                            if (passoCompleto) {
                                passosCompletos.remove(3);
                                passosCompletos.add(3, true);
                                if (!carregado) {
                                    img4.setBackgroundDrawable(getResources()
                                            .getDrawable(
                                                    R.drawable.passo_completo));
                                }
                            }

                            passoQuatro = false;
                            if (InspecaoCondicaoVeiculoActivity.adicionaEvidencia) {
                                InspecaoCondicaoVeiculoActivity.adicionaEvidencia = false;
                                Intent it = new Intent(this, FotoPopup.class);
                                it.putExtra("passo", 4);
                                it.putExtra("index",
                                        PassoQuatroAdapter.index);
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                startActivity(it);
                            }
                        } else if (passoCinco || passosCarregados == 5) {
                            listMarcadosPassoCinco = new ArrayList<>();
                            itensChecklistPassoCinco = resposta.getPasso()
                                    .getItensChecklist();

                            if (QuintoPassoFragment.passoCinco != null) {
                                QuintoPassoFragment.passoCinco.setAdapter(adapter5);
                            }
                            boolean passoCompleto = true;
                            for (int i = 0; i < itensChecklistPassoCinco
                                    .size(); i++) {
                                if (itensChecklistPassoCinco.get(i).getOk()
                                        .isEmpty()) {
                                    listMarcadosPassoCinco.add(0);
                                    passoCompleto = false;
                                } else if (itensChecklistPassoCinco.get(i).getOk().equals("N")) {
                                    listMarcadosPassoCinco.add(1);
                                } else if (itensChecklistPassoCinco.get(i).getOk().equals("S")) {
                                    listMarcadosPassoCinco.add(2);
                                } else if (itensChecklistPassoCinco.get(i).getOk().equals("A")) {
                                    listMarcadosPassoCinco.add(3);
                                }
                            }
                            if (passoCompleto) {
                                passosCompletos.remove(4);
                                passosCompletos.add(4, true);
                                if (!carregado) {
                                    img5.setBackgroundDrawable(getResources()
                                            .getDrawable(
                                                    R.drawable.passo_completo));
                                }
                            }

                            passoCinco = false;
                            if (InspecaoCondicaoVeiculoActivity.adicionaEvidencia) {
                                InspecaoCondicaoVeiculoActivity.adicionaEvidencia = false;
                                Intent it = new Intent(this, FotoPopup.class);
                                it.putExtra("passo", 5);
                                it.putExtra("index",
                                        PassoCincoAdapter.index);
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                startActivity(it);
                            }
                        } else if (passoSeis || passosCarregados == 6) {
                            // Handling step six also turns on the fetch in primeiroPasso.
                            carregouPasso = true;
                            listMarcadosPassoSeis = new ArrayList<>();
                            itensChecklistPassoSeis = resposta.getPasso()
                                    .getItensChecklist();

                            if (SextoPassoFragment.passoSeis != null) {
                                SextoPassoFragment.passoSeis.setAdapter(adapter6);
                            }
                            boolean passoCompleto = true;
                            for (int i = 0; i < itensChecklistPassoSeis.size(); i++) {
                                if (itensChecklistPassoSeis.get(i).getOk()
                                        .isEmpty()) {
                                    listMarcadosPassoSeis.add(0);
                                    passoCompleto = false;
                                } else if (itensChecklistPassoSeis.get(i).getOk().equals("N")) {
                                    listMarcadosPassoSeis.add(1);
                                } else if (itensChecklistPassoSeis.get(i).getOk().equals("S")) {
                                    listMarcadosPassoSeis.add(2);
                                } else if (itensChecklistPassoSeis.get(i).getOk().equals("A")) {
                                    listMarcadosPassoSeis.add(3);
                                }
                            }
                            if (passoCompleto) {
                                passosCompletos.remove(5);
                                passosCompletos.add(5, true);
                                if (!carregado) {
                                    img6.setBackgroundDrawable(getResources()
                                            .getDrawable(
                                                    R.drawable.passo_completo));
                                }
                            }

                            passoSeis = false;
                            if (InspecaoCondicaoVeiculoActivity.adicionaEvidencia) {
                                InspecaoCondicaoVeiculoActivity.adicionaEvidencia = false;
                                Intent it = new Intent(this, FotoPopup.class);
                                it.putExtra("passo", 6);
                                it.putExtra("index",
                                        PassoSeisAdapter.index);
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                startActivity(it);
                            }
                        }

                        // During the initial load the requests are chained one at a time. passoAtual is
                        // set before ItensChecklist() because the request reads passoAtual, and
                        // passosCarregados is raised only afterwards, so the reply for step k
                        // arrives with passosCarregados == k. Example: after the step-2 reply, passoAtual
                        // becomes 3, step 3 is requested and the counter becomes 3, which selects
                        // the step-three branch above when that reply comes in. The very first
                        // reply, from onCreate, arrives with the counter at 0. It matches no
                        // branch unless a passo flag is already set, and only leads to step 1
                        // being requested again.
                        if (passosCarregados < 6) {
                            passoAtual = passosCarregados + 1;
                            ItensChecklist();
                            passosCarregados++;
                        } else {
                            // Runs once. Later replies reach this point with the counter at 6 and
                            // carregado true, and they do nothing more.
                            if (!carregado) {
                                carregado = true;

                                // Rebuilds the layout so that all icons are bound again before
                                // step one opens.
                                buildView();

                                passoAtual = 1;

                                passoUm = true;
                                passoDois = false;
                                passoTres = false;
                                passoQuatro = false;
                                passoCinco = false;
                                passoSeis = false;

                                if (fragTrans != null) {
                                    detach(fragTrans, primeiroPasso);
                                }
                                primeiroPasso();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Linx2001Exception t) {
                        t.printStackTrace();
                        tratamentoErros2001(t);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case MANTER_CHECKLIST_MECANICO:
                    // The menu's flag answers this reply only, whatever its outcome, so a later
                    // save made by switching steps is not taken for a menu save.
                    boolean salvoPeloMenu = salvarPassoClick;
                    salvarPassoClick = false;
                    try {
                        // A reply that fails to parse is only printed, and the screen stays on its
                        // current step.
                        ManterPassoResposta resposta1 = new ManterPassoResposta(new JSONObject(response));
                        if (resposta1.getResposta().isOk()) {
                            if (salvoPeloMenu) {
                                DialogHelper.showOkDialog(fragmentManager, "Sucesso!",
                                        "Passo salvo com sucesso", null);
                                // passoSalvo uses passoAtual as it stands when this reply arrives.
                                passoSalvo(passoAtual);
                            }
                        } else {
                            // Errors are shown for every save, including saves made by switching
                            // steps.
                            DialogHelper.showOkDialog(fragmentManager, "Erro!",
                                    resposta1.getResposta().getMensagens().toString(), null);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Signature upload replies are accepted without any action.
                case MANTER_EVIDENCIA_CHECKIN:
                    break;

                case LISTA_EVIDENCIAS:
                    try {
                        // A reply that fails to parse leaves the previous list in place.
                        ListaEvidenciasResposta resposta2 = new ListaEvidenciasResposta(
                                new JSONObject(response));
                        listAssinatura = resposta2.getEvidenciasAssinaturaList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Shows a dialog for PASSO errors, with the exception's message placed inside msg_erro_passos,
     * and for SOCKET errors, with the message alone. Errors of other types show nothing.
     */
    private void tratamentoErros2001(Linx2001Exception e) {

        if (e.getTypeErro() == TypeErro.PASSO) {
            DialogHelper.showOkDialog(fragmentManager, getString(R.string.atencao),
                    getString(R.string.msg_erro_passos, e.getMessage()), null);
        }

        if (e.getTypeErro() == TypeErro.SOCKET) {
            DialogHelper.showOkDialog(fragmentManager, getString(R.string.atencao), e.getMessage(), null);
        }
    }

    /**
     * Opens a drawing dialog for the consultant's signature. On "Gravar Assinatura" it writes the
     * drawing as a JPEG in the OS evidence folder, uploads it as evidence with part code 190, and
     * shows a shrunk copy in the conclusion popup's consultant button.
     */
    public void buildPopupAssinaturaConsultor() {

        LayoutInflater inflater = LayoutInflater.from(this);
        final DrawView dw = new DrawView(this);
        View v = inflater.inflate(R.layout.assinatura, null);
        Button btLimpar = v.findViewById(R.id.btLimpar);
        LinearLayout llWraper = v.findViewById(R.id.ll_wrap_sign);
        final LinearLayout llImagem = v.findViewById(R.id.signImageParent);
        // The DrawView fills signImageParent, whose drawing cache is later saved as the signature
        // image.
        llImagem.addView(dw);

        // The wrapper is the screen width less 48 wide, and its height of 0 with weight 100 lets
        // it take the space left in its parent.
        llWraper.setLayoutParams(new LinearLayout.LayoutParams(
                UiUtilities.getScreenWidth(InspecaoCondicaoVeiculoActivity.this) - 48, 0, 100f));

        btLimpar.setOnClickListener(view -> dw.clear());

        // Refreshes the evidence list. The positive button reads listAssinatura when it is
        // pressed, and by then this reply may have replaced the list.
        try {
            carregaListaEvidencias();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Assinatura do Consultor");
        dialog.setView(v);
        // The empty handler leaves the signature unsaved, and the dialog closes as it does for any
        // of its buttons.
        dialog.setNegativeButton("Fechar", (dialog1, which) -> {

        });
        dialog.setPositiveButton("Gravar Assinatura", (dialog12, which) -> {

            try {
                // Calls the hidden StrictMode method by reflection so that the file Uri built
                // below is not refused by the file-Uri exposure check. A failure is only printed.
                StrictMode.class
                        .getMethod("disableDeathOnFileUriExposure")
                        .invoke(null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            File sdCard = Environment
                    .getExternalStorageDirectory();
            // The name is fixed per OS, for example OS 1234 gives
            // assinaturaConsultorSeisPassos1234.jpg, so each new signature replaces the last one
            // on disk.
            final File foto = new File(sdCard, "hyundai-mobile/evidencias/"
                    + InspecaoCondicaoVeiculoActivity.ordemServico
                    + "/assinaturaConsultorSeisPassos"
                    + InspecaoCondicaoVeiculoActivity.ordemServico
                    + ".jpg");
            final Uri uriPicApp = Uri.fromFile(foto);

            try {
                // Deleting and then creating leaves an empty file for the stream below. A failure
                // is logged, and writing is still attempted.
                if (foto.exists()) {
                    foto.delete();
                    foto.createNewFile();
                } else {
                    foto.createNewFile();
                }
            } catch (IOException e1) {
                Log.e("ERRO", e1.getMessage());
            }

            llImagem.setDrawingCacheEnabled(true);
            // Captures what llImagem shows, drawn strokes included, as a bitmap, which is then
            // written as a JPEG at quality 100.
            Bitmap map = llImagem.getDrawingCache(true);

            try (FileOutputStream outputgravouConsultor = new FileOutputStream(foto)) {
                map.compress(Bitmap.CompressFormat.JPEG, 100, outputgravouConsultor);
            } catch (IOException e3) {
                Log.e("ERRO:", e3.toString());
            }
            llImagem.setDrawingCacheEnabled(true);

            // Local description of the signature. Only its file name, part description and
            // observation are copied into the upload below.
            EvidenciaDois assinaturaConsultor = new EvidenciaDois();
            assinaturaConsultor.setCaminhoFoto("assinaturaConsultorSeisPassos"
                    + InspecaoCondicaoVeiculoActivity.ordemServico + ".jpg");
            assinaturaConsultor.setCodigoParteVeiculo(190);
            assinaturaConsultor.setDescricaoParteVeiculo("AssinaturaSeisPassos");
            assinaturaConsultor.setObservacao("AssinaturaSeisPassos");
            assinaturaConsultor.setSequenciaEvidencia(0);
            assinaturaConsultor.setCamera(true);

            EvidenciaMultipart evidencia = new EvidenciaMultipart();

            evidencia.setCodigoFilial(HYUNDAIMobile.FilialOnline.getCodigoFilial());
            // Vehicle type 20 and part 190 identify the consultant signature, and the conclusion
            // popup later recognises it by part code 190.
            evidencia.setCodigoTipoVeiculo(20);

            evidencia.setCodigoParteVeiculo(190);
            evidencia.setDescricaoParteVeiculo(assinaturaConsultor
                    .getDescricaoParteVeiculo());
            evidencia.setPosition(0);

            // An existing evidence with the same observation turns this upload into an update of
            // that evidence's sequence. When several match, the last one's sequence is used.
            if (listAssinatura != null) {
                for (EvidenciasAssinatura assinatura : listAssinatura) {
                    if (assinatura.getObservacao().equals("AssinaturaSeisPassos")) {
                        this.gravouConsultor = true;
                        evidencia.setSequenciaEvidencia(assinatura
                                .getSequenciaEvidencia());
                    }
                }
            }

            // Once gravouConsultor is true it stays true, so every later consultant upload from
            // this activity is sent as ALTERAR.
            if (gravouConsultor) {
                evidencia.setMode(ModoOperacao.ALTERAR);
            } else {
                evidencia.setMode(ModoOperacao.INCLUIR);
                evidencia.setSequenciaEvidencia(0);
            }

            evidencia.setObservacao(assinaturaConsultor.getObservacao());
            evidencia.setImageName(assinaturaConsultor.getCaminhoFoto());
            evidencia.setImageUri(uriPicApp);
            evidencia.setNroOS(InspecaoCondicaoVeiculoActivity.ordemServico);

            // The upload goes through PostTask with the Uri of the file just written. Its
            // MANTER_EVIDENCIA_CHECKIN reply is ignored.
            manterEvidenciaTask = new PostTask(
                    this, listener, evidencia,
                    Service.Operation.MANTER_EVIDENCIA_CHECKIN);
            manterEvidenciaTask.execute();

            // The thumbnail is read back from the local file at once, without waiting for the
            // upload. This needs the conclusion popup's consultant button to exist.
            File imgFile = new File(Environment.getExternalStorageDirectory()
                    + "/hyundai-mobile/evidencias/"
                    + InspecaoCondicaoVeiculoActivity.ordemServico + "/"
                    + assinaturaConsultor.getCaminhoFoto());

            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(imgFile))) {
                assinaturaConsultorSeisPassos.setImageBitmap(ImageUtilities.shrinkImage(bufferedInputStream,
                        PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
            } catch (IOException e) {
                IOUtilities.logException(this, e);
                ErrorHandler.handle(getFragmentManager(), e);
            }

        });

        Point point = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(point);

        // The size is set on the window after show(), so it applies to the window that is now in
        // use.
        AlertDialog alert = dialog.create();

        alert.show();
        alert.getWindow().setLayout(
                UiUtilities.getScreenWidth(this) - 16,//necessario para caber todo popup na tela
                UiUtilities.getScreenHeight(this) - 16);//necessario para caber todo popup na tela

    }

    /**
     * Same flow as the consultant popup, for the customer's pick-up signature. It uses the file
     * assinaturaRetiradaSeisPassos plus the OS number plus .jpg, vehicle type 28 and part code
     * 198, and it matches stored evidences on the observation "assinaturaRetiradaSeisPassos".
     */
    public void buildPopupAssinaturaClienteRetirada() {

        LayoutInflater inflater = LayoutInflater.from(this);
        final DrawView dw = new DrawView(this);
        View v = inflater.inflate(R.layout.assinatura, null);
        Button btLimpar = v.findViewById(R.id.btLimpar);
        LinearLayout llWraper = v.findViewById(R.id.ll_wrap_sign);
        final LinearLayout llImagem = v.findViewById(R.id.signImageParent);
        llImagem.addView(dw);

        llWraper.setLayoutParams(new LinearLayout.LayoutParams(
                UiUtilities.getScreenWidth(InspecaoCondicaoVeiculoActivity.this) - 48, 0, 100f));

        btLimpar.setOnClickListener(view -> dw.clear());

        // Refreshes the evidence list so that the next opening, or a later press, may see this
        // signature once the reply is handled.
        try {
            carregaListaEvidencias();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Assinatura de Retirada");
        dialog.setView(v);
        dialog.setNegativeButton("Fechar", (dialog1, which) -> {

        });
        dialog.setPositiveButton("Gravar Assinatura", (dialog12, which) -> {

            try {
                StrictMode.class
                        .getMethod("disableDeathOnFileUriExposure")
                        .invoke(null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            File sdCard = Environment
                    .getExternalStorageDirectory();
            // For example, OS 1234 gives assinaturaRetiradaSeisPassos1234.jpg in
            // hyundai-mobile/evidencias/1234.
            final File foto = new File(sdCard, "hyundai-mobile/evidencias/"
                    + InspecaoCondicaoVeiculoActivity.ordemServico
                    + "/assinaturaRetiradaSeisPassos"
                    + String.valueOf(InspecaoCondicaoVeiculoActivity.ordemServico)
                    + ".jpg");
            final Uri uriPicApp = Uri.fromFile(foto);

            try {
                if (foto.exists()) {
                    foto.delete();
                    foto.createNewFile();
                } else {
                    foto.createNewFile();
                }
            } catch (IOException e1) {
                Log.e("ERRO", e1.getMessage());
            }

            llImagem.setDrawingCacheEnabled(true);
            Bitmap map = llImagem.getDrawingCache(true);

            try (FileOutputStream outputGravouClienteRetirada = new FileOutputStream(foto)) {
                map.compress(Bitmap.CompressFormat.JPEG, 100, outputGravouClienteRetirada);
            } catch (IOException e3) {
                Log.e("ERRO:", e3.toString());
            }

            EvidenciaDois assinaturaRetirada = new EvidenciaDois();
            assinaturaRetirada.setCaminhoFoto("assinaturaRetiradaSeisPassos"
                    + InspecaoCondicaoVeiculoActivity.ordemServico + ".jpg");
            assinaturaRetirada.setCodigoParteVeiculo(198);
            assinaturaRetirada.setDescricaoParteVeiculo("assinaturaRetiradaSeisPassos");
            assinaturaRetirada.setObservacao("assinaturaRetiradaSeisPassos");
            assinaturaRetirada.setSequenciaEvidencia(0);
            assinaturaRetirada.setCamera(true);

            EvidenciaMultipart evidencia = new EvidenciaMultipart();

            evidencia.setCodigoFilial(HYUNDAIMobile.FilialOnline.getCodigoFilial());
            // Vehicle type 28 and part 198 identify the pick-up signature, and the conclusion
            // popup recognises it by part code 198.
            evidencia.setCodigoTipoVeiculo(28);

            evidencia.setCodigoParteVeiculo(198);
            evidencia.setDescricaoParteVeiculo(assinaturaRetirada
                    .getDescricaoParteVeiculo());
            evidencia.setPosition(0);

            // This observation starts with a lower-case letter and differs from the consultant's,
            // so each signature matches only its own stored evidence.
            if (listAssinatura != null) {
                for (EvidenciasAssinatura assinatura : listAssinatura) {
                    if (assinatura.getObservacao().equals("assinaturaRetiradaSeisPassos")) {
                        this.gravouClienteRetirada = true;
                        evidencia.setSequenciaEvidencia(assinatura
                                .getSequenciaEvidencia());
                    }
                }
            }

            // gravouClienteRetirada is never reset either, so after a first match every later
            // pick-up upload is sent as ALTERAR.
            if (gravouClienteRetirada) {
                evidencia.setMode(ModoOperacao.ALTERAR);
            } else {
                evidencia.setMode(ModoOperacao.INCLUIR);
                evidencia.setSequenciaEvidencia(0);
            }

            evidencia.setObservacao(assinaturaRetirada.getObservacao());
            evidencia.setImageName(assinaturaRetirada.getCaminhoFoto());
            evidencia.setImageUri(uriPicApp);
            evidencia.setNroOS(InspecaoCondicaoVeiculoActivity.ordemServico);

            manterEvidenciaTask = new PostTask(
                    this, listener, evidencia,
                    Service.Operation.MANTER_EVIDENCIA_CHECKIN);
            manterEvidenciaTask.execute();

            File imgFile = new File(Environment.getExternalStorageDirectory()
                    + "/hyundai-mobile/evidencias/"
                    + InspecaoCondicaoVeiculoActivity.ordemServico + "/"
                    + assinaturaRetirada.getCaminhoFoto());

            // Shows the saved drawing, shrunk, in the customer button of the conclusion popup.
            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(imgFile))) {
                assinaturaClienteRetiradaSeisPassos.setImageBitmap(ImageUtilities.shrinkImage(bufferedInputStream,
                        PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
            } catch (IOException e) {
                IOUtilities.logException(this, e);
                ErrorHandler.handle(getFragmentManager(), e);
            }

        });

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        AlertDialog alert = dialog.create();

        alert.show();
        alert.getWindow().setLayout(
                UiUtilities.getScreenWidth(this) - 16,//necessario para caber todo popup na tela
                UiUtilities.getScreenHeight(this) - 16);//necessario para caber todo popup na tela
    }

    /**
     * Builds the conclusion dialog, which has two signature buttons, a print checkbox and an
     * e-mail field. Its views are kept in fields for the signature popups and for the send
     * callbacks. Sending asks the Hyundai service for an e-mail model built for this OS and passes
     * that model to enviarEmail.
     */
    private void buildPopupConcluiSeisPassos() {
        final Dialog enviaDialog = new Dialog(this);
        // With no title and a transparent background, only the custom layout shows.
        enviaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        enviaDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        enviaDialog.setContentView(R.layout.conclui_seis_passos_popup);
        enviaDialog.setCancelable(true);

        // Refreshes the evidence list for later use. The loop below reads the list already held.
        try {
            carregaListaEvidencias();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        assinaturaClienteRetiradaSeisPassos = enviaDialog.findViewById(R.id.bt_seis_passos_assinatura_cliente_retirada);
        final LinearLayout llClienteSeisPassos = enviaDialog.findViewById(R.id.ll_seis_passos_assinatura_cliente_retirada);
        final LinearLayout llConsultorSeisPassos = enviaDialog.findViewById(R.id.ll_seis_passos_assinatura_consultor);
        assinaturaConsultorSeisPassos = enviaDialog.findViewById(R.id.bt_seis_passos_assinatura_consultor);

        cbImprimir = enviaDialog.findViewById(R.id.cb_imprimir_seis_passos);
        Button enviar = enviaDialog.findViewById(R.id.bt_confirmar_seis_passos);
        Button cancelar = enviaDialog.findViewById(R.id.bt_cancelar_seis_passos);
        etEmail = enviaDialog.findViewById(R.id.et_envio_seis_passos);

        // The customer button starts with the click placeholder; a stored signature with part 198
        // replaces it below.
        assinaturaClienteRetiradaSeisPassos.setImageResource(R.drawable.click);
        assinaturaClienteRetiradaSeisPassos.setBackgroundColor(Color.WHITE);

        if (listAssinatura != null) {
            for (EvidenciasAssinatura assinatura : listAssinatura) {
                // A stored consultant signature, part 190, is loaded into its button. It also
                // reveals the customer signature area and lets the consultant area fill its row.
                if (assinatura.getCodigoParte() == 190) {
                    assinaturaConclusaoConsultor = true;
                    imageLoader.loadImage(assinatura.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH,
                            assinaturaConsultorSeisPassos);

                    llClienteSeisPassos.setVisibility(LinearLayout.VISIBLE);
                    llConsultorSeisPassos
                            .setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT, 1f));
                }
                if (assinatura.getCodigoParte() == 198) {
                    imageLoader.loadImage(assinatura.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT,
                            PIC_ASSINATURA_WIDTH, assinaturaClienteRetiradaSeisPassos);
                }
            }
        }
        if (!assinaturaConclusaoConsultor) {
            assinaturaConsultorSeisPassos.setImageResource(R.drawable.click);
            assinaturaConsultorSeisPassos.setBackgroundColor(Color.WHITE);
        }

        // The checkbox's background follows its state. Its value is read only when the send reply
        // arrives.
        cbImprimir.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbImprimir.setBackgroundResource(R.drawable.check_vw);
            } else {
                cbImprimir.setBackgroundResource(R.drawable.check_vw_disable);
            }
        });

        assinaturaClienteRetiradaSeisPassos.setOnClickListener(v -> buildPopupAssinaturaClienteRetirada());

        assinaturaConsultorSeisPassos.setOnClickListener(v -> buildPopupAssinaturaConsultor());

        enviar.setOnClickListener(v -> {

            // An invalid address list stops here, before the progress dialog or any request.
            if (!EmailUtils.isValidList(etEmail.getText().toString())) {
                DialogHelper.showOkDialog(fragmentManager, "Erro!", "Um ou mais emais inválidos", null);
                return;
            }

            ProgressDialog progressDialog = new ProgressDialog(InspecaoCondicaoVeiculoActivity.this);
            progressDialog.setMessage("Aguarde. Processando...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Company and resale codes must be numeric strings; otherwise parseInt throws
            // NumberFormatException inside the click handler.
            int codigoEmpresa = Integer.parseInt(filial.getCodigoEmpresa());
            int codigoFilial = Integer.parseInt(filial.getCodigoRevenda());
            int numeroOS = InspecaoCondicaoVeiculoActivity.ordemServico;
            emails = etEmail.getText().toString().toLowerCase();
            ChecklistEmail checklistEmail = new ChecklistEmail(emails);

            // Retrofit on Android calls back on the main thread, so the dialogs and enviarEmail
            // below run there.
            Call<ResponseBody> call = fabricaHyundaiInterface.ObterCheckList(codigoEmpresa, codigoFilial, numeroOS, checklistEmail);

            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // Only 200 and 202 count as success. The body is read with Gson into
                    // SeisPassosResposta, and its model is passed on together with the print
                    // choice.
                    if (response.code() == 200 || response.code() == 202) {
                        progressDialog.dismiss();

                        EnviarEmailModel model = new Gson().fromJson(response.body().charStream(), SeisPassosResposta.class).getEnviarEmailModel();
                        enviarEmail(model, cbImprimir.isChecked());

                        // The conclusion dialog closes on success and on network failure, but
                        // stays open when the server answers with any other status.
                        if (enviaDialog != null && enviaDialog.isShowing()) {
                            enviaDialog.dismiss();
                        }
                    } else {
                        progressDialog.dismiss();
                        DialogHelper.showOkDialog(fragmentManager, "Erro!", "Envio de e-mail falhou", null);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                    // The message also mentions printing when the checkbox was ticked.
                    if (cbImprimir.isChecked()) {
                        DialogHelper.showOkDialog(fragmentManager, "Erro!", "Não foi possível mandar o e-mail nem imprimir a Ficha de Seis Passos", null);
                    } else {
                        DialogHelper.showOkDialog(fragmentManager, "Erro!", "Não foi possível mandar o e-mail da Ficha de Seis Passos", null);
                    }
                    if (enviaDialog != null && enviaDialog.isShowing()) {
                        enviaDialog.dismiss();
                    }
                }
            });
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enviaDialog.dismiss();
            }
        });
        enviaDialog.show();

    }

    /**
     * Downloads the PDF named by urlPdf through the RECUPERAR_PDF endpoint into
     * hyundai-mobile/checklist-mecanico/<OS>/pdf_<OS>.pdf. It then checks the file with
     * PrintPDFUtil.validPdf and, if the file is valid, hands it to the system print service.
     */
    final void imprimirPDF(String urlPdf) {

        File docsFolder = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checklist-mecanico/"
                + ordemServico);

        if (!docsFolder.exists()) {
            docsFolder.mkdirs();
        }
        // The e-mail reply calls this on the main thread; the download is allowed there, as
        // CheckinActivity allows its own.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try {
            // urlPdf is appended as the PDFURL query value exactly as it arrives.
            String url = NetworkHelper.url(this, Service.Operation.RECUPERAR_PDF) + "?PDFURL=" + urlPdf;
            String fileName = "pdf_" + ordemServico + ".pdf";
            String pathPEDFile = Environment.getExternalStorageDirectory() + "/hyundai-mobile/checklist-mecanico/"
                    + ordemServico + "/" + fileName;
            File checklistPDFFile = new File(pathPEDFile);

            URL urlPDFDownloader = new URL(url);
            // Opens and connects once, then reads through a second stream obtained from
            // openStream.
            urlPDFDownloader.openConnection().connect();

            InputStream input = new BufferedInputStream(
                    urlPDFDownloader.openStream());
            OutputStream output = new FileOutputStream(checklistPDFFile);

            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            // FileOutputStream replaces any earlier file with the same name.
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            PrintPDFUtil.validPdf(this, llRoot, checklistPDFFile, (valido, pdfFile) -> {
                if (valido) {
                    // The adapter receives finish() as its callback; this method does not finish
                    // the activity by any other path. An invalid file shows a toast and leaves the
                    // activity open.
                    PrintPdfAdapter checklistPEDMecanicoPrint = new PrintPdfAdapter(pdfFile, "pdf_" + ordemServico, () -> finish());
                    PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                    printManager.print(getString(R.string.app_name)
                            + " Document", checklistPEDMecanicoPrint, null);
                } else {
                    Toast.makeText(InspecaoCondicaoVeiculoActivity.this, "Arquivo de PDF invalido.", Toast.LENGTH_SHORT)
                        .show();
                }
                return null;
            });
        } catch (IOException e) {
            IOUtilities.logException(this, e);
            ErrorHandler.handle(getFragmentManager(), e);
        }
    }

    /**
     * Posts the e-mail model to the Delphi service. On 200 or 202 it shows a toast, then either
     * prints through imprimirPDF, using the model's diretorioArquivo as the PDF address, or
     * finishes the activity when printing was not requested.
     */
    final void enviarEmail(EnviarEmailModel enviarEmail, final boolean imprimir) {

        ProgressDialog progressDialog = new ProgressDialog(InspecaoCondicaoVeiculoActivity.this);
        progressDialog.setMessage("Aguarde. Processando...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Call<DelphiResponse> call = delphiServicesInterface.enviarEmail(enviarEmail);

        call.enqueue(new Callback<DelphiResponse>() {

            @Override
            public void onResponse(Call<DelphiResponse> call, Response<DelphiResponse> response) {
                progressDialog.dismiss();

                if (response.code() == 200 || response.code() == 202) {
                    Toast.makeText(InspecaoCondicaoVeiculoActivity.this,
                            "Envio do e-mail da Inpeção da Condição do Veiculo realizado com sucesso!", Toast
                                    .LENGTH_LONG)
                            .show();
                    if (imprimir) {
                        imprimirPDF(enviarEmail.diretorioArquivo);
                    } else {
                        finish();
                    }
                } else {
                    // Builds an error text from the status and from whatever the body and error
                    // body hold. For example, status 500 with error body x gives "Servidor
                    // retornou erro 500" followed by "x" on a new line.
                    StringBuilder sb = new StringBuilder();
                    sb.append("Servidor retornou erro ");
                    sb.append(response.code());
                    try {
                        if (response.body() != null) {
                            sb.append("\n");
                            sb.append(response.body().errorDescription());
                        }
                        if (response.errorBody() != null) {
                            sb.append("\n");
                            sb.append(response.errorBody().string());
                        }
                    } catch (IOException e) {
                        //Ignore error
                    }

                    DialogHelper.showOkDialog(fragmentManager, "Erro!", sb.toString(), null);
                }
            }

            @Override
            public void onFailure(Call<DelphiResponse> call, Throwable t) {
                progressDialog.dismiss();
                DialogHelper.showOkDialog(fragmentManager, "Erro!", "Não foi possível imprimir a Ficha de Seis Passos", null);
            }
        });

    }
}

/**
 * Gson target for the Hyundai service reply; only its enviarEmailModel property is read. With a
 * default Gson, the JSON key must be named enviarEmailModel, and a missing key leaves the model
 * null.
 */
class SeisPassosResposta {

    private EnviarEmailModel enviarEmailModel;

    public EnviarEmailModel getEnviarEmailModel() {
        return enviarEmailModel;
    }
}
