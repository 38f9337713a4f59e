/*
 * Drives the closing of a service order (O.S.) for an order passed in the launching intent.
 * onCreate builds the header, action bar and reclamations fragment, reads the logged-in user from
 * the local database, then loads the order from the server. Every server call is a PostTask with
 * this activity as listener, and onTaskFinished dispatches each response by its Service.Operation,
 * so the closing steps form a chain of calls and callbacks. The emit-N.F. action checks the
 * selected service, may fetch REINF payment conditions, may send a payment-form action, and then
 * fetches payment sources. The chosen source and REINF codes are then sent to close the order.
 * Shared state includes the login response, the loaded order response and the page adapter stored
 * by the fragment callbacks.
 */
package br.hyundai.linx.encerramentoOs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.util.IOUtilities;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.encerramentoOs.BuscarFontesPagadorasChamada;
import linx.lib.model.encerramentoOs.BuscarFontesPagadorasResposta;
import linx.lib.model.encerramentoOs.BuscarTransacoesChamada;
import linx.lib.model.encerramentoOs.BuscarTransacoesResposta;
import linx.lib.model.encerramentoOs.CarregarOsResposta;
import linx.lib.model.encerramentoOs.CondPagtoREINF;
import linx.lib.model.encerramentoOs.CondPagtoREINFChamada;
import linx.lib.model.encerramentoOs.CondPagtoREINFResposta;
import linx.lib.model.encerramentoOs.EncerrarOsChamada;
import linx.lib.model.encerramentoOs.FontePagadora;
import linx.lib.model.encerramentoOs.FormaPagamentoAcaoChamada;
import linx.lib.model.encerramentoOs.FormaPagamentoAcaoResposta;
import linx.lib.model.encerramentoOs.ServicoOs;
import linx.lib.model.encerramentoOs.Transacao;
import linx.lib.model.encerramentoOs.TrocaTransacaoChamada;
import linx.lib.model.login.RespostaLogin;
import linx.lib.model.valorizacaoOs.CarregarOsChamada;
import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PopupHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.view.SlidingTabLayoutEncerramento;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity responsável por gerenciar a página do encerramento de O.S.
 */
public class EncerramentoActivity extends FragmentActivity implements OnPostTaskListener, EncerramentoReclamacoesFragment.EncerramentoReclamacoesListener, EncerramentoReclamacoesPageAdapter.ReclamacoesPageAdapterListener {

    /**
     * Progress texts handed to PostTask as its last argument while the matching request runs.
     * Calls made without one (payment-form action, transaction swap) pass none.
     */
    private static final String CARREGANDO_OS_MSG = "Carregando O.S...";
    private static final String ENCERRANDO_OS_MSG = "Encerrando O.S...";
    private static final String CARREGANDO_TRANSACOES_MSG = "Carregando Transações...";
    private static final String CARREGANDO_FONTES_PAGADORAS_MSG = "Carregando Fontes Pagadoras...";
    private HyundaiMobileApp ldmApp;                                        // instancia do app
    private FragmentManager fragManager;                                    // manager para o fragment manager
    private Intent intent;
    private MenuItem menuItem;                                              // usado para mostrar a notificação no actionBar
    private MenuItem itemEmitirNf;                                          // usado para alterar o estado do icone de emitir N.F. no actionBar
    /**
     * Each PostTask field holds the last task started for its operation. The result always comes
     * back through onTaskFinished, never through the field.
     */
    private PostTask carregarOsTask;                                        // usada para iniciar a tarefa de carregar a o.s.
    /**
     * Set to this in onCreate, so passing listener or this to PostTask routes results to the same
     * onTaskFinished.
     */
    private OnPostTaskListener listener;
    private PopupWindow popupTransacao;
    private List<Transacao> transacoes;
    private List<FontePagadora> fontesPagadoras;
    private PopupWindow popupFontePagadora;
    private PostTask acaoFormasPgtoTask;
    private PostTask trocaTransacaoTask;                                    // usada para iniciar a tarefa de trocar as transacoes da o.s.
    private PostTask buscarFontesPagadorasTask;
    private PostTask buscarTransacoesTask;
    /**
     * When true, closing first sends payment-form action 1 before fetching payment sources, and
     * leaving the screen sends action 2. Set only through setConfirmarPagamento.
     */
    private boolean confirmarPagamento;
    // Variáveis do cabeçalho
    private RelativeLayout rlEncerramentoActivity;
    private TextView tvCodigOs;
    private TextView tvStatusOs;
    private TextView tvVeiculo;
    private TextView tvAnoFabModOs;
    private TextView tvDataOs;
    private TextView tvNomeCliente;
    private TextView tvEnderecoClienteOs;
    /**
     * Request and response of the last order load. carregarOsResposta is read by the REINF checks,
     * the popups, the header and the totals getters, so those need a successful
     * CARREGAR_OS_ENCERRAR response first.
     */
    private CarregarOsChamada carregarOsChamada;
    private CarregarOsResposta carregarOsResposta;
    /**
     * Order taken from the intent extra "OrdemServico". Its code goes into every request and it is
     * returned in the result intent after closing.
     */
    private OrdemServico ordemServico;
    /**
     * Parsed from the stored "efetuarLogin" operation data in onCreate. It supplies the user code
     * for every request and the default branch for the payment-form action.
     */
    private RespostaLogin respostaLogin;
    private ViewPager viewPager;
    private Activity activity;
    /**
     * Page adapter, pager and tab layout are stored by the listener callbacks near the end.
     * getServicoSelecionado() on the adapter is the service that validation, transaction swap,
     * payment-form action and closing all act on.
     */
    private EncerramentoReclamacoesPageAdapter reclamacoesPageAdapter;
    private SlidingTabLayoutEncerramento slidingTabLayoutEncerramento;
    private Menu mOptionsMenu;
    /**
     * Toggled in onStart/onStop and readable through isActive.
     */
    private boolean active = false;
    private View vBackgroundDark;
    /**
     * Starts as an empty list in onCreate, but definirListaServicoOs can replace it with a list
     * handed in from outside. The load response refills it in place, and its size after closing
     * decides whether the screen reopens.
     */
    private List<ServicoOs> listaServicoOs;
    private Activity encerramentoOsActivity;
    /**
     * Width in percent for both popups, passed to PopupHandler.definirTamanhoPopup. The
     * transaction popup reuses both popup constants.
     */
    private static final int WIDTH_POPUP_FONTE_PAGADORA = 35;      // tamanho da largura do popup de fonte pagadora em porcentagem
    /**
     * WRAP_CONTENT is a negative layout constant, so popups are given content height rather than a
     * fixed pixel height.
     */
    private static final int HEIGHT_POPUP_FONTE_PAGADORA = LayoutParams.WRAP_CONTENT;  // altura do popup de fonte pagadora ajustada ao conteúdo
    /**
     * One request object reused by every closing attempt. encerrarOs overwrites all of its shown
     * fields each time.
     */
    private EncerrarOsChamada encerrarOsChamada;
    private PostTask encerrarOsTask;

