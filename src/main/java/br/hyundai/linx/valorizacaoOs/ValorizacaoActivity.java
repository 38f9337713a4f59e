/*
 * Loads one service order (O.S.), shows its header, one tab per complaint and the discount, tax
 * and item totals per responsible party and overall, and can generate the vehicle entry invoice.
 * onCreate sets up the views, the complaints fragment and three REST repositories, then calls
 * carregarOs if the Intent has an order object or an order number. onTaskFinished parses the
 * server answer, refills the complaint list it shares with the fragment, runs calcularTotais and
 * then setupViewValues. When the parameters service answers true, a menu action builds the invoice
 * parameters and calls geraNotaEntradaVeiculo, which calls itself again after each prompt for
 * missing data. All Rx requests go into one CompositeDisposable, which onDestroy clears.
 */
package br.hyundai.linx.valorizacaoOs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.hyundai.linx.encerramentoOs.ReclamacoesPageAdapter;
import br.hyundai.linx.encerramentoOs.ValorizacaoReclamacoesFragment;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.oficina.checkin.GeraNotaEntradaVeiculoParametros;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.repository.faturamento.FaturamentoRepository;
import br.linx.dmscore.repository.oficina.OficinaParametrosRepository;
import br.linx.dmscore.repositoryImp.CheckinRepositoryImpl;
import br.linx.dmscore.repositoryImp.faturamento.FaturamentoRepositoryImpl;
import br.linx.dmscore.repositoryImp.oficina.OficinaParametrosRepositoryImpl;
import br.linx.dmscore.service.CheckinService;
import br.linx.dmscore.service.faturamento.FaturamentoService;
import br.linx.dmscore.service.oficina.OficinaParametrosService;
import br.linx.dmscore.util.DMSDialogHelper;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.IOUtilities;
import br.linx.dmscore.util.exceptions.Linx412Exception;
import br.linx.dmscore.util.exceptions.LinxDialogConfirmationException;
import br.linx.dmscore.views.oficina.ValorVeiculoPopup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import linx.lib.model.valorizacaoOs.CarregarOsChamada;
import linx.lib.model.valorizacaoOs.CarregarOsResposta;
import linx.lib.model.valorizacaoOs.ItemOrdemServico;
import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.model.valorizacaoOs.Reclamacao;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;
import linx.lib.util.view.SlidingTabLayoutValorizacao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPostTaskListener to receive the CARREGAR_OS answer, and ReclamacoesListener so the
 * complaints fragment can hand over its adapter, list, ViewPager and tab layout.
 */