    /**
     * Order matters here: the content view and header views must exist before anything writes to
     * them, and respostaLogin must be read before carregarOs, which takes the user code from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        encerramentoOsActivity = this;

        // Cast to the app's Application subclass, which exposes the database manager and the
        // login/config classes used by the action bar.
        this.ldmApp = (HyundaiMobileApp) getApplication();  // instancia do app
        // Platform FragmentManager, used only to show errors through ErrorHandler. The
        // reclamations fragment uses the support manager instead.
        this.fragManager = this.getFragmentManager();
        this.listener = this;
        this.listaServicoOs = new ArrayList<ServicoOs>();
        this.activity = this;
        this.encerrarOsChamada = new EncerrarOsChamada();

        this.setupViewsCabecalho();
        this.setupActionBar();
        this.setupReclamacoesFragment();
        this.intent = getIntent();

        // The login operation saved in the local database holds the JSON used to rebuild the login
        // response. If parsing fails, the error is logged and shown and respostaLogin stays null.
        ValidadeOperacao validadeOperacao = this.ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
        try {
            this.respostaLogin = new RespostaLogin(validadeOperacao.getDados());
        } catch (JSONException e) {
            IOUtilities.logException(this.activity, e);
            ErrorHandler.handle(this.fragManager, e);
        }

        // The order is loaded only when the caller supplied the "OrdemServico" extra. Without it,
        // the header keeps its layout defaults and no request is made.
        if (this.intent.hasExtra("OrdemServico")) {
            this.carregarOs();

        }
        // ADJUST_PAN moves the window up to keep the focused field visible when the keyboard
        // opens, instead of resizing the layout.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Método responsável por definir as views do cabeçalho
     */
    private void setupViewsCabecalho() {

        // setContentView must run before the findViewById calls below, or they would return null.
        this.setContentView(R.layout.encerramento_os_activity);
        this.tvCodigOs = (TextView) this.findViewById(R.id.tvCodigoOs);
        this.tvDataOs = (TextView) this.findViewById(R.id.tvDataOs);
        this.tvStatusOs = (TextView) this.findViewById(R.id.tvStatusOs);
        this.tvVeiculo = (TextView) this.findViewById(R.id.tvVeiculoOs);
        this.tvAnoFabModOs = (TextView) this.findViewById(R.id.tvAnoFabModOs);
        this.tvNomeCliente = (TextView) this.findViewById(R.id.tvClienteOs);
        this.tvEnderecoClienteOs = (TextView) this.findViewById(R.id.tvEnderecoClienteOs);
        this.rlEncerramentoActivity = (RelativeLayout) this.findViewById(R.id.ll_encerramento_activity);
        // Full-screen dimming view, shown while a popup is open and hidden again when it is
        // dismissed.
        this.vBackgroundDark = this.findViewById(R.id.v_encerramento_os_background_dark);
    }

    private void setupActionBar() {

        // Uses the platform ActionBar (getActionBar), not a support one. Home-as-up makes the home
        // icon arrive in onOptionsItemSelected as android.R.id.home.
        ActionBar ab = this.getActionBar();
        ab.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM
                        | ActionBar.DISPLAY_SHOW_HOME
                        | ActionBar.DISPLAY_SHOW_TITLE);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Encerramento O.S.");
        // Demo mode, read from preferences, is marked with a "DEMO" subtitle. The same flag skips
        // the server call when the transaction is swapped.
        if (PreferenceHelper.isViewDemo(this.getApplicationContext())) {
            ab.setSubtitle("DEMO");
        }
    }

    /**
     * Método repsonsável por instanciar o fragment de orçamentos/reclamacoes na page.
     */
    private void setupReclamacoesFragment() {
        // Support fragment transaction. replace removes whatever is in the content frame before
        // adding the new reclamations fragment.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();


        EncerramentoReclamacoesFragment reclamacoesFragment = new EncerramentoReclamacoesFragment();
        ft.replace(R.id.fl_valorizacao_reclamacoes_content, reclamacoesFragment);
        ft.commit();


    }

    /**
     * Método responsável por definir e chamar as váriaveis do servidor para carregar uma Ordem de serviço.
     */

    public void carregarOs() {
        // Public and called again after a transaction swap, so each call re-reads the intent extra
        // and sends a fresh load request. The response is handled in the CARREGAR_OS_ENCERRAR
        // case.
        this.ordemServico = this.intent.getParcelableExtra("OrdemServico");
        this.carregarOsChamada = new CarregarOsChamada();
        this.carregarOsChamada.setCodigoOs(this.ordemServico.getCodigoOs());
        // Branch comes from HYUNDAIMobile.getFilial(), and the user code comes from the login
        // response loaded in onCreate.
        this.carregarOsChamada.setFilial(HYUNDAIMobile.getFilial());
        this.carregarOsChamada.setUsuario(this.respostaLogin.getUsuario().getCodigoUsuario());

        try {
            // Creating the task only serializes the request. A JSONException is logged and shown,
            // and execute() below then runs on whatever carregarOsTask currently holds.
            this.carregarOsTask = new PostTask(this.encerramentoOsActivity, this.listener, this.carregarOsChamada.toJson().toString(),
                    Service.Operation.CARREGAR_OS_ENCERRAR, CARREGANDO_OS_MSG);
        } catch (JSONException e) {
            IOUtilities.logException(this.activity, e);
            ErrorHandler.handle(this.fragManager, e);
        }
        this.carregarOsTask.execute();
    }

    /**
     * Método responsavel por enviar as chamadas para remover e/ou aplicar as formas de pagamento da o.s.
     *
     * @param acao código da ação sobre as formas de pagamento (2 é enviada ao sair da tela)
     */

    private void enviarFormasPagamento(int acao) {
        // Builds the request from the selected service in the page adapter, so the adapter must
        // already be set. The response reaches the FORMA_PAGAMENTO_ACAO case, which reads acao
        // back from the request to decide the next step.
        FormaPagamentoAcaoChamada formaPagamentoAcao = new FormaPagamentoAcaoChamada();
        // The branch here comes from the login response's default branch, while the other requests
        // use HYUNDAIMobile.getFilial().
        formaPagamentoAcao.setFilial(this.respostaLogin.getFilialPadrao());
        formaPagamentoAcao.setCodigoOs(this.ordemServico.getCodigoOs());
        // The user code is a string elsewhere but an int in this request. A non-numeric code
        // throws NumberFormatException, which this method does not catch.
        formaPagamentoAcao.setUsuario(Integer.parseInt(this.respostaLogin.getUsuario().getCodigoUsuario()));
        formaPagamentoAcao.setTipoServico(this.reclamacoesPageAdapter.getServicoSelecionado().getTipoServico());
        formaPagamentoAcao.setAcao(acao);
        formaPagamentoAcao.setFranquiaChecked(this.reclamacoesPageAdapter.getServicoSelecionado().isFranquiaChecked());

        try {
            // No progress message is passed, so this request runs without the loading text the
            // other calls show.
            this.acaoFormasPgtoTask = new PostTask(this.activity, this, formaPagamentoAcao.toJson().toString(),
                    Service.Operation.FORMA_PAGAMENTO_ACAO);
            this.acaoFormasPgtoTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(this.activity, e);
            ErrorHandler.handle(this.fragManager, e);
        }
    }

    /************************************************************************************************/
              /* Início dos métodos ciente de REINF */

    private CondPagtoREINFChamada condPagtoREINFChamada;
    private CondPagtoREINFResposta condPagtoREINFResposta;
    private PostTask buscaCondPagtoREINFtask;
    private static final String BUSCAR_CONDICAO_PAGTO_REINF_MSG = "Buscando condições de pagamento REINF...";

    /**
     * Método responsável por realizar a chamada para consultar a lista de condições de pagamento para REINF
     */
    private void buscaCondPagtoREINF()
    {
        // Runs only when the loaded order has IR or PCC totals above zero. It sends the order's IR
        // and PCC REINF code lists so the server returns matching payment conditions for the popup
        // spinners.
        this.condPagtoREINFChamada = new CondPagtoREINFChamada();
        this.condPagtoREINFChamada.setFilial(HYUNDAIMobile.getFilial());
        this.condPagtoREINFChamada.setCodigoUsuario(this.respostaLogin.getUsuario().getCodigoUsuario());
        this.condPagtoREINFChamada.setCodigosPagtoIRReinf
                (this.carregarOsResposta.getOrdemServicoDetalhada().getCodigosPagtoIRReinf());
        this.condPagtoREINFChamada.setCodigosPagtoPCCReinf
                (this.carregarOsResposta.getOrdemServicoDetalhada().getCodigosPagtoPCCReinf());

        try
        {
            // The response is handled in the BUSCAR_CONDICAO_PAGTO_REINF case. That case stores
            // the conditions and continues the chain exactly as the non-REINF branch in
            // onOptionsItemSelected would.
            this.buscaCondPagtoREINFtask = new PostTask(this.activity, this.listener,
                    this.condPagtoREINFChamada.toJson().toString(), Service.Operation.BUSCAR_CONDICAO_PAGTO_REINF,
                    BUSCAR_CONDICAO_PAGTO_REINF_MSG);

            this.buscaCondPagtoREINFtask.execute();
        }
        catch (JSONException e)
        {
            IOUtilities.logException(this.activity, e);
            ErrorHandler.handle(this.fragManager, e);
        }

    }

    /**
     * Método responsável por realizar a chamada para encerrar uma o.s.
     * @param fontePagadora Fonte pagadora
     *
     * @param codigoPagtoIRReinf Condição de pagamento IR-REINF
     *
     * @param codigoPagtoPCCReinf Condição de pagamento PCC-REINF
     */

    private void encerrarOs(String fontePagadora, String codigoPagtoIRReinf, String codigoPagtoPCCReinf) {
        // Last step of the closing chain, called from the payment-source popup. The REINF codes
        // arrive as empty strings when the order has no IR/PCC or the user left the placeholder
        // selected.
        this.encerrarOsChamada.setFilial(HYUNDAIMobile.getFilial());
        this.encerrarOsChamada.setCodigoOs(this.ordemServico.getCodigoOs());
        this.encerrarOsChamada.setCodigoUsuario(this.respostaLogin.getUsuario().getCodigoUsuario());
        this.encerrarOsChamada.setFontePagadora(fontePagadora);
        // Service type and franchise flag come from the adapter's selected service, so only that
        // service is closed by this request.
        this.encerrarOsChamada.setTipoServico(this.reclamacoesPageAdapter.getServicoSelecionado().getTipoServico());
        this.encerrarOsChamada.setFranquiaChecked(this.reclamacoesPageAdapter.getServicoSelecionado().isFranquiaChecked());
        this.encerrarOsChamada.setCodigoPagtoIRReinf(codigoPagtoIRReinf);
        this.encerrarOsChamada.setCodigoPagtoPCCReinf(codigoPagtoPCCReinf);

        try {
            // The response goes to the ENCERRAR_OS case, which sets the activity result and either
            // reopens the screen or finishes it.
            this.encerrarOsTask = new PostTask(this, this, this.encerrarOsChamada.toJson().toString(),
                    Service.Operation.ENCERRAR_OS, ENCERRANDO_OS_MSG);
            this.encerrarOsTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(this.activity, e);
            ErrorHandler.handle(this.fragManager, e);
        }
    }

    /*************************************************************************************************/

    /**
     * Método responsável por construir o popup para a visualização da view
     */
    private void buildPopupFontePagadora() {
        // Called from the BUSCAR_FONTES_PAGADORAS response after fontesPagadoras has been filled.
        // The spinner is populated from that list in buildPopupFontePagadoraView.
        RelativeLayout containerView = (RelativeLayout) this.findViewById(R.id.rl_encerramento_os_fonte_pagadora);
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.encerramento_os_fonte_pagadora_popup, containerView);
        this.popupFontePagadora = new PopupWindow(this.activity);
        this.popupFontePagadora.setContentView(popupView);
        // A focusable popup with a non-null background drawable closes when the user touches
        // outside it, and that dismissal runs the listener below.
        this.popupFontePagadora.setFocusable(true);
        this.popupFontePagadora.setBackgroundDrawable(new BitmapDrawable());
        // INPUT_METHOD_NEEDED lets the keyboard open over the popup if one of its views asks for
        // it.
        this.popupFontePagadora.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.popupFontePagadora.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        // On API level 24 only, the popup is repositioned once after its first layout. x centers
        // it horizontally over the activity layout and y is half the layout height, both computed
        // in integer math. Example: layout 1200x800 and popup width 420 give x = 600 - 210 = 390
        // and y = 400.
        if (Build.VERSION.SDK_INT == 24) {
            popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the repositioning happens only once
                    // per popup.
                    popupView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int popupWidth = popupView.getMeasuredWidth();
                    float x = EncerramentoActivity.this.rlEncerramentoActivity.getWidth() / 2 - popupWidth / 2;
                    float y = EncerramentoActivity.this.rlEncerramentoActivity.getHeight() / 2;
                    EncerramentoActivity.this.popupFontePagadora.update((int) x, (int) y, popupWidth, HEIGHT_POPUP_FONTE_PAGADORA);
                }
            });
        }

        // Every way of closing the popup, including the send button's dismiss(), removes the dark
        // overlay.
        this.popupFontePagadora.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                EncerramentoActivity.this.hideBackgroundDark();
            }
        });
        // The overlay is shown after the dismiss listener is in place, and the width is then fixed
        // to the percentage constant before the content is filled.
        this.showBackgroundDark();
        PopupHandler.definirTamanhoPopup(this.activity, WIDTH_POPUP_FONTE_PAGADORA, HEIGHT_POPUP_FONTE_PAGADORA, this.popupFontePagadora);
        this.buildPopupFontePagadoraView(popupView);
    }

    /**
     * Método utilizado para preencher a lista de fontes pagadoras no popup.
     *
     * @param popupView view para selecionar fontes pagadoras
     */
    private void buildPopupFontePagadoraView(View popupView) {
        // A "Selecione" placeholder with code "0" is inserted at index 0 of the fetched list
        // itself, so spinner position 0 always means nothing was chosen. The send button rejects
        // that position.
        FontePagadora fontePagadoraSelecione = new FontePagadora();
        fontePagadoraSelecione.setCodigo("0");
        fontePagadoraSelecione.setDescricao("Selecione");
        this.fontesPagadoras.add(0, fontePagadoraSelecione);

        final FontesPagadorasAdapter fontesPagadorasAdapter = new FontesPagadorasAdapter(this.activity, this.fontesPagadoras);
        final Spinner spFontePagadora = (Spinner) popupView.findViewById(R.id.sp_encerramento_os_fonte_pagadora);
        spFontePagadora.setAdapter(fontesPagadorasAdapter);

        // *** Início dos métodos ciente de REINF ***

        List<CondPagtoREINF> condPagtoIRList = new ArrayList<CondPagtoREINF>();
        // Placeholder entry for both REINF spinners, with rendimento code 0 and empty
        // classification and beneficiary fields.
        List<CondPagtoREINF> condPagtoPCCList = new ArrayList<CondPagtoREINF>();
        CondPagtoREINF condPagtoREINFSelecione = new CondPagtoREINF();
        condPagtoREINFSelecione.setCodRendimento(0);
        condPagtoREINFSelecione.setDescCodigo("Selecione");
        condPagtoREINFSelecione.setClassifRend("");
        condPagtoREINFSelecione.setBeneficiarioPf("");
        condPagtoREINFSelecione.setBeneficiarioPj("");

        // When REINF conditions were fetched, the spinners use the response's own IR and PCC
        // lists, and the placeholder inserts below modify those lists. Otherwise each list holds
        // only the placeholder.
        if (this.condPagtoREINFResposta != null) {
            condPagtoIRList = this.condPagtoREINFResposta.getCondPagtoIR();
            condPagtoPCCList = this.condPagtoREINFResposta.getCondPagtoPCC();
        } else {
            condPagtoIRList.add(condPagtoREINFSelecione);
            condPagtoPCCList.add(condPagtoREINFSelecione);
        }

        final CondPagtoREINFAdapter condPagtoREINFAdapterIR = new CondPagtoREINFAdapter(this.activity, condPagtoIRList);
        final CondPagtoREINFAdapter condPagtoREINFAdapterPCC = new CondPagtoREINFAdapter(this.activity, condPagtoPCCList);
        final Spinner spCodigoPagtoIRReinf = (Spinner) popupView.findViewById(R.id.sp_pagamento_ir_reinf);
        final Spinner spCodigoPagtoPCCReinf = (Spinner) popupView.findViewById(R.id.sp_pagamento_pcc_reinf);

        // The REINF rows are made visible and get adapters only when the loaded order has an IR or
        // PCC total above zero. Otherwise their visibility is whatever the popup layout gives
        // them.
        if (this.carregarOsResposta.getOrdemServicoDetalhada().getValorTotalIR() > 0 || this.carregarOsResposta.getOrdemServicoDetalhada().getValorTotalPCC() > 0) {
            // Inserting at index 0 keeps the same rule as the source spinner: position 0 is
            // "Selecione" and is turned into an empty code on send.
            condPagtoIRList.add(0, condPagtoREINFSelecione);
            spCodigoPagtoIRReinf.setAdapter(condPagtoREINFAdapterIR);

            LinearLayout llPagamentoIrReinf = (LinearLayout) popupView.findViewById(R.id.ll_pagamento_ir_reinf);
            TextView tvIr = (TextView) popupView.findViewById(R.id.tv_ir);
            RelativeLayout rPagamentoIrSpinner = (RelativeLayout) popupView.findViewById(R.id.rl_pagamento_ir_reinf_spinner);

            llPagamentoIrReinf.setVisibility(View.VISIBLE);
            rPagamentoIrSpinner.setVisibility(View.VISIBLE);
            tvIr.setVisibility(View.VISIBLE);
            spCodigoPagtoIRReinf.setVisibility(View.VISIBLE);

            condPagtoPCCList.add(0, condPagtoREINFSelecione);
            spCodigoPagtoPCCReinf.setAdapter(condPagtoREINFAdapterPCC);

            LinearLayout llPagamentoPccReinf = (LinearLayout) popupView.findViewById(R.id.ll_pagamento_pcc_reinf);
            TextView tvPcc = (TextView) popupView.findViewById(R.id.tv_pcc);
            RelativeLayout rPagamentoPccSpinner = (RelativeLayout) popupView.findViewById(R.id.rl_pagamento_pcc_reinf_spinner);

            llPagamentoPccReinf.setVisibility(View.VISIBLE);
            rPagamentoPccSpinner.setVisibility(View.VISIBLE);
            tvPcc.setVisibility(View.VISIBLE);
            spCodigoPagtoPCCReinf.setVisibility(View.VISIBLE);
        }

        // *** Fim dos métodos ciente de REINF ***

        ((LinearLayout) popupView.findViewById(R.id.ll_enviar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position above 0 means a real payment source was chosen. Otherwise a dialog
                // asks for one and the popup stays open.
                if (spFontePagadora.getSelectedItemPosition() > 0) {
                    FontePagadora fontePagadora = (FontePagadora) fontesPagadorasAdapter.getItem(spFontePagadora.getSelectedItemPosition());

                    String codigoPagtoIRReinf = "";
                    String codigoPagtoPCCReinf = "";
                    // Same condition used to show the REINF rows, so the REINF spinners are read
                    // only when they were given adapters.
                    if (EncerramentoActivity.this.carregarOsResposta.getOrdemServicoDetalhada().getValorTotalIR() > 0 ||
                            EncerramentoActivity.this.carregarOsResposta.getOrdemServicoDetalhada().getValorTotalPCC() > 0) {

                        CondPagtoREINF condPagtoIRREINFPagamento = (CondPagtoREINF) condPagtoREINFAdapterIR.getItem(spCodigoPagtoIRReinf.getSelectedItemPosition());
                        CondPagtoREINF condPagtoPCCREINFPagamento = (CondPagtoREINF) condPagtoREINFAdapterPCC.getItem(spCodigoPagtoPCCReinf.getSelectedItemPosition());

                        // A chosen entry sends its rendimento code as text, and position 0 sends
                        // "". Example: IR at position 2 sends the code of the list's third entry,
                        // while PCC left at 0 sends "".
                        codigoPagtoIRReinf = spCodigoPagtoIRReinf.getSelectedItemPosition() > 0
                                ? condPagtoIRREINFPagamento.getCodRendimento().toString() : "";
                        codigoPagtoPCCReinf = spCodigoPagtoPCCReinf.getSelectedItemPosition() > 0
                                ? condPagtoPCCREINFPagamento.getCodRendimento().toString() : "";
                    }

                    // Starts the closing request before dismissing, and the dismiss then hides the
                    // dark overlay through the listener.
                    encerrarOs(String.valueOf(fontePagadora.getCodigo()), codigoPagtoIRReinf, codigoPagtoPCCReinf);
                    EncerramentoActivity.this.popupFontePagadora.dismiss();

                } else {
                    new AlertDialog.Builder(EncerramentoActivity.this.activity)
                            .setTitle("Atenção")
                            .setMessage("Selecione um tipo de cliente (fonte pagadora)!")
                            .setCancelable(true)
                            .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Método responsável por construir o popup da view que permite a visualização de transações.
     */
    private void buildPopupTransacao() {
        // Built the same way as the payment-source popup: inflate, focusable with a background,
        // centered, sized by the same constants. It is called from the BUSCAR_TRANSACOES response
        // after transacoes is filled.
        RelativeLayout containerView = (RelativeLayout) this.findViewById(R.id.rl_encerramento_os_transacoes);
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.encerramento_os_transacoes_popup, containerView);
        this.popupTransacao = new PopupWindow(this.activity);
        this.popupTransacao.setContentView(popupView);
        this.popupTransacao.setFocusable(true);
        this.popupTransacao.setBackgroundDrawable(new BitmapDrawable());
        this.popupTransacao.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.popupTransacao.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        // Same one-time recentering on API level 24 as the payment-source popup, using this
        // popup's measured width.
        if (Build.VERSION.SDK_INT == 24) {
            popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    popupView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int popupWidth = popupView.getMeasuredWidth();
                    float x = EncerramentoActivity.this.rlEncerramentoActivity.getWidth() / 2 - popupWidth / 2;
                    float y = EncerramentoActivity.this.rlEncerramentoActivity.getHeight() / 2;
                    EncerramentoActivity.this.popupTransacao.update((int) x, (int) y, popupWidth, HEIGHT_POPUP_FONTE_PAGADORA);
                }
            });
        }

        // Closing the popup in any way hides the dark overlay.
        this.popupTransacao.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                EncerramentoActivity.this.hideBackgroundDark();
            }
        });
        this.showBackgroundDark();
        PopupHandler.definirTamanhoPopup(this.activity, WIDTH_POPUP_FONTE_PAGADORA, HEIGHT_POPUP_FONTE_PAGADORA, this.popupTransacao);
        this.buildPopupTransacaoView(popupView);
    }

    /**
     * Método utilizado para preencher a lista de transações no popup.
     *
     * @param popupView view para seleção da transação.
     */
    private void buildPopupTransacaoView(View popupView) {
        // Placeholder with code "0" inserted at index 0 of the fetched list, so index 0 stands for
        // "no transaction" in the spinner and in the send check.
        Transacao transacaoSelecione = new Transacao();
        transacaoSelecione.setCodigo("0");
        transacaoSelecione.setDescricao("Selecione");
        this.transacoes.add(0, transacaoSelecione);

        // The adapter wraps the same list the loop below walks, so loop positions match spinner
        // positions.
        final TransacoesAdapter transacoesAdapter = new TransacoesAdapter(this.activity, this.transacoes);
        final Spinner spTransacoes = (Spinner) popupView.findViewById(R.id.sp_encerramento_os_transacoes);
        spTransacoes.setAdapter(transacoesAdapter);

        // Preselects the entry whose code equals the selected service's current transaction code,
        // or the placeholder "0" when it has none. Every match calls setSelection, so the last
        // match wins. Example: code "5" at list index 3 selects position 3.
        int position = 0;
        for (Transacao transacao : this.transacoes) {
            String codigoTransacao =
                    this.reclamacoesPageAdapter.getServicoSelecionado().getCodTransacao() != null ? this.reclamacoesPageAdapter.getServicoSelecionado().getCodTransacao() : "0";
            if (transacao.getCodigo().equals(codigoTransacao)) {
                spTransacoes.setSelection(position);
            }
            position++;
        }

        ((LinearLayout) popupView.findViewById(R.id.ll_enviar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the placeholder, so a transaction must be chosen before the
                // confirmation dialog opens.
                if (spTransacoes.getSelectedItemPosition() > 0) {
                    final Transacao transacaoSelecionada = (Transacao) transacoesAdapter.getItem(spTransacoes.getSelectedItemPosition());

                    AlertDialog.Builder alerta = new AlertDialog.Builder(EncerramentoActivity.this.activity);
                    alerta.setTitle("Atenção");
                    // Asks whether to revalue all items with the transaction's valuation type.
                    // Only "Sim" changes anything.
                    alerta.setMessage("Valorizar os itens considerando o tipo de valorização definido na transação? (todos os itens serão recalculados)");
                    alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The code is stored on the selected service before any server call,
                            // so validaCamposEncerramento below already sees the transaction as
                            // filled.
                            EncerramentoActivity.this.reclamacoesPageAdapter.getServicoSelecionado().setCodTransacao(String.valueOf(transacaoSelecionada.getCodigo()));
                            // Outside demo mode the swap request is sent and the order reloads
                            // when it answers. In demo mode only a success message is shown.
                            if (!PreferenceHelper.isViewDemo(EncerramentoActivity.this.activity)) {
                                EncerramentoActivity.this.trocaTransacao(transacaoSelecionada);
                            } else {
                                new AlertDialog.Builder(EncerramentoActivity.this.activity)
                                        .setTitle("Atenção")
                                        .setMessage("Transação trocada com sucesso!")
                                        .setCancelable(true)
                                        .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }

                            EncerramentoActivity.this.popupTransacao.dismiss();
                            // Recomputes the emit-N.F. icon's opacity now that a transaction is
                            // set.
                            validaCamposEncerramento();
                        }
                    });
                    alerta.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Não" closes the popup and leaves the service's transaction
                            // unchanged.
                            EncerramentoActivity.this.popupTransacao.dismiss();
                        }
                    });
                    alerta.create().show();

                } else {
                    new AlertDialog.Builder(EncerramentoActivity.this.activity)
                            .setTitle("Atenção")
                            .setMessage("Selecione uma transação!")
                            .setCancelable(true)
                            .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Método responsável por construir e enviar a váriavel de chamada para trocar a transações de uma o.s.
     *
     * @param transacao transação a ser aplicada na o.s.
     */
    private void trocaTransacao(Transacao transacao) {
        // Sends the chosen transaction for the selected service's type. The TROCAR_TRANSACAO_OS
        // case reloads the order whether or not the server accepted the swap.
        TrocaTransacaoChamada trocaTransacaoChamada = new TrocaTransacaoChamada();
        ServicoOs servico = this.reclamacoesPageAdapter.getServicoSelecionado();
        // This request takes the branch from HYUNDAIMobile.FilialOnline, not getFilial() like the
        // other calls.
        trocaTransacaoChamada.setFilial(HYUNDAIMobile.FilialOnline);
        trocaTransacaoChamada.setTipoServico(servico.getTipoServico());
        trocaTransacaoChamada.setCodigoTransacao(transacao.getCodigo());
        trocaTransacaoChamada.setCodigoOS(this.ordemServico.getCodigoOs());
        trocaTransacaoChamada.setCodigoUsuario(this.respostaLogin.getUsuario().getCodigoUsuario());

        try {
            // No progress message, and the result is routed through the listener field to
            // onTaskFinished.
            this.trocaTransacaoTask = new PostTask(this.activity, this.listener, trocaTransacaoChamada.toJson().toString(),
                    Service.Operation.TROCAR_TRANSACAO_OS);
            this.trocaTransacaoTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(this.activity, e);
            ErrorHandler.handle(this.fragManager, e);
        }
    }

    /**
     * Single callback for every PostTask started here. When success is false this method does
     * nothing, and a successful call with a null body is reported as "no server response".
     */
    @Override
    public void onTaskFinished(String responseString, Object params,
                               Service.Operation operation, boolean success) {

        if (success) {

            // trata a resposta do servidor
            if (responseString != null) {

                // Each case parses its own response type. Breaking out early after a failed
                // status, as some cases do, leaves the chain stopped at that step.
                switch (operation) {
                    case CARREGAR_OS_ENCERRAR:

                        try {
                            JSONObject jsonResposta = new JSONObject(responseString);
                            // The parsed response replaces the previous one, so totals, REINF
                            // values and the franchise helpers all refer to the latest load.
                            this.carregarOsResposta = new CarregarOsResposta(jsonResposta);

                            if (this.carregarOsResposta.getResposta().isOk()) {
                                // An order already sent to the cash desk cannot be closed here.
                                // The dialog's Ok finishes the activity, and the list and header
                                // are not updated.
                                if (!this.carregarOsResposta.isEnviadoCaixa()) {
                                    // The list is cleared and refilled in place rather than
                                    // replaced, so a list handed in through definirListaServicoOs
                                    // stays the same object that now holds the new services. The
                                    // entries are the same ServicoOs objects as in the response.
                                    this.listaServicoOs.clear();

                                    for (ServicoOs s : this.carregarOsResposta.getOrdemServicoDetalhada().getListaServicoOs()) {
                                        this.listaServicoOs.add(s);
                                    }

                                    if (this.listaServicoOs.isEmpty() == false)
                                    {
                                        // With services present, the adapter is notified and the
                                        // tab strip is re-bound to the pager so its tabs reflect
                                        // the new pages.
                                        this.reclamacoesPageAdapter.notifyDataSetChanged();
                                        this.slidingTabLayoutEncerramento.setViewPager(this.viewPager);
                                    }
                                    else
                                    {
                                        // No services: the fragment's views are replaced with the
                                        // empty-reclamations message.
                                        exibirMensagemSemReclamacoes();
                                    }

                                    // The header is filled for every loaded order not yet sent to
                                    // the cash desk, whether or not it has services.
                                    this.setupViewValues();

                                } else {
                                    new AlertDialog.Builder(this.activity)
                                            .setTitle("Atenção")
                                            .setMessage("Ordem de serviço já enviada para o frente de caixa.")
                                            .setCancelable(true)
                                            .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    EncerramentoActivity.this.finish();
                                                }
                                            })
                                            .show();
                                }
                            } else {
                                // A response whose status is not OK is turned into a
                                // ServiceException so ErrorHandler shows the server's message.
                                Exception exception = new ServiceException(this.carregarOsResposta.getResposta());
                                ErrorHandler.handle(this.fragManager, exception);
                            }

                        } catch (Exception e) {
                            IOUtilities.logException(this.activity, e);
                            ErrorHandler.handle(this.fragManager, e);
                        }
                        break;
                    case BUSCAR_TRANSACOES:
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            BuscarTransacoesResposta buscarTransacoesResposta = new BuscarTransacoesResposta(jsonObject);
                            // On a failed status the error is shown and the break leaves the
                            // switch, so no popup opens.
                            if (!buscarTransacoesResposta.getResposta().isOk()) {
                                ErrorHandler.handle(this.fragManager, new ServiceException(buscarTransacoesResposta.getResposta()));
                                break;
                            }
                            this.transacoes = buscarTransacoesResposta.getTransacoes();
                            // The popup inserts its placeholder into this same list.
                            this.buildPopupTransacao();

                        } catch (JSONException e) {
                            IOUtilities.logException(this.activity, e);
                            ErrorHandler.handle(this.fragManager, e);
                        }
                        break;
                    case BUSCAR_FONTES_PAGADORAS:
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            BuscarFontesPagadorasResposta buscarFontesPagadorasResposta
                                    = new BuscarFontesPagadorasResposta(jsonObject);
                            // On a failed status the error is shown and the popup is not built,
                            // which ends the closing chain here.
                            if (!buscarFontesPagadorasResposta.getResposta().isOk()) {
                                ErrorHandler.handle(this.fragManager, new ServiceException(buscarFontesPagadorasResposta.getResposta()));
                                break;
                            }

                            this.fontesPagadoras = buscarFontesPagadorasResposta.getFontesPagadoras();
                            this.buildPopupFontePagadora();
                        } catch (JSONException e) {
                            IOUtilities.logException(this.activity, e);
                            ErrorHandler.handle(this.fragManager, e);
                        }
                        break;
                    case TROCAR_TRANSACAO_OS:
                        try {
                            // Only the nested "Resposta" object is parsed, since this case needs
                            // nothing but the status.
                            JSONObject jsonRespostaServico = new JSONObject(responseString).getJSONObject("Resposta");
                            RespostaServico respostaServico = new RespostaServico(jsonRespostaServico);

                            if (respostaServico.getResposta().isOk()) {
                                // Reloads the order on both outcomes so the screen shows the
                                // server's values after a swap attempt, even a failed one.
                                this.carregarOs();
                            } else {
                                Exception exception = new ServiceException(respostaServico.getResposta());
                                ErrorHandler.handle(this.fragManager, exception);
                                this.carregarOs();
                            }
                        } catch (JSONException e) {
                            IOUtilities.logException(this.activity, e);
                            ErrorHandler.handle(this.fragManager, e);
                        }
                        break;

                    // *** Início dos métodos ciente de REINF ***

                    case BUSCAR_CONDICAO_PAGTO_REINF:
                    {
                        try
                        {
                            // The nested "Resposta" gives the status, and the full JSON is parsed
                            // into the conditions response only when that status is OK.
                            JSONObject jsonRespostaServico = new JSONObject(responseString).getJSONObject("Resposta");
                            RespostaServico respostaServico = new RespostaServico(jsonRespostaServico);

                            if (respostaServico.getResposta().isOk())
                            {
                                this.condPagtoREINFResposta = new CondPagtoREINFResposta(new JSONObject(responseString));

                                // Continues the chain just as the non-REINF branch in
                                // onOptionsItemSelected would: payment-form action 1 when
                                // confirmation is on, otherwise straight to payment sources.
                                if (this.isConfirmarPagamento()) {
                                    this.enviarFormasPagamento(1);
                                } else {
                                    this.chamarFontesPagadorasTask();
                                }
                            }
                            else
                            {
                                // On a failed status condPagtoREINFResposta keeps its previous
                                // value and the chain stops.
                                Exception exception = new ServiceException(respostaServico.getResposta());
                                ErrorHandler.handle(this.fragManager, exception);
                            }
                        }
                        catch (JSONException e)
                        {
                            IOUtilities.logException(this.activity, e);
                            ErrorHandler.handle(this.fragManager, e);
                        }
                        break;
                    }
                    // *** Fim dos métodos ciente de REINF ***

                    case ENCERRAR_OS:
                        try {
                            // The response is processed only when AlertaResponseUtil.possuiAlerta
                            // returns false for it.
                            if (!AlertaResponseUtil.possuiAlerta(this, responseString, null)) {
                                JSONObject jsonRespostaServico = new JSONObject(responseString).getJSONObject("Resposta");
                                RespostaServico respostaServico = new RespostaServico(jsonRespostaServico);

                                if (respostaServico.getResposta().isOk()) {
                                    // The result intent carries the order back to the caller with
                                    // RESULT_OK, and it is set before the dialog so any later
                                    // finish() returns it.
                                    final Intent intent = new Intent();
                                    intent.putExtra("OrdemServico", this.ordemServico);
                                    intent.putExtra("OrdemServico", this.ordemServico);
                                    this.setResult(Activity.RESULT_OK, intent);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                                    builder.setMessage("Itens da O.S. encerrados com sucesso!")
                                            .setCancelable(false);

                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // With more than one service the same intent is
                                            // restarted to reload the order. For example, three
                                            // services give a reload and one service just
                                            // finishes. The count is the size of listaServicoOs at
                                            // the time Ok is pressed.
                                            if (EncerramentoActivity.this.listaServicoOs.size() > 1) {
                                                Intent intent = EncerramentoActivity.this.getIntent();
                                                EncerramentoActivity.this.finish();
                                                EncerramentoActivity.this.startActivity(intent);
                                            } else {
                                                EncerramentoActivity.this.finish();
                                            }
                                        }
                                    });
                                    builder.show();
                                } else {
                                    Exception f = new ServiceException(respostaServico.getResposta());
                                    ErrorHandler.handle(this.fragManager, f);
                                }
                            }
                        } catch (JSONException e) {
                            IOUtilities.logException(this.activity, e);
                            ErrorHandler.handle(this.fragManager, e);
                        }
                        break;
                    case FORMA_PAGAMENTO_ACAO:
                        try {
                            if (!AlertaResponseUtil.possuiAlerta(this, responseString, null)) {
                                // params is cast to String and parsed as the payment-form request,
                                // which is how this case learns which acao it answered.
                                FormaPagamentoAcaoChamada formaPagamentoAcaoChamada = new FormaPagamentoAcaoChamada(new JSONObject((String) params));
                                FormaPagamentoAcaoResposta formaPagamentoAcaoResposta = new FormaPagamentoAcaoResposta(new JSONObject(responseString));
                                if (formaPagamentoAcaoResposta.getResposta().isOk()) {
                                    // Action 2, sent on back, ends here. Any other action, such as
                                    // 1 from the closing chain, continues by fetching payment
                                    // sources.
                                    if (formaPagamentoAcaoChamada.getAcao() != 2) {
                                        this.chamarFontesPagadorasTask();
                                    }
                                } else {
                                    final Exception e = new ServiceException(formaPagamentoAcaoResposta.getResposta());
                                    ErrorHandler.handle(this.fragManager, e);
                                }
                            }
                        } catch (JSONException e) {
                            IOUtilities.logException(this.activity, e);
                            ErrorHandler.handle(this.fragManager, e);
                        }
                        break;
                    default:
                        break;
                }
            }
            // caso o servidor não retorne resposta
            else {
                // A successful call with no body is shown as an error and nothing else happens.
                Exception exception
                        = new Exception("Sem reposta do servidor.");
                ErrorHandler.handle(this.fragManager, exception);
            }
        }
    }

    /**
     * Mostra a informação de que não há reclamações
     */
    private void exibirMensagemSemReclamacoes() {
        // Clears the frame that holds the reclamations fragment's views and inflates the message
        // layout directly into it, attached to the frame.
        FrameLayout frame = (FrameLayout)findViewById(R.id.fl_valorizacao_reclamacoes_content);
        frame.removeAllViews();
        LayoutInflater.from(this).inflate(R.layout.valorizacao_os_sem_reclamacoes, frame, true);
    }

    /**
     * Método utilizado para inserir os valores no cabeçalho.
     */
    private void setupViewValues()
    {
        // Combines the intent's order (code, status, vehicle, year, client name) with the loaded
        // detailed order (date, phone, address). Both must be set before this runs.
        this.tvCodigOs.setText(this.ordemServico.getCodigoOs());
        // Status "A" shows as ABERTA, and any other value shows as ENCERRADA.
        this.tvStatusOs.setText(this.ordemServico.getStatus().equals("A") ? "ABERTA" : "ENCERRADA");
        this.tvVeiculo.setText(this.ordemServico.getVeiculo());
        this.tvDataOs.setText(this.carregarOsResposta.getOrdemServicoDetalhada().getDataEmissao());
        this.tvAnoFabModOs.setText(this.ordemServico.getAnoFabricacaoModelo());
        // The client line is the name, a space, then the phone from the loaded order.
        this.tvNomeCliente.setText(this.ordemServico.getNomeCliente() + " " + this.carregarOsResposta.getOrdemServicoDetalhada().getTelefoneCliente());
        this.tvEnderecoClienteOs.setText(this.carregarOsResposta.getOrdemServicoDetalhada().getEnderecoCliente());
    }

    /*
     * Métodos do ActionBar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Inflates the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.action_bar_encerramento_os_activity, menu);
        // Both items are kept for later: the notifications item for the NotificacaoController
        // calls and the emit-N.F. item for setStatusEmitirNf. The latter needs this method to have
        // run before validation.
        this.menuItem = menu.findItem(R.id.notificacoes_actbar);
        this.itemEmitirNf = menu.findItem(R.id.emitir_nf_actbar);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Refreshes the notifications item each time the menu is prepared. JSON errors are
            // logged and shown, and the menu is still displayed.
            NotificacaoController.carregarNotificacoes(this.ldmApp.getDatabaseManager(), menuItem);
        } catch (JSONException e) {
            IOUtilities.logException(this.activity, e);
            ErrorHandler.handle(this.fragManager, e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up - volta para a tela anterior
            case android.R.id.home:
                // Up behaves like back, so onBackPressed's payment-form action 2 is sent here too
                // when confirmation is on.
                this.onBackPressed();
                break;

            case R.id.sair_actbar:
                ActionBarManager.exit(this.ldmApp.getLoginClass(), this.encerramentoOsActivity);
                break;

            case R.id.ajuda_actbar:
                ActionBarManager.help(this.fragManager, "Ajuda do Encerramento de O.S.");

                break;

            case R.id.configuracoes_actbar:
                ActionBarManager.config(this.ldmApp.getConfigClass(), this.encerramentoOsActivity, false);
                // Records this class's name as the caller of the configuration screen.
                ConfiguracaoActivity.setChamador(getClass().getName());
                break;

            case R.id.notificacoes_actbar:
                try {
                    // Marks the stored notifications as read and updates the menu item.
                    NotificacaoController.marcarNotificacoesComoLidas(this.ldmApp.getDatabaseManager(), menuItem);
                } catch (JSONException e) {
                    IOUtilities.logException(this.activity, e);
                    ErrorHandler.handle(this.fragManager, e);
                }
                break;

            case R.id.emitir_nf_actbar: {
                // Each check below adds one line to msg for a missing field, and flag opens the
                // dialog. Example: no N.F. client and no transaction give two lines and stop the
                // closing.
                boolean flag = false;
                String msg = "";

                if (this.reclamacoesPageAdapter.getServicoSelecionado().getClienteNf() == null) {
                    flag = true;
                    msg += "\n- Selecione um cliente para emissão de N.F.";
                }

                if (this.reclamacoesPageAdapter.getServicoSelecionado().getClienteFaturamento() == null) {
                    flag = true;
                    msg += "\n- Selecione um cliente para faturamento.";
                }

                // A null list and an empty list both count as no payment form.
                if (this.reclamacoesPageAdapter.getServicoSelecionado().getFormasPagamento() == null ||
                        this.reclamacoesPageAdapter.getServicoSelecionado().getFormasPagamento() != null && this.reclamacoesPageAdapter.getServicoSelecionado().getFormasPagamento().size() == 0) {
                    flag = true;
                    msg += "\n- Selecione uma forma de pagamento.";
                }

                if (this.reclamacoesPageAdapter.getServicoSelecionado().getCodTransacao() == null) {
                    flag = true;
                    msg += "\n- Selecione uma transação.";
                }

                if (flag) {
                    new AlertDialog.Builder(this.activity)
                            .setTitle("Atenção")
                            .setMessage(msg)
                            .setCancelable(true)
                            .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // *** Início dos métodos ciente de REINF ***

                    if (this.carregarOsResposta.getOrdemServicoDetalhada().getValorTotalIR() > 0 ||
                            this.carregarOsResposta.getOrdemServicoDetalhada().getValorTotalPCC() > 0)
                    {
                        // With IR or PCC totals above zero, the REINF conditions are fetched first
                        // and the chain continues in onTaskFinished. Otherwise the same next step
                        // is taken here directly.
                        this.buscaCondPagtoREINF();
                    }
                    else {
                        // With confirmation on, payment-form action 1 is sent and its response
                        // starts the payment-source fetch. With it off, payment sources are
                        // fetched directly.
                        if (this.isConfirmarPagamento()) {
                            this.enviarFormasPagamento(1);

                        } else {
                            this.chamarFontesPagadorasTask();
                        }
                    }
                    // *** Fim dos métodos ciente de REINF ***
                }
                break;
            }

            default:
                // Unhandled items go to the default handling and its result is returned. Handled
                // items fall through to return true.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Método responsável por chamar a tarefa de buscar as transações.
     */

    public void chamarTransacoesTask() {
        // Public so other code can open the transaction popup. The request carries only the
        // branch, and the BUSCAR_TRANSACOES response builds the popup.
        BuscarTransacoesChamada chamada = new BuscarTransacoesChamada();
        chamada.setFilial(HYUNDAIMobile.getFilial());

        try {
            this.buscarTransacoesTask = new PostTask(
                    this.activity,
                    this,
                    chamada.toJson().toString(),
                    Service.Operation.BUSCAR_TRANSACOES,
                    CARREGANDO_TRANSACOES_MSG);
            this.buscarTransacoesTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(this.activity, e);
            ErrorHandler.handle(this.fragManager, e);
        }
    }

    /**
     * Método responsávvel por chamar a tarefa de buscar as fontes pagadoras das reclamações.
     */
    private void chamarFontesPagadorasTask() {
        // The request carries only the branch. The BUSCAR_FONTES_PAGADORAS response opens the
        // payment-source popup, which is the last screen before closing.
        BuscarFontesPagadorasChamada chamada = new BuscarFontesPagadorasChamada();
        chamada.setFilial(HYUNDAIMobile.getFilial());

        try {
            this.buscarFontesPagadorasTask = new PostTask(this.activity, this, chamada.toJson().toString(), Service.Operation.BUSCAR_FONTES_PAGADORAS, CARREGANDO_FONTES_PAGADORAS_MSG);
            this.buscarFontesPagadorasTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(this.activity, e);
            ErrorHandler.handle(this.fragManager, e);
        }
    }

    /**
     * Stores the adapter whose selected service every closing step reads. Until this runs, those
     * steps have no adapter to read.
     */
    @Override
    public void definirReclamacoesPageAdapter(EncerramentoReclamacoesPageAdapter encerramentoReclamacoesPageAdapter) {
        this.reclamacoesPageAdapter = encerramentoReclamacoesPageAdapter;
    }

    @Override
    public void definirViewPager(ViewPager viewPager) {

        this.viewPager = viewPager;
    }

    /**
     * Stored so the load response can re-bind the tabs to the pager after the service list
     * changes.
     */
    @Override
    public void definirSlidingTabLayoutEncerramento(SlidingTabLayoutEncerramento slidingTabLayoutEncerramento) {
        this.slidingTabLayoutEncerramento = slidingTabLayoutEncerramento;
    }

    /**
     * Replaces the field with the given list. The load response then refills that same list in
     * place.
     */
    @Override
    public void definirListaServicoOs(List<ServicoOs> listaServicoOs) {
        this.listaServicoOs = listaServicoOs;
    }

    @Override
    public OrdemServico getOrdemServico() {
        return this.ordemServico;
    }

    @Override
    public int getTabSelected() {
        // Always reports the first tab.
        return 0;
    }

    /**
     * These totals read the last loaded response, so they are valid only after a successful order
     * load.
     */
    public Double getSubtotalOs() {
        return this.carregarOsResposta.getOrdemServicoDetalhada().getValSubtotalOs();
    }

    public Double getTotalDescontosOs() {
        return this.carregarOsResposta.getOrdemServicoDetalhada().getValTotalDescontosOs();
    }

    public Double getTotalOs() {
        return this.carregarOsResposta.getOrdemServicoDetalhada().getValTotalOs();
    }

    /**
     * Abata o valor da franquia do total.
     */
    public void abaterFranquiaTotalOs(int position) {
        // Subtracts the service's franchise value from its total, in the response's service list.
        // Example: total 1000 and franchise 200 give 800. Each call subtracts again, and
        // removerFranquiaTotalOs adds it back.
        ServicoOs servico = this.carregarOsResposta.getOrdemServicoDetalhada().getListaServicoOs().get(position);
        servico.setValTotal(servico.getValTotal() - servico.getValFranquia());
    }

    public boolean isConfirmarPagamento() {
        return this.confirmarPagamento;
    }

    public void setConfirmarPagamento(boolean confirmarPagamento) {
        this.confirmarPagamento = confirmarPagamento;
    }

    /**
     * Remova o valor da franquia do total.
     */
    public void removerFranquiaTotalOs(int position) {
        // Adds the franchise value back to the service total, undoing abaterFranquiaTotalOs.
        // Example: 800 with franchise 200 returns to 1000.
        ServicoOs servico = this.carregarOsResposta.getOrdemServicoDetalhada().getListaServicoOs().get(position);
        servico.setValTotal(servico.getValTotal() + servico.getValFranquia());
    }

    /**
     * Mostra um plano de fundo escuro
     */
    public void showBackgroundDark() {
        // Used by both popups when they open, and hideBackgroundDark runs from their dismiss
        // listeners.
        this.vBackgroundDark.setVisibility(View.VISIBLE);
    }

    /**
     * Esconde o plano de fundo escuro
     */
    public void hideBackgroundDark() {
        this.vBackgroundDark.setVisibility(View.GONE);
    }

    /**
     * Valida se os campos obrigatórios para realizar o encerramento estão preenchidos.
     */
    public void validaCamposEncerramento() {
        // True only when the selected service has an N.F. client, a billing client, a non-empty
        // payment-form list and a transaction code. These are the same four conditions the
        // emit-N.F. action checks before closing.
        boolean enable = (this.reclamacoesPageAdapter.getServicoSelecionado().getClienteNf() != null &&
                this.reclamacoesPageAdapter.getServicoSelecionado().getClienteFaturamento() != null &&
                this.reclamacoesPageAdapter.getServicoSelecionado().getFormasPagamento() != null &&
                (this.reclamacoesPageAdapter.getServicoSelecionado().getFormasPagamento() != null && this.reclamacoesPageAdapter.getServicoSelecionado().getFormasPagamento().size() != 0) &&
                this.reclamacoesPageAdapter.getServicoSelecionado().getCodTransacao() != null);

        // Only the icon's look changes. The action stays clickable and repeats its own checks when
        // pressed.
        this.setStatusEmitirNf(enable);
    }

    /**
     * Método responsável por habilitar ou desabilitar o ícone de emissão de nota fiscal.
     *
     * @param enable indica se todos os campos obrigatórios da o.s. estão preenchidos.
     */

    private void setStatusEmitirNf(boolean enable) {
        // Alpha 255 is fully opaque for "ready" and 128 is about half transparent for "fields
        // missing". itemEmitirNf must already be set by onCreateOptionsMenu.
        Drawable icon = this.itemEmitirNf.getIcon();
        if (enable) {
            icon.setAlpha(255);
        } else {
            icon.setAlpha(128);
        }
    }

    /*
     * Métodos de ciclo de vida da Activity.
     */
    @Override
    public void onStart() {

        super.onStart();
        // active is true between onStart and onStop.
        this.setActive(true);
    }

    @Override
    public void onStop() {

        super.onStop();
        this.setActive(false);
    }

    /**
     * Método que verifica se a activity está ativa.
     */
    public boolean isActive() {
        return this.active;
    }

    /**
     * Define se a activity está ativa.
     */
    public void setActive(boolean active) {

        this.active = active;
    }

	/*
     * Métodos para mostrar notificações
	 */

    @Override
    public void atualizarNotificacao(String msg) {
        try {
            // Adds the message to the stored notifications and the menu item. JSON errors are only
            // printed, with no dialog.
            NotificacaoController.adicionarNotificacao(this.ldmApp.getDatabaseManager(), this.menuItem, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // With confirmation on, action 2 is sent before leaving. Its response, if handled, does
        // not continue to payment sources. super.onBackPressed runs right away without waiting for
        // that reply.
        if (this.isConfirmarPagamento()) {
            this.enviarFormasPagamento(2);
        }
        super.onBackPressed();
    }


}