public class ValorizacaoActivity extends FragmentActivity implements OnPostTaskListener,
        ValorizacaoReclamacoesFragment.ReclamacoesListener {
    
    /**
     * Intent key for a parcelable OrdemServico. When it is present, the header is filled from that
     * object and the invoice menu action can be set up.
     */
    public static final String EXTRA_ORDEM_SERVICO = "OrdemServico";
    /**
     * Intent key for a bare order number. It is read only when EXTRA_ORDEM_SERVICO is absent, and
     * that switches the screen to discount-approval mode, which hides the header.
     */
    public static final String EXTRA_NRO_ORDEM_SERVICO = "NroOrdemServico";

    private static final String CARREGANDO_OS_MSG = "Carregando O.S....";
    private static final String MSG_GERA_NOTA_ENTRADA = "Gerando a nota de entrada...";

    /**
     * Kept so carregarOs can read the extras after onCreate has checked them.
     */
    private Intent intent;

    private HyundaiMobileApp ldmApp;
    private FragmentManager fragManager;

    private LinearLayout llValorizacaoCabecalho;
    private TextView tvCodigOs;
    private TextView tvDataOs;
    private TextView tvStatusOs;
    private TextView tvVeiculo;
    private TextView tvAnoFabModOs;
    private TextView tvNomeCliente;
    private TextView tvEnderecoClienteOs;

    private LinearLayout llValorizacaoTotaisResponsaveis;
    private TextView tvTotalValorDescontoFranquia;
    private TextView tvTotalValorDescontoIcms;
    private TextView tvTotalValorDescontoTotal;
    private TextView tvTotalValorImpostoFranquia;
    private TextView tvTotalValorImpostoIcms;
    private TextView tvTotalValorImpostoTotal;
    private TextView tvTotalItemFranquia;
    private TextView tvTotalItemIcms;
    private TextView tvTotalItemTotal;

    private MenuItem menuItem;
    private String nroOrdemServico;

    private CarregarOsChamada carregarOsChamada;
    /**
     * Kept after onTaskFinished because calcularTotais and setupViewValues both read the franquia
     * and ICMS retido values from it.
     */
    private CarregarOsResposta carregarOsResposta;
    private PostTask carregarOsTask;
    /**
     * Same object as this. The anonymous listeners need it because this inside them refers to the
     * listener.
     */
    private Activity valorizacaoOsActivity;

    /**
     * True when only an order number arrived (no order object). setupViewValues then hides the
     * header, because no OrdemServico exists to fill it.
     */
    private boolean isAprovacaoDesconto;
    
    private ReclamacoesPageAdapter reclamacoesPageAdapter;
    /**
     * The fragment can replace this list through definirListaReclamacoes. onTaskFinished clears
     * and refills it in place, so whoever handed the list in sees the new items before
     * notifyDataSetChanged runs.
     */
    private List<Reclamacao> reclamacoes;
    private ViewPager viewPager;

    private SlidingTabLayoutValorizacao slidingTabLayoutValorizacao;

    // Totais ORDEM SERVICO.
    private Map<String, BigDecimal> totaisResponsaveisReclamacoes;
    /**
     * Running sum for a single complaint. calcularTotais resets it to zero for each complaint, and
     * consolidaTotaisItem adds to it.
     */
    private BigDecimal totalItemReclamacao;
    /**
     * The overall totals start at zero and are only ever added to, first by consolidaTotaisItem
     * and then by the franquia and ICMS retido values.
     */
    private BigDecimal totalGeralValorDesconto = BigDecimal.ZERO;
    private BigDecimal totalGeralValorImposto = BigDecimal.ZERO;
    private BigDecimal totalGeralTotalItem = BigDecimal.ZERO;

    /**
     * Always this. It is passed to PostTask so the answer comes back to onTaskFinished.
     */
    private OnPostTaskListener listener;
    /**
     * Null in discount-approval mode. The header and the invoice setup read it only when it is
     * set.
     */
    OrdemServico ordemServico;

    private CheckinRepository checkinRepository;
    private FaturamentoRepository faturamentoRepository;
    private OficinaParametrosRepository oficinaParametrosRepository;

    /**
     * Holds every Rx subscription made here, so one clear() in onDestroy disposes them all.
     */
    CompositeDisposable compositeDisposable;
    private ValorVeiculoPopup valorVeiculoPopup;
    private MenuItem btNFEntrada;
    /**
     * Created on each click of the invoice action. The vehicle value and free-description prompts
     * fill in fields, and every retry of geraNotaEntradaVeiculo sends this same object.
     */
    GeraNotaEntradaVeiculoParametros geraNotaEntradaVeiculoParametros;
    private boolean isImprimeNotaEntradaVeiculo = false;
    /**
     * Filled by carregaTipoTransacao. solicitaNotaFiscal shows it in the transaction-type spinner.
     */
    private ArrayList<String> listaTipoTransacao = new ArrayList<>();
    private Button btnGeraNFEntrada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        valorizacaoOsActivity = this;
        ldmApp = (HyundaiMobileApp) this.getApplication();
        fragManager = this.getFragmentManager();
        listener = this;
        reclamacoes = new ArrayList<Reclamacao>();
        totaisResponsaveisReclamacoes = new HashMap<String, BigDecimal>();

        // setupViewsCabecalho calls setContentView, so it must run before setupViewsTotais and
        // setupReclamacoesFragment, which look up views and containers in that layout.
        setupViewsCabecalho();
        setupViewsTotais();
        setupActionBar();
        setupReclamacoesFragment();

        // Each repository gets its own service, built from the base URL kept in preferences and
        // the same path.
        checkinRepository = new CheckinRepositoryImpl(
                new ApiLinxDMS(
                        PreferenceHelper.getBaseUrl(getApplicationContext()),
                        "/LinxDms/",
                        true).createService(CheckinService.class));

        faturamentoRepository = new FaturamentoRepositoryImpl(
                new ApiLinxDMS(
                        PreferenceHelper.getBaseUrl(getApplicationContext()),
                        "/LinxDms/",
                        true).createService(FaturamentoService.class));

        // Created before the first subscription. The first one is made from onCreateOptionsMenu,
        // after onCreate.
        compositeDisposable = new CompositeDisposable();

        oficinaParametrosRepository = new OficinaParametrosRepositoryImpl(
                new ApiLinxDMS(
                        PreferenceHelper.getBaseUrl(getApplicationContext()),
                        "/LinxDms/",
                        true).createService(OficinaParametrosService.class));


        intent = getIntent();
        // If neither extra is present, nothing is loaded and the screen keeps the empty layout
        // with zero totals.
        if (intent.hasExtra(EXTRA_ORDEM_SERVICO) || intent.hasExtra(EXTRA_NRO_ORDEM_SERVICO)) {
            carregarOs();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposes pending requests so their callbacks cannot update views or show dialogs after
        // the activity is gone.
        compositeDisposable.clear();
        super.onDestroy();
    }

    private void setupViewsCabecalho() {

        setContentView(R.layout.valorizacao_os_activity);

        llValorizacaoCabecalho = (LinearLayout) findViewById(R.id.ll_valorizacao_os_cabecalho);
        tvCodigOs = (TextView) findViewById(R.id.tvCodigoOs);
        tvDataOs = (TextView) findViewById(R.id.tvDataOs);
        tvStatusOs = (TextView) findViewById(R.id.tvStatusOs);
        tvVeiculo = (TextView) findViewById(R.id.tvVeiculoOs);
        tvAnoFabModOs = (TextView) findViewById(R.id.tvAnoFabModOs);
        tvNomeCliente = (TextView) findViewById(R.id.tvClienteOs);
        tvEnderecoClienteOs = (TextView) findViewById(R.id.tvEnderecoClienteOs);
    }

    private void setupViewsTotais() {

        // Each totals column has three cells: franquia, ICMS retido, and the overall total
        // computed in calcularTotais.
        tvTotalValorDescontoFranquia = (TextView) findViewById(R.id.tvValorDescontoFranquia);
        tvTotalValorDescontoIcms = (TextView) findViewById(R.id.tvValorDescontoIcms);
        tvTotalValorDescontoTotal = (TextView) findViewById(R.id.tvValorDescontoTotal);

        tvTotalValorImpostoFranquia = (TextView) findViewById(R.id.tvValorImpostoFranquia);
        tvTotalValorImpostoIcms = (TextView) findViewById(R.id.tvValorImpostoIcms);
        tvTotalValorImpostoTotal = (TextView) findViewById(R.id.tvValorImpostoTotal);

        tvTotalItemFranquia = (TextView) findViewById(R.id.tvTotalItemFranquia);
        tvTotalItemIcms = (TextView) findViewById(R.id.tvTotalItemIcms);
        tvTotalItemTotal = (TextView) findViewById(R.id.tvTotalItemTotal);

        // Container that adicionarTotalResponsavel fills with one inflated row per responsible
        // party.
        llValorizacaoTotaisResponsaveis = (LinearLayout) findViewById(R.id.ll_valorizacao_totais_responsaveis);
    }

    /**
     * Shows the "NF entrada" menu action only when the parameters service answers true for this
     * branch and client. It reads ordemServico and sets btNFEntrada, so it runs from
     * onCreateOptionsMenu, after carregarOs has taken the O.S. from the Intent.
     */
    private void setupGeraNFEntrada() {

        // The progress dialog is closed only in the error and completion callbacks below.
        DialogHelper.showProgressDialog(getFragmentManager(), "Aguarde...");

        // The client code is parsed as an int, so a non-numeric value throws NumberFormatException
        // before the request starts.
        compositeDisposable.add(oficinaParametrosRepository.imprimeNFEntradaVeiculo(
                HYUNDAIMobile.getFilial().getEmpresa(),
                HYUNDAIMobile.getFilial().getRevenda(),
                Integer.parseInt(ordemServico.getCliente()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(booleanObj -> {
                        // Hidden first, so the action stays visible only when the service answers
                        // true.
                        btNFEntrada.setVisible(false);
                        if(booleanObj) {
                            // Fetches the transaction types now, so the spinner in
                            // solicitaNotaFiscal has options if the server later asks for
                            // free-description invoice data.
                            carregaTipoTransacao();
                            btNFEntrada.setVisible(true);

                            btNFEntrada.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // A fresh parameter object on each click, using the current
                                    // branch and the order code. The remaining fields start as
                                    // 0.0, true and nulls, and the later prompts may overwrite
                                    // them.
                                    geraNotaEntradaVeiculoParametros = new GeraNotaEntradaVeiculoParametros(HYUNDAIMobile.getFilial().getEmpresa(),
                                            HYUNDAIMobile.getFilial().getRevenda(), Integer.parseInt(ordemServico.getCodigoOs()),
                                            0.0, null, true, null, null, null, null);

                                    geraNotaEntradaVeiculo();
                                    return true;
                                }
                            });
                        }
                    }, e -> {
                        DialogHelper.dismissProgressDialog(getFragmentManager());
                        ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(e));
                    },() -> {
                    DialogHelper.dismissProgressDialog(getFragmentManager());
                }));
    }

    private void setupActionBar() {

        ActionBar actionBar = getActionBar();

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The unicode escapes produce the accented title text.
        actionBar.setTitle("Visualiza\u00e7\u00e3o de O.S.");
        // Adds a subtitle when the app is in demo mode.
        if (PreferenceHelper.isViewDemo(this.getApplicationContext()))
            actionBar.setSubtitle("DEMO");
    }

    private void setupReclamacoesFragment() {
        // The fragment placed here calls the definir* methods below, which give this activity the
        // pieces it refreshes in onTaskFinished.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.fl_valorizacao_reclamacoes_content, new ValorizacaoReclamacoesFragment());
        trans.commit();
    }

    private void carregarOs() {
        // Carrega a O.S. solicitada.

        ordemServico = intent.getParcelableExtra(EXTRA_ORDEM_SERVICO);

        // No parcelable order means only a number was sent. The number is taken from the string
        // extra and approval mode is turned on.
        if (ordemServico == null) {
            nroOrdemServico = intent.getStringExtra(EXTRA_NRO_ORDEM_SERVICO);
            isAprovacaoDesconto = true;
        } else {
            // With an order object, its own code is requested and the header will be filled.
            nroOrdemServico = ordemServico.getCodigoOs();
            isAprovacaoDesconto = false;
        }

        carregarOsChamada = new CarregarOsChamada();
        carregarOsChamada.setCodigoOs(nroOrdemServico);
        // The request carries the order code and the current branch.
        carregarOsChamada.setFilial(HYUNDAIMobile.getFilial());

        try {
            // PostTask sends the JSON for CARREGAR_OS and shows CARREGANDO_OS_MSG. The answer
            // arrives in onTaskFinished through listener.
            carregarOsTask = new PostTask(valorizacaoOsActivity, listener,
                    carregarOsChamada.toJson().toString(), Service.Operation.CARREGAR_OS,
                    CARREGANDO_OS_MSG);
        } catch (JSONException e) {
            IOUtilities.logException(this, e);
            ErrorHandler.handle(fragManager, e);
        }

        carregarOsTask.execute();
    }

    @Override
    public void onTaskFinished(String response, Object result, Service.Operation operation, boolean isLinxAvailable) {

        // Only answers to CARREGAR_OS are handled, and only when isLinxAvailable is true. Anything
        // else is ignored without a message.
        if (operation == Service.Operation.CARREGAR_OS && isLinxAvailable) {
            if (response != null) {
                try {

                    JSONObject resp = new JSONObject(response);
                    // Parses the whole answer. Any exception thrown while reading it or computing
                    // totals is caught below and shown through ErrorHandler.
                    carregarOsResposta = new CarregarOsResposta(resp);

                    if (carregarOsResposta.getResposta().isOk()) {

                        // Cleared first, so a second answer replaces the complaints instead of
                        // adding to them.
                        reclamacoes.clear();

                        for (Reclamacao reclamacao : carregarOsResposta.getOrdemServicoDetalhada()
                                .getReclamacoes()) {
                            reclamacoes.add(reclamacao);
                        }

                        // When there are complaints, the adapter and tab layout are refreshed.
                        // This needs definirReclamacoesPageAdapter and
                        // definirSlidingTabLayoutValorizacao to have run already.
                        if (!reclamacoes.isEmpty()) {
                            reclamacoesPageAdapter.notifyDataSetChanged();
                            slidingTabLayoutValorizacao.setViewPager(viewPager);
                        } else
                            exibirMensagemSemReclamacoes();

                        // Runs with or without complaints, so the overall totals shown by
                        // setupViewValues always include the franquia and ICMS retido amounts.
                        calcularTotais();
                        // Runs after calcularTotais because it displays the overall totals that
                        // calcularTotais adds up.
                        setupViewValues();
                    } else ErrorHandler.handle(fragManager, new ServiceException(carregarOsResposta.getResposta()));
                } catch (Exception e) {
                    IOUtilities.logException(this, e);
                    ErrorHandler.handle(fragManager, e);
                }
            } else ErrorHandler.handle(fragManager, new Exception("Sem reposta do servidor."));
        }
    }

    /**
     * Inflates one row showing a responsible party's name and their summed amount.
     */
    private View carregarTotalResponsavel(String nomeResponsavel, BigDecimal valorResponsavel) {
        // Carrega total para apresentar em um responsavel.

        LinearLayout linearLayoutTotaisResponsaveis = (LinearLayout) getLayoutInflater().inflate(R.layout.valorizacao_os_total_responsavel_item, null);

        TextView tvNomeResponsavel = (TextView) linearLayoutTotaisResponsaveis
                .findViewById(R.id.tv_valorizacao_nome_responsavel);
        TextView tvValorResponsavel = (TextView) linearLayoutTotaisResponsaveis
                .findViewById(R.id.tv_valorizacao_valor_responsavel);

        tvNomeResponsavel.setText(nomeResponsavel);
        // BigDecimal.toString gives a dot decimal, for example 150.00, which is passed to
        // formatCurrency.
        tvValorResponsavel.setText(TextFormatter.formatCurrency(valorResponsavel.toString()));

        return linearLayoutTotaisResponsaveis;
    }

    private void adicionarTotalResponsavel(Map<String, BigDecimal> totaisResponsaveis) {

        // HashMap iteration order is not defined, so the order of the rows can differ from the
        // order of the complaints.
        for (Map.Entry<String, BigDecimal> entry : totaisResponsaveis.entrySet()) {
            String nomeResponsavel = entry.getKey();
            BigDecimal valorResponsavel = entry.getValue();
            llValorizacaoTotaisResponsaveis.addView(carregarTotalResponsavel(nomeResponsavel,
                    valorResponsavel));
        }
    }

    private void calcularTotais() {
        // Calcula os totais para exibi-los.
        for (Reclamacao reclamacao : reclamacoes) {
            // Reset for each complaint, so each complaint's total covers only its own parts and
            // services.
            totalItemReclamacao = BigDecimal.ZERO;

            // Parts and services are added the same way. consolidaTotaisItem updates both the
            // per-complaint sum and the overall totals.
            for (ItemOrdemServico peca : reclamacao.getPecas()) {
               consolidaTotaisItem(peca);
            }

            for (ItemOrdemServico servico : reclamacao.getServicos()) {
                consolidaTotaisItem(servico);
            }

            // Atualiza os totais para os responsaveis.
            if (totaisResponsaveisReclamacoes.get(reclamacao.getResponsavelServico()) == null) {

                // First complaint for this responsible party. For example, complaints for the same
                // party totaling 100.00 and then 50.00 store 100.00 here and then 150.00 in the
                // branch below.
                totaisResponsaveisReclamacoes.put(reclamacao.getResponsavelServico(), totalItemReclamacao);
            } else {

                BigDecimal valorResponsavel;
                // Adds this complaint's total to the amount already stored for the same party.
                valorResponsavel = BigDecimal.ZERO.add(totaisResponsaveisReclamacoes.get(reclamacao.getResponsavelServico()).add(totalItemReclamacao));
                totaisResponsaveisReclamacoes.put(reclamacao.getResponsavelServico(), valorResponsavel);
            }

        }

        // The rows are added only after every complaint is summed, so each party gets one row with
        // its full amount.
        adicionarTotalResponsavel(totaisResponsaveisReclamacoes);

        // Consolida Total Geral Franquia.
        totalGeralValorDesconto = totalGeralValorDesconto.add(new BigDecimal(carregarOsResposta
                .getOrdemServicoDetalhada().getFranquia().getValorDesconto().replaceAll(",", ".")));
        // The franquia strings use a comma decimal. replaceAll turns "12,50" into "12.50", the
        // form BigDecimal parses.
        totalGeralValorImposto = totalGeralValorImposto.add(new BigDecimal(carregarOsResposta
                .getOrdemServicoDetalhada().getFranquia().getValorImposto().replaceAll(",", ".")));
        totalGeralTotalItem = totalGeralTotalItem.add(new BigDecimal(carregarOsResposta
                .getOrdemServicoDetalhada().getFranquia().getTotalItem().replaceAll(",", ".")));

        // Consolida Total Geral IcmsRetido.

        totalGeralValorDesconto = totalGeralValorDesconto.add(new BigDecimal(carregarOsResposta
                .getOrdemServicoDetalhada().getIcmsRetido().getValorDesconto().replaceAll(",", ".")));
        // The ICMS retido values are added the same way. The overall totals are item sums plus
        // franquia plus ICMS retido.
        totalGeralValorImposto = totalGeralValorImposto.add(new BigDecimal(carregarOsResposta
                .getOrdemServicoDetalhada().getIcmsRetido().getValorImposto().replaceAll(",", ".")));
        totalGeralTotalItem = totalGeralTotalItem.add(new BigDecimal(carregarOsResposta
                .getOrdemServicoDetalhada().getIcmsRetido().getTotalItem().replaceAll(",", ".")));
    }

    private void consolidaTotaisItem(ItemOrdemServico item) {
        // The item total is counted twice: here for the complaint's responsible party, and below
        // in the overall item total. For example, items of 10 and 20 add 30 to both.
        totalItemReclamacao = totalItemReclamacao.add(new BigDecimal(TextFormatter.fromRealStringToDoubleString(item.getTotalItem())));

        // Consolida Totais Gerais.
        totalGeralValorDesconto = totalGeralValorDesconto.add(new BigDecimal(
                TextFormatter.fromRealStringToDoubleString(item.getValorDesconto())));
        totalGeralValorImposto = totalGeralValorImposto.add(new BigDecimal(
                TextFormatter.fromRealStringToDoubleString(item.getValorImposto())));
        totalGeralTotalItem = totalGeralTotalItem.add(new BigDecimal(
                TextFormatter.fromRealStringToDoubleString(item.getTotalItem())));
    }

    private void exibirMensagemSemReclamacoes() {
        // Removes the fragment's views from the container and inflates a no-complaints message in
        // their place.
        FrameLayout flReclamacoesContainer = (FrameLayout) findViewById(R.id.fl_valorizacao_reclamacoes_content);
        flReclamacoesContainer.removeAllViews();
        LayoutInflater.from(this).inflate(R.layout.valorizacao_os_sem_reclamacoes,
                flReclamacoesContainer, true);
    }

    private void setupViewValues() {
        // Carrega os valores dos textos.

        if (!isAprovacaoDesconto) {
            // Header fields come partly from the Intent's order object and partly from the
            // detailed answer (date, phone, address).
            tvCodigOs.setText(ordemServico.getCodigoOs());
            // "A" shows ABERTA in one color, and any other status shows ENCERRADA in another.
            tvStatusOs.setText(ordemServico.getStatus().equals("A") ? "ABERTA" : "ENCERRADA");
            if (ordemServico.getStatus().equals("A"))
                tvStatusOs.setTextColor(Color.parseColor("#CC0000"));
            else
                tvStatusOs.setTextColor(Color.parseColor("#333333"));

            tvVeiculo.setText(ordemServico.getVeiculo());
            tvDataOs.setText(carregarOsResposta.getOrdemServicoDetalhada().getDataEmissao());
            tvAnoFabModOs.setText(ordemServico.getAnoFabricacaoModelo());
            tvNomeCliente.setText(ordemServico.getNomeCliente() + " "
                    + carregarOsResposta.getOrdemServicoDetalhada().getTelefoneCliente());
            tvEnderecoClienteOs.setText(carregarOsResposta.getOrdemServicoDetalhada()
                    .getEnderecoCliente());
        } else
            llValorizacaoCabecalho.setVisibility(View.GONE);

        // total franquia.
        tvTotalValorDescontoFranquia.setText(TextFormatter.formatCurrency(carregarOsResposta
                .getOrdemServicoDetalhada().getFranquia().getValorDesconto()
                .replaceAll(",", ".")));

        // The franquia and ICMS retido cells show the server values directly, after the same
        // comma-to-dot conversion used in calcularTotais.
        tvTotalValorImpostoFranquia.setText(TextFormatter.formatCurrency(carregarOsResposta
                .getOrdemServicoDetalhada().getFranquia().getValorImposto().replaceAll(",", ".")));

        tvTotalItemFranquia.setText(TextFormatter.formatCurrency(carregarOsResposta
                .getOrdemServicoDetalhada().getFranquia().getTotalItem().replaceAll(",", ".")));

        // total icms retido.
        tvTotalValorDescontoIcms.setText(TextFormatter.formatCurrency(carregarOsResposta
                .getOrdemServicoDetalhada().getIcmsRetido().getValorDesconto()
                .replaceAll(",", ".")));

        tvTotalValorImpostoIcms.setText(TextFormatter.formatCurrency(carregarOsResposta
                .getOrdemServicoDetalhada().getIcmsRetido().getValorImposto().replaceAll(",", ".")));

        tvTotalItemIcms.setText(TextFormatter.formatCurrency(carregarOsResposta
                .getOrdemServicoDetalhada().getIcmsRetido().getTotalItem().replaceAll(",", ".")));

        // The overall cells show the sums built by calcularTotais and consolidaTotaisItem.
        tvTotalValorDescontoTotal.setText(TextFormatter.formatCurrency(totalGeralValorDesconto.toString()));
        tvTotalValorImpostoTotal.setText(TextFormatter.formatCurrency(totalGeralValorImposto.toString()));
        tvTotalItemTotal.setText(TextFormatter.formatCurrency(totalGeralTotalItem.toString()));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.action_bar_valorizacao_os_activity, menu);

        // Kept so onPrepareOptionsMenu and the notifications click can refresh or clear its badge.
        menuItem = menu.findItem(R.id.notificacoes_actbar);
        // Must be assigned before setupGeraNFEntrada, because its callback changes this item's
        // visibility and click listener.
        btNFEntrada = menu.findItem(R.id.bt_gerar_nota_fiscal_entrada);
        // Only with an order object, because setupGeraNFEntrada reads the order's client and code.
        if (ordemServico != null)
            setupGeraNFEntrada();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        try {
            // Reloads the notification state each time the menu is prepared.
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItem);
        } catch (JSONException e) {
            IOUtilities.logException(this, e);
            ErrorHandler.handle(fragManager, e);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every handled item returns true at the end. Other ids go to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.notificacoes_actbar:

                try {
                    NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
                } catch (JSONException e) {
                    IOUtilities.logException(this, e);
                    ErrorHandler.handle(fragManager, e);
                }
                break;

            case R.id.configuracoes_actbar:
                // Opens the settings screen, then records this class's name as the caller.
                ActionBarManager.config(ldmApp.getConfigClass(), valorizacaoOsActivity, false);
                ConfiguracaoActivity.setChamador(getClass().getName());
                break;

            case R.id.ajuda_actbar:
                ActionBarManager.help(fragManager, "Ajuda da Visualiza\u00e7\u00e3o de O.S.");
                break;

            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), valorizacaoOsActivity);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * The definir* callbacks come from the fragment. onTaskFinished uses what they store, so they
     * must arrive before the O.S. answer when it has complaints.
     */
    @Override
    public void definirReclamacoesPageAdapter(ReclamacoesPageAdapter reclamacoesAdapter) {
        this.reclamacoesPageAdapter = reclamacoesAdapter;
    }

    @Override
    public void definirListaReclamacoes(List<Reclamacao> reclamacoes) {
        this.reclamacoes = reclamacoes;
    }

    @Override
    public void definirViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void definirSlidingTabLayoutValorizacao(SlidingTabLayoutValorizacao slidingTabLayoutValorizacao) {
        this.slidingTabLayoutValorizacao = slidingTabLayoutValorizacao;
    }

    public void geraNotaEntradaVeiculo() {
        // The progress dialog is closed by the error or completion callback, not in the success
        // handler.
        DialogHelper.showProgressDialog(getFragmentManager(), MSG_GERA_NOTA_ENTRADA);

        compositeDisposable.add(checkinRepository.geraNotaEntradaVeiculo(geraNotaEntradaVeiculoParametros)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {

                    try {
                        String message;
                        // responseManager either returns a message to show or throws one of the
                        // exceptions handled below. The server asks for more data by throwing.
                        message = ApiLinxDMS.responseManager(response, new String(), false);
                        if (message != null) {
                            DialogHelper.showOkDialog(fragManager, null, message, null);
                        }
                    } catch (LinxDialogConfirmationException e) {
                        // The server asks whether the invoice is typed with a free description.
                        // Both answers go to setDigitarNFDescricaoLivre, which sends the request
                        // again.
                        if (e.getInformacoesComplementares().equalsIgnoreCase("DigitarNFDescricaoLivre")) {
                            DMSDialogHelper.showQuestionDialog(this,
                                    e.getTextoConfirmacao(),
                                    (answerYes) -> setDigitarNFDescricaoLivre((boolean) answerYes),
                                    (answerNo) -> setDigitarNFDescricaoLivre((boolean) answerNo), "Atenção!");
                            // Returns so the confirmation question is not followed by an error
                            // dialog.
                            return;
                        }
                        ErrorHandler.handle(getFragmentManager(), e);
                    } catch (Linx412Exception e) {
                        // A 412 whose message contains this phrase means the vehicle value is
                        // missing. The popup collects it and sends the request again. Any other
                        // 412 is shown as an error.
                        if (e.getMessage().contains("preciso informar o valor ")) {
                            solicitaValorVeiculo(e.getMessage());
                            return;
                        } else {
                            ErrorHandler.handle(getFragmentManager(), e);
                            return;
                        }
                    } catch (Exception e) {
                        // Any other exception is turned into an error message through
                        // DMSErrorHandler.
                        ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(e));
                    }

                }, r -> {
                    // Request failure: closes the progress dialog and shows the converted error.
                    DialogHelper.dismissProgressDialog(getFragmentManager());
                    ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(r));
                },
                () -> DialogHelper.dismissProgressDialog(getFragmentManager())));
    }

    private void setDigitarNFDescricaoLivre(boolean retorno) {
        // The answer is stored in the parameters so the next request carries it.
        geraNotaEntradaVeiculoParametros.setDigitarNFDescricaoLivre(retorno);
        // Yes asks for the invoice number, series, type and counter before retrying. No retries
        // right away with the flag off.
        if (retorno) {
            solicitaNotaFiscal();
        } else {
            geraNotaEntradaVeiculo();
        }
    }

    private void solicitaValorVeiculo(String mensagem) {
        // The popup object is created once and reused on later 412 retries. A new dialog is built
        // from it each time.
        if (valorVeiculoPopup == null) {
            valorVeiculoPopup = new ValorVeiculoPopup(this);
        }

        AlertDialog.Builder valorVeiculoAlerta = valorVeiculoPopup.buildValorVeiculoPopup(this, mensagem);
        valorVeiculoAlerta.setPositiveButton("Gerar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stores the value typed into the popup, then repeats the request with it.
                geraNotaEntradaVeiculoParametros.setValorVeiculo(valorVeiculoPopup.getValorVeiculo());
                geraNotaEntradaVeiculo();
                dialog.dismiss();
            }
        });

        valorVeiculoAlerta.show();
    }

    public void solicitaNotaFiscal() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final View confirmaGeracao = getLayoutInflater().inflate(R.layout.valorizacao_os_nfdescrlivre_popup, null);

        builder.setView(confirmaGeracao);

        final EditText edtNumeroNotaFiscal = (EditText) confirmaGeracao.findViewById(R.id.etNumeroNotaFiscal);
        final EditText edtSerieNotaFiscal = (EditText) confirmaGeracao.findViewById(R.id.etSerieNotaFiscal);
        final Spinner spTipoTransacao = (Spinner) confirmaGeracao.findViewById(R.id.spinnerTipoTransacao);
        final EditText edtContador = (EditText) confirmaGeracao.findViewById(R.id.etContador);

        //Atribuindo dados do spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listaTipoTransacao);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoTransacao.setAdapter(adapter);

        builder.setTitle(null);
        builder.setMessage("Preencha os dados da nota fiscal digitada.");

        builder.setCancelable(true);

        builder.setPositiveButton("Gerar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String numeroNotaFiscal = edtNumeroNotaFiscal.getText().toString();
                String serieNotaFiscal = edtSerieNotaFiscal.getText().toString();
                String tipoTransacao = (String) spTipoTransacao.getSelectedItem();
                String contador = edtContador.getText().toString();

                // All four fields are required. If any is empty, a warning is shown and no request
                // is sent.
                if ((numeroNotaFiscal == null || numeroNotaFiscal.length() == 0)
                        || (serieNotaFiscal == null || serieNotaFiscal.length() == 0)
                        || (tipoTransacao == null || tipoTransacao.length() == 0)
                        || (contador == null || contador.length() == 0)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(valorizacaoOsActivity);
                    builder.setTitle("Atenção!");
                    builder.setMessage("Preencha todos os dados da nota fiscal digitada.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", null);
                    builder.show();
                } else {
                    // The number and counter are parsed as int, so they must be numeric text. The
                    // series and type are sent as typed and selected.
                    geraNotaEntradaVeiculoParametros.setNumeroNotaFiscal(Integer.parseInt(numeroNotaFiscal));
                    geraNotaEntradaVeiculoParametros.setSerieNotaFiscal(serieNotaFiscal);
                    geraNotaEntradaVeiculoParametros.setTipoTransacao(tipoTransacao);
                    geraNotaEntradaVeiculoParametros.setContador(Integer.parseInt(contador));

                    // Repeats the request with the typed invoice data in the same parameter
                    // object.
                    geraNotaEntradaVeiculo();

                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private void carregaTipoTransacao() {
        // Shows its own progress dialog, closed by the error or completion callback.
        DialogHelper.showProgressDialog(getFragmentManager(), "Aguarde ...");

        compositeDisposable.add(faturamentoRepository.obterTiposTransacaoEntradaDescricaoLivre()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {

                    // A new list replaces the field instead of updating it. solicitaNotaFiscal
                    // builds its adapter when called, so it uses the latest list.
                    listaTipoTransacao = new ArrayList<>();
                    for (int i = 0; i < response.size(); i++) {
                        // Only each entry's transaction-type string is kept for the spinner.
                        listaTipoTransacao.add(response.get(i).getTipoTransacao());
                    }
                }, r -> {
                    DialogHelper.dismissProgressDialog(getFragmentManager());
                    ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(r));
                }, () -> {
                    DialogHelper.dismissProgressDialog(getFragmentManager());
                }));
    }
}
