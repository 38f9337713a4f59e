/*
 * Drives the pages of the O.S. closing screen. Each ViewPager page shows one ServicoOs: its items,
 * totals, tax footer, payment forms and customers, and it lets the user apply general or per-item
 * discounts. Page views live in viewPagina, keyed by position. Popups and the discount request
 * calcularLimparDescontoChamada are single fields, shared by whichever page opened them. User
 * actions build request objects and send them through PostTask, and onTaskFinished or
 * onMultiTaskFinished handles the replies, often by asking EncerramentoActivity to reload the O.S.
 * A discount that needs approval is stored in preferences and polled every ten seconds; once it is
 * approved, it is sent again as operation 2.
 */
package br.hyundai.linx.encerramentoOs;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.util.IOUtilities;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.encerramentoOs.Adiantamento;
import linx.lib.model.encerramentoOs.CalcularLimparDescontoChamada;
import linx.lib.model.encerramentoOs.FormaPagamento;
import linx.lib.model.encerramentoOs.ItemOrdemServico;
import linx.lib.model.encerramentoOs.ServicoOs;
import linx.lib.model.encerramentoOs.UsuarioAprovacao;
import linx.lib.model.login.RespostaLogin;
import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnMultiPostTaskListener;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;

import org.json.JSONException;
import org.json.JSONObject;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import br.hyundai.linx.HYUNDAIMobile;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import linx.lib.model.IntervaloResultado;
import linx.lib.model.Resposta;
import linx.lib.model.TipoDado;
import linx.lib.model.encerramentoOs.BuscarUsuariosAprovacaoChamada;
import linx.lib.model.encerramentoOs.BuscarUsuariosAprovacaoResposta;
import linx.lib.model.encerramentoOs.CalcularLimparDescontosResposta;
import linx.lib.model.encerramentoOs.CarregarFormasPagamentoChamada;
import linx.lib.model.encerramentoOs.CarregarFormasPagamentoResposta;
import linx.lib.model.encerramentoOs.RemoverFormaPagamentoChamada;
import linx.lib.model.encerramentoOs.RemoverFormaPagamentoResposta;
import linx.lib.model.encerramentoOs.SelecionarFormaPagamentoChamada;
import linx.lib.model.encerramentoOs.SelecionarFormaPagamentoResposta;
import linx.lib.model.encerramentoOs.TrocarClienteChamada;
import linx.lib.model.encerramentoOs.TrocarClienteResposta;
import linx.lib.model.encerramentoOs.VerificarStatusAprovacaoChamada;
import linx.lib.model.encerramentoOs.VerificarStatusAprovacaoResposta;
import linx.lib.model.fichaAtendimento.BuscarClientesChamada;
import linx.lib.model.fichaAtendimento.BuscarClientesResposta;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.CpfCnpjTextWatcher;
import linx.lib.util.CurrencyTextWatcher;
import linx.lib.util.DecimalTextWatcher;
import linx.lib.util.PopupHandler;
import linx.lib.util.TextFormatter;
import linx.lib.util.draw.DrawUtilities;
import linx.lib.util.net.MultiPostTask;
import linx.lib.util.net.OperationContent;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;

/**
 * The adapter is its own OnPostTaskListener and OnMultiPostTaskListener. Each PostTask and
 * MultiPostTask it starts reports back to onTaskFinished or onMultiTaskFinished, which pick the
 * handling by Service.Operation.
 */
public class EncerramentoReclamacoesPageAdapter extends PagerAdapter implements OnPostTaskListener, OnMultiPostTaskListener {
	/**
	 * Size arguments that each popup builder's caller passes to PopupHandler.definirTamanhoPopup
	 * together with the popup. Adding a payment form uses the INCLUSAO width, and viewing an
	 * existing form uses the EXCLUSAO width.
	 */
	private static final int WIDTH_POPUP_FORMA_PGTO_INCLUSAO = 60;
	private static final int WIDTH_POPUP_FORMA_PGTO_EXCLUSAO = 40;
	private static final int WIDTH_POPUP_DESCONTO = 35;
	private static final int WIDTH_POPUP_AGENTES_APROVACAO = 35;
    public static final int WIDTH_POPUP_CLIENTES = 50;
    public static final int HEIGHT_POPUP_CLIENTES = 80;
    public static final int WIDTH_POPUP_BASE_CALC_DESC = 28;
    public static final int HEIGHT_POPUP_BASE_CALC_DESC = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static final int WIDTH_POPUP_ADIANTAMENTOS = 80;
    public static final int HEIGHT_POPUP_ADIANTAMENTOS = 80;

    /**
     * Error code in a SELECIONAR_FORMA_PAGAMENTO reply. The first server message is shown in a
     * dialog, and its Ok button reloads the O.S.
     */
    private static final int CODIGO_ERRO_EXIBIR_MENSAGEM_FORMA_PAGAMENTO = 2707;
    /**
     * Error code in a SELECIONAR_FORMA_PAGAMENTO reply that carries customer advances. The
     * advances popup opens so the user can split the form's value among them.
     */
    private static final int CODIGO_SELECIONA_ADIANTAMENTO = 2708;
	private static final int HEIGHT_POPUP_DESCONTO = ViewGroup.LayoutParams.WRAP_CONTENT;
	private static final int HEIGHT_POPUP_FORMA_PGTO = ViewGroup.LayoutParams.WRAP_CONTENT;
	private static final String TITULO_POPUP_PECA = "Desconto - Peças";
	private static final String TITULO_POPUP_SERVICO = "Desconto - Serviços";
	/**
	 * Error code in a CALCULAR_LIMPAR_DESCONTO reply. Outside the demo-approval case, it opens a
	 * yes/no dialog with the server message. Yes starts the approver search, and No drops the
	 * request and reloads.
	 */
	private static final int CODIGO_ERRO_CALCULAR_LIMPAR_DESCONTO = 54697;
	private static final int CODIGO_ERRO_EXIBIR_MENSAGEM = 54698;

	private static final String SOLICITAR_APROV_DESC_MSG = "Solicitanto um desconto...";
	private static final String CALCULAR_LIMPAR_DESC_MSG = "Calculando desconto...";
	private static final String TROCAR_CLIENTE_MSG = "Trocando o cliente da O.S. ...";
	private static final String CARREGANDO_FORMAS_PGTO_MSG = "Carregando formas de pagamento...";
	private static final String BUSCAR_USUARIOS_APROVACAO_MSG = "Buscando usuários para aprovação...";
	private static final String MSG_REMOVENDO_FORMAS_PAGAMENTO = "Removendo as formas de pagamento...";
	private static final String BUSCAR_CLIENTES_MSG = "Buscando clientes...";

    /**
     * Kinds of individual discount. They pick the popup title and decide whether
     * calcularLimparDescontoIndividual fills the parts fields or the services fields of the
     * request.
     */
    private static final int FLAG_DESCONTO_PECA = 1;
    private static final int FLAG_DESCONTO_SERVICO = 2;

    /**
     * Which customer the search popup replaces. trocarCliente sends "N" for FLAG_CLIENTE_NF and
     * "F" for any other value.
     */
    public static final int FLAG_CLIENTE_NF = 1;
    public static final int FLAG_CLIENTE_FATURAMENTO = 2;

	private static final String COR_PADRAO = "#000000";
	private static final String COR_DESCONTO = "#FF0000";

	/**
	 * Index of the selected page. The approval button check reads it instead of a page position.
	 */
	private int abaSelecionada;
	/**
	 * Payment form of type "A" chosen in the add popup. The advances popup shows its value, and
	 * validaAdiantamentos compares the advances sum against it. The advances popup's dismiss
	 * listener sets it back to null.
	 */
	private FormaPagamento formaAdiantamento;
	/**
	 * Item whose individual discount popup was opened last. Once an approval request for it
	 * succeeds, its row switches to the awaiting-approval icon.
	 */
	private ItemOrdemServico itemOsSelecionada;
	/**
	 * Taken from the activity at construction. Its codigoOs goes into every request and tells
	 * whether a stored discount request belongs to this O.S.
	 */
	private OrdemServico ordemServico;
	/**
	 * One entry per page, indexed by page position. getCount returns its size, and every handler
	 * reads and writes the model through it.
	 */
	private List<ServicoOs> listaServicoOs;
	/**
	 * Last page view inflated by instantiateItem. The popup builders look up their containers in
	 * it, carregarDadosRodape finds footer views in it, and popups on API 24 are centered against
	 * its size.
	 */
	private View view;
	private Activity activity;
	/**
	 * The fragment passed to the constructor. Its getTabSelected tells which page the user is on,
	 * and its atualizarNotificacao receives the approval outcome text.
	 */
	private ReclamacoesPageAdapterListener reclamacoesListener;
	private FragmentManager fragManager;
	/**
	 * Page index saved when an asynchronous request starts, so that the reply (forms list,
	 * customer change, advances) updates the page that asked for it.
	 */
	private int positionPopup;
	/**
	 * Row index, inside the current tab's item list, of the item whose discount popup was opened.
	 * It is passed to mudarIconeAplicarDesconto after an approval request.
	 */
	private Integer positionLayoutSelecionado;
	/**
	 * Flag shared by every value/percentage watcher pair. The percentage watcher sets it after a
	 * change, and the value watcher clears it. A value watcher recomputes the percentage only
	 * while the flag is clear, and a percentage watcher rewrites the value only while it is set,
	 * so one watcher's write does not trigger a write back from the other.
	 */
	private boolean editandoPorcentagem;
	private FormaPagamentoPopupAdapter formaPgtoPopupAdapter;
	/**
	 * Forms available to add, replaced by each BUSCAR_FORMAS_PGTO reply and shown by the add
	 * popup's list.
	 */
	private List<FormaPagamento> formasPgtoPopup;
	/**
	 * Form picked in the add popup's list. It stays null until the user taps one, and the popup's
	 * dismiss listener sets it back to null.
	 */
	private FormaPagamento formaPgtoSelecionado;
	private PopupWindow popupFormasPgto;
	private PopupWindow popupAguardandoAprovacao;
	private View layoutPopupFormasPgto;
	private View layoutPopupAguardandoAprovacao;
	private View layoutPopupDesconto;
	private ImageButton ibFecharPopup;
	private ListView lvFormasPgto;
	private LinearLayout llEditarDesconto;
	private LinearLayout llSalvarDesconto;
	private LinearLayout llExcluirDesconto;
	private LinearLayout llDescontoExibir;
	private LinearLayout llDescontoEditar;
	private TextView tvPorcentagem;
	private TextView tvValor;
	private EditText etPorcentagem;
	private EditText etObservacao;
	private EditText etValorCompra;
	private Button btCancelarDesconto;
	private PopupWindow popupDesconto;
	private TextView tvMsgValidaDesconto;
	private TextView tvTituloPopup;
	private TextView tvValBaseDescPecas;
	private TextView tvValBaseDescServicos;

	private TextView tvVencimento;
	private TextView tvValorFormaPgto;
	private TextView tvDescFormaPgto;
	private TextView tvDescItemFormaPgto;
	private TextView tvDescItem;
	private ListView lvAdiantamentos;
	private EditText etValor;
	private AdiantamentoAdapter adiantamentoAdapter;
	private EditText etVencimento;
	private RelativeLayout llFormaPgtoEditar;
	private LinearLayout llFormaPgtoExibir;
	private LinearLayout llExcluirFormaPgto;
	private LinearLayout llSalvarFormaPgto;
	private EditText etPorcentagemFormaPgto;
	private EditText etValorFormaPgto;
	/**
	 * Approvers from the last BUSCAR_USUARIOS_APROVACAO reply, shown in the approvers popup.
	 */
	private List<UsuarioAprovacao> usuariosAprovacao = new ArrayList<UsuarioAprovacao>();
	private AgenteAdapter usuariosAdapter;
	private ListView lvUsuariosAprovacao;
	/**
	 * Approver whose code goes into the approval request. It is preselected to the first entry
	 * when the popup is built.
	 */
	private UsuarioAprovacao agenteAprovacao;
	private ImageButton ibFecharPopupBaseCalcDesc;
	private LinearLayout llSelecionarFormaPgto;
	private EditText etBuscarClientes;
	private Button btOKAdiantamentos;
	private Button btCancelarAdiantamentos;
	/**
	 * Advances from a SELECIONAR_FORMA_PAGAMENTO reply with code 2708. They are attached to the
	 * next selection of a type "A" form and are cleared when the advances popup is dismissed.
	 */
	private List<Adiantamento> adiantamentos;
	private ScrollView viewGroupUsuariosAprovacao;
	private ScrollView viewGroupFormaPgto;

	/**
	 * ViewHolder of each instantiated page, keyed by position. setupViews overwrites the entry
	 * when a page is created again, and destroyItem leaves it in place.
	 */
	private Map<Integer, ViewHolder> viewPagina;

	/**
	 * Each request type keeps its last PostTask in its own field.
	 */
	private PostTask selecionarFormasPgtoTask;
	private PostTask removerFormasPgtoTask;
	private PostTask solicitarAprovacaoDescontoTask;
	private PostTask calcularLimparDescontoTask;
	private PostTask trocarClienteTask;
	private PostTask verificarStatusAprovacaoTask;
	private PostTask carregarFormasPgtoTask;
	private PostTask buscarUsuariosAprovacaoTask;
	private PostTask buscarClientesTask;

	/**
	 * Both hold this adapter. Anonymous listener classes pass them where a bare this would refer
	 * to the inner class.
	 */
	private OnPostTaskListener postTaskListener;
	private OnMultiPostTaskListener multiPostTaskListener;

	/**
	 * The one discount request shared by all pages. A general discount builds a new one,
	 * individual discounts fill the one left by buildPopupDesconto, and each outcome replaces it
	 * with an empty one. While approval is pending, it is also stored as JSON in preferences. Its
	 * nroLancamento, codigoOs and tipoServico decide which row shows the pending discount.
	 */
	private CalcularLimparDescontoChamada calcularLimparDescontoChamada;

	// Closes the alert, reloads the O.S. and clears the pending discount request
	private DialogInterface.OnClickListener dialogAlerta = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			((EncerramentoActivity) activity).hideBackgroundDark();
			((EncerramentoActivity) activity).carregarOs();
			// Clearing the stored request lets alertaAguardandoDesconto accept new discounts and
			// stops a later adapter from resuming its approval polling.
			PreferenceHelper.setRequisicaoDesconto(activity, "");
			calcularLimparDescontoChamada = new CalcularLimparDescontoChamada();
		}
	};

	/**
	 * Approver note from the last finished status check. It is added to the "Desconto concedido"
	 * message.
	 */
	private String observacaoVolta;
	private boolean recarregarDadosDemo;

	private PopupWindow popupAdiantamentos;
	private View layoutPopupAdiantamentos;

	private View layoutPopupBaseCalcDesconto;
	private PopupWindow popupBaseCalcDesconto;

	/**
	 * Used only in demo mode. trocarCliente keeps one of these two non-null, so the TROCAR_CLIENTE
	 * reply knows which text field gets the customer's name.
	 */
	private Cliente clienteNf;
	/**
	 * List object held by clienteAdapter. buildPopupClientesView replaces both, and the
	 * BUSCAR_CLIENTES reply refills this list in place so the adapter sees the change.
	 */
	private List<Cliente> clientes;

	private PopupWindow popupClientes;
	private ClienteAdapter clienteAdapter;
	private ListView lvBuscarClientes;
	private View layoutPopupBuscaClientes;

	/**
	 * Pager container passed to instantiateItem. Item rows are inflated against it for layout
	 * parameters without being attached to it.
	 */
	private ViewGroup parent;
	/**
	 * True from the start of instantiateItem until carregarDadosRodape ends. While it is set,
	 * carregarItens draws the page being built, at abaSelecionada, instead of asking the fragment
	 * which tab is selected.
	 */
	private boolean instantiating;
	private PopupWindow popupUsuariosAprovacao;
	private Cliente clienteFaturamento;

	/**
	 * Last values each watcher accepted. When a typed value goes over its limit, the watcher puts
	 * the matching one back. The discount popup and the payment-form popup reuse the service
	 * fields.
	 */
	private Double ultimoValorPecaAprovado;
	private Double ultimaPorcentagemPecaAprovado;
	private Double ultimoValorServicoAprovado;
	private Double ultimaPorcentagemServicoAprovado;
	/**
	 * Parsed from the stored efetuarLogin result. It supplies the branch and the user code for
	 * most requests, and stays null if that data fails to parse.
	 */
	private RespostaLogin respostaLogin;
	private HyundaiMobileApp ldmApp;
	private String requisicaoDescontoPref;

	/**
	 * Sent as the user when payment forms are loaded. Other requests take the user code from
	 * respostaLogin.
	 */
	private String codigoConsultor;

    /**
     * Sets none of the state the other constructor prepares, such as activity and listaServicoOs.
     */
    public EncerramentoReclamacoesPageAdapter() {
		super();
	}

	/**
	 * Prepares the shared state and, outside demo mode, resumes an approval request left in
	 * preferences. Both the fragment and the activity must implement
	 * ReclamacoesPageAdapterListener, or the casts below throw ClassCastException.
	 */
	public EncerramentoReclamacoesPageAdapter(Activity activity, List<ServicoOs>
            listaServicoOs, String codigoConsultor, Fragment fragment) {
		super();
		this.codigoConsultor = codigoConsultor;
		this.fragManager = activity.getFragmentManager();
		this.activity = activity;
        this.listaServicoOs = listaServicoOs;
		reclamacoesListener = (ReclamacoesPageAdapterListener) fragment;
		ordemServico = ((ReclamacoesPageAdapterListener) activity).getOrdemServico();
		formasPgtoPopup = new ArrayList<FormaPagamento>();
		clientes = new ArrayList<Cliente>();
		viewPagina = new HashMap<Integer, ViewHolder>();
		postTaskListener = this;
		multiPostTaskListener = this;
		// Starts with an empty request so that code reading its fields has an object. It is
		// replaced below when a stored request parses.
		calcularLimparDescontoChamada = new CalcularLimparDescontoChamada();
		ldmApp = (HyundaiMobileApp) activity.getApplication();
		carregarDadosLogin();
		if (!PreferenceHelper.isViewDemo(activity)) {
			requisicaoDescontoPref = PreferenceHelper
					.getRequisicaoDesconto(activity);
			// An empty preference means no request is waiting, because every outcome handler
			// clears it by writing "".
			if (! requisicaoDescontoPref.isEmpty()) {
				try {
					calcularLimparDescontoChamada = new CalcularLimparDescontoChamada(
							new JSONObject(requisicaoDescontoPref));
				} catch (JSONException je) {
					IOUtilities.logException(activity, je);
					ErrorHandler.handle(fragManager, je);
				}
				// Polling resumes only for a request made on this same O.S. A request for another
				// O.S. stays stored and untouched.
				if (calcularLimparDescontoChamada.getCodigoOs().equals(
						ordemServico.getCodigoOs())) {
					verificarStatusAprovacao();
				}
			}
		}
	}

	/**
	 * Rebuilds the login response from the data the database keeps for the efetuarLogin operation.
	 * A JSON failure is logged and reported, and respostaLogin is left unset.
	 */
	private void carregarDadosLogin() {
		ValidadeOperacao validadeOperacao = ldmApp.getDatabaseManager()
				.getValidadeOperacaoByOperacao("efetuarLogin");
		try {
			respostaLogin = new RespostaLogin(validadeOperacao.getDados());
		} catch (JSONException je) {
			IOUtilities.logException(activity, je);
			ErrorHandler.handle(fragManager, je);
		}
	}

	@Override
	public int getCount() {
		return listaServicoOs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Packs the tab label as a small JSON string with a 1-based number. Position 0 with
		// service type T gives {"codigo":"1", "tipo":"T"}.
		return "{\"codigo\":\"" + (position + 1) + "\", \"tipo\":\""
				+ listaServicoOs.get(position).getTipoServico() + "\"}";
	}

	@Override
	public Object instantiateItem(ViewGroup parent, int position) {
		this.parent = parent;

        // The view field is overwritten, so popups and footer lookups use the most recently
        // inflated page.
        parent.addView(
				view = activity.getLayoutInflater().inflate(
                        R.layout.encerramento_os_item_pager, parent, false));

		// setupListeners reads this value when deciding whether to show the awaiting-approval
		// button, and carregarItens reads it while instantiating is set.
		abaSelecionada = position;

		instantiating = true;
		setupViews(position);
		setupListeners(position);

		carregarFormasPagamento(position);
        carregarItens();
		carregarDadosRodape(position);

		return view;
	}

	/**
	 * Looks up the page's widgets once and stores them under the page position, replacing any
	 * holder kept from an earlier instantiation of that position.
	 */
	private void setupViews(int position) {
		ViewHolder viewHolder = new ViewHolder();

		viewHolder.btBaseCalcDescontoItem = (Button) view.findViewById(R.id.bt_base_calc_desconto_item);
		viewHolder.btCalcularDescontoItem = (Button) view.findViewById(R.id.bt_calc_desconto_item);
		viewHolder.btRemoverDescontoItem = (Button) view.findViewById(R.id.bt_remover_desconto_item);
		viewHolder.btAguardandoAprovacaoGeral = (Button) view.findViewById(R.id.bt_aguardando_aprovacao_geral);
		viewHolder.llBotaoAdicionarFormaPgto = (LinearLayout) view.findViewById(R.id.ll_botao_adicionar_forma_pgto);
		viewHolder.lvFormasPagamento = (ListView) view.findViewById(R.id.lv_formas_pagamento);
		viewHolder.llItens = (LinearLayout) view.findViewById(R.id.ll_encerramento_os_itens);
		viewHolder.tvSubtotalItens = (TextView) view.findViewById(R.id.tv_encerramento_os_subtotal_item);
		viewHolder.tvTotalItensValorDesconto = (TextView) view.findViewById(R.id.tv_encerramento_os_total_valor_desconto);
		viewHolder.tvTotalItens = (TextView) view.findViewById(R.id.tv_encerramento_os_itens_total);
		viewHolder.tvTotalPecas = (TextView) view.findViewById(R.id.tv_encerramento_os_total_pecas);
		viewHolder.tvTotalServico = (TextView) view.findViewById(R.id.tv_encerramento_os_total_servicos);
		viewHolder.etClienteNf = (EditText) view.findViewById(R.id.et_cliente_nf);
		viewHolder.llTransacoes = (LinearLayout) view.findViewById(R.id.llTransacoes);
		viewHolder.etClienteFaturamento = (EditText) view.findViewById(R.id.et_cliente_faturamento);

		viewHolder.etDescontoPecaValor = (EditText) view.findViewById(R.id.et_encerramento_os_desconto_pecas_valor);
		viewHolder.etDescontoPecaPorcentagem = (EditText) view.findViewById(R.id.et_encerramento_os_desconto_pecas_porcentagem);
		viewHolder.etDescontoServicoValor = (EditText) view.findViewById(R.id.et_encerramento_os_desconto_servicos_valor);
		viewHolder.etDescontoServicoPorcentagem = (EditText) view.findViewById(R.id.et_encerramento_os_desconto_servicos_porcentagem);

		viewHolder.llAbaTotalOs = (LinearLayout) view
				.findViewById(R.id.ll_encerramento_btn_aba_total);
		viewHolder.llAbaDetalhamento = (LinearLayout) view
				.findViewById(R.id.ll_encerramento_btn_aba_detalhamento);
		viewHolder.llAbaTotalOsConteudo = (RelativeLayout) view
				.findViewById(R.id.ll_encerramento_aba_totais);
		viewHolder.llAbaDetalhamentoConteudo = (LinearLayout) view
				.findViewById(R.id.ll_encerramento_aba_detalhamento);

		viewPagina.put(position, viewHolder);
	}


    // Wires the listeners of the page at the given position and resets its discount fields.
    private void setupListeners(final int position) {
        // Captured for validarCamposDescontoGeral inside the calculate button listener.
        final ViewHolder viewHolder = viewPagina.get(position);

        //DESCONTOS BASES
        viewPagina.get(position).btBaseCalcDescontoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup must be built first, because the sizing call and the view filler both
                // read popupBaseCalcDesconto and its layout.
                buildPopupBaseCalcDesconto();
                PopupHandler.definirTamanhoPopup(activity, WIDTH_POPUP_BASE_CALC_DESC, HEIGHT_POPUP_BASE_CALC_DESC, popupBaseCalcDesconto);
                buildPopupBaseCalcDescontoView(position);
            }
        });

        //CALCULAR DESCONTO
        viewPagina.get(position).btCalcularDescontoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Commas become dots and "R$" is removed so Double.parseDouble can read the text,
               // and an empty field counts as 0. For example, "12,50" becomes 12.5.
               String porcentagemBlocoPecaStr = viewPagina.get(position).etDescontoPecaPorcentagem.getText().toString().replace(",", ".");
               String valorBlocoPecaStr = viewPagina.get(position).etDescontoPecaValor.getText().toString().replace(",", ".").replace("R$","").trim();

                Double porcentagemBlocoPeca = Double.parseDouble(porcentagemBlocoPecaStr.isEmpty() ? "0" : porcentagemBlocoPecaStr);
                Double valorBlocoPeca = Double.parseDouble(valorBlocoPecaStr.isEmpty() ? "0" : valorBlocoPecaStr);


               String porcentagemBlocoServicoStr = viewPagina.get(position).etDescontoServicoPorcentagem.getText().toString().replace(",", ".");
               String valorBlocoServicoStr= viewPagina.get(position).etDescontoServicoValor.getText().toString().replace(",", ".").replace("R$","").trim();

                Double porcentagemBlocoServico = Double.parseDouble(porcentagemBlocoServicoStr.isEmpty() ? "0" : porcentagemBlocoServicoStr);
                Double valorBlocoServico = Double.parseDouble(valorBlocoServicoStr.isEmpty() ? "0" : valorBlocoServicoStr);

                // A discount waiting for approval blocks new ones. alertaAguardandoDesconto shows
                // the reason itself.
                if (!alertaAguardandoDesconto()) {
                    if (validarCamposDescontoGeral(viewHolder)) {
                        // The typed amounts are stored on the page's ServicoOs before anything is
                        // sent, so the discount popups and the model see them at once.
                        listaServicoOs.get(position).setPerDescPecas(porcentagemBlocoPeca);
                        listaServicoOs.get(position).setValDescPecas(valorBlocoPeca);
                        listaServicoOs.get(position).setPerDescServ(porcentagemBlocoServico);
                        listaServicoOs.get(position).setValDescServ(valorBlocoServico);

                        if(PreferenceHelper.isViewDemo(activity)) {
                            for (ItemOrdemServico item:listaServicoOs.get(position).getItens()) {
                                if (item.getTipo().equals("P") && !item.isDescontoIndividual()) {
                                    item.setTotalItem(item.getValorUnitario() - ((item.getValorUnitario() / 100 ) * 10));
                                    item.setValorDesconto((item.getValorUnitario() / 100 ) * 10);
                                    item.setPorcentagemDesconto(10.0);
                                }
                                // In demo mode, each service item without its own discount gets
                                // the typed service percentage off its unit price. For example,
                                // 80.00 at 25 percent gives a discount of 20.00 and a total of
                                // 60.00.
                                if (item.getTipo().equals("S") && !item.isDescontoIndividual()) {
                                    item.setTotalItem(item.getValorUnitario() - ((item.getValorUnitario() / 100) * porcentagemBlocoServico));
                                    item.setValorDesconto((item.getValorUnitario() / 100 ) * porcentagemBlocoServico);
                                    item.setPorcentagemDesconto(porcentagemBlocoServico);

                                }
                            }

                            carregarItens();
                        }else {
                            // Outside demo mode, the parts and services amounts travel in two
                            // holder items, which calcularLimparDescontoGeral copies into a new
                            // request.
                            ItemOrdemServico dtoRetornoPeca = new ItemOrdemServico();
                            dtoRetornoPeca.setPorcentagemDesconto(porcentagemBlocoPeca);
                            dtoRetornoPeca.setValorDesconto(valorBlocoPeca);

                            ItemOrdemServico dtoRetornoServico = new ItemOrdemServico();
                            dtoRetornoServico.setPorcentagemDesconto(porcentagemBlocoServico);
                            dtoRetornoServico.setValorDesconto(valorBlocoServico);


                            calcularLimparDescontoGeral(dtoRetornoPeca, dtoRetornoServico, false);
                        }
                    }
                }
            }
        });

        //REMOVER DESCONTO
        viewPagina.get(position).btRemoverDescontoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pending-approval guard as the calculate button.
                if (!alertaAguardandoDesconto()) {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                            .setTitle("Atenção")
                            .setMessage("Tem certeza que deseja remover todos os descontos?")
                            .setCancelable(true)
                            .setNegativeButton("Não", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Acts on the tab whose button was pressed, the captured
                                    // position.
                                    viewPagina.get(position).etDescontoPecaPorcentagem.setText("");
                                    viewPagina.get(position).etDescontoPecaValor.setText("");
                                    viewPagina.get(position).etDescontoServicoPorcentagem.setText("");
                                    viewPagina.get(position).etDescontoServicoValor.setText("");

                                    // Only the parts amounts are zeroed on the model here. Outside
                                    // demo mode, the clearing request below sends zeros for both
                                    // kinds.
                                    listaServicoOs.get(position).setPerDescPecas(0.0);
                                    listaServicoOs.get(position).setValDescPecas(0.0);

                                    if(PreferenceHelper.isViewDemo(activity)) {
                                        ((EncerramentoActivity)activity).carregarOs();
                                    }else {
                                        // Null holders make calcularLimparDescontoGeral send zero
                                        // amounts with the clear flag set.
                                        calcularLimparDescontoGeral(null, null, true);
                                    }
                                }
                            });

                    dialog.show();

                }
            }
        });

        // The general awaiting-approval button opens the popup with no item, so cancelling there
        // sends item type 0.
        viewPagina.get(position).btAguardandoAprovacaoGeral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPopupAguardandoAprovacao();
                PopupHandler.definirTamanhoPopup(activity, 28, WindowManager.LayoutParams.WRAP_CONTENT, popupAguardandoAprovacao);
                buildPopupAguardandoAprovacaoView(null, 0);
            }
        });

        // The button shows only for a request that has an approval code and nroLancamento 0, which
        // marks a general rather than per-item discount, and whose service type matches the tab at
        // abaSelecionada.
        if(calcularLimparDescontoChamada.getCodigoRequisicaoAprovacao() != null && !calcularLimparDescontoChamada.getCodigoRequisicaoAprovacao().isEmpty()
                && calcularLimparDescontoChamada.getNroLancamento() == 0 && calcularLimparDescontoChamada.getTipoServico().equals(listaServicoOs.get(abaSelecionada).getTipoServico())) {
            viewPagina.get(position).btAguardandoAprovacaoGeral.setVisibility(View.VISIBLE);
        }else {
            viewPagina.get(position).btAguardandoAprovacaoGeral.setVisibility(View.INVISIBLE);
        }

        //FORMAS PAGAMENTO
        viewPagina.get(position).llBotaoAdicionarFormaPgto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The maximum for new forms is computed lazily, only when the model has none yet:
                // total minus existing forms, rounded to four decimals. With total 500 and forms
                // of 200 and 300, it is 0 and the alert below opens. With one form of 120.5, it is
                // 379.5.
                Double valorDisponivel = 0.0;
                if(listaServicoOs.get(position).getValorMaximoFormaPagamento() == null){
                    Double valorFormasPgtoAtual = 0.0;
                    for (FormaPagamento item : listaServicoOs.get(position).getFormasPagamento()){
                        valorFormasPgtoAtual = valorFormasPgtoAtual + item.getValor();
                    }

                    listaServicoOs.get(position).setValorMaximoFormaPagamento(Math.round((listaServicoOs.get(position).getValTotal() - valorFormasPgtoAtual) * 10000.0) / 10000.0);
                }

                // Double.equals needs exactly 0.0, so any positive remainder, however small, still
                // lets the user add a form.
                if(listaServicoOs.get(position).getValorMaximoFormaPagamento().equals(valorDisponivel)){

                    AlertDialog.Builder alerta = new AlertDialog.Builder(activity);
                    alerta.setTitle("Atenção");
                    alerta.setMessage("A soma de todas as formas de pagamento já corresponde ao total do item. Para adicionar outra forma de pagamento, exclua uma existente.");
                    alerta.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alerta.show();
                }else {
                    // The add popup opens only when the forms list arrives, in the
                    // BUSCAR_FORMAS_PGTO branch of onTaskFinished.
                    carregarFormasPagamentoService(position);
                }

            }
        });

        // Tapping an existing form opens the popup in view/delete mode. The remaining maximum is
        // prepared the same lazy way first.
        viewPagina.get(position).lvFormasPagamento.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                FormaPagamento formaPagamentoSelecionado = listaServicoOs.get(position).getFormasPagamento().get(itemPosition);

                if(listaServicoOs.get(position).getValorMaximoFormaPagamento() == null){
                    Double valorFormasPgtoAtual = 0.0;
                    for (FormaPagamento item : listaServicoOs.get(position).getFormasPagamento()){
                        valorFormasPgtoAtual = valorFormasPgtoAtual + item.getValor();
                    }

                    listaServicoOs.get(position).setValorMaximoFormaPagamento(Math.round((listaServicoOs.get(position).getValTotal() - valorFormasPgtoAtual) * 10000.0) / 10000.0);
                }

                buildPopupFormaPgto();
                PopupHandler.definirTamanhoPopup(activity, WIDTH_POPUP_FORMA_PGTO_EXCLUSAO, HEIGHT_POPUP_FORMA_PGTO, popupFormasPgto);
                buildPopupFormaPgtoView(formaPagamentoSelecionado, position);
            }
        });

        viewPagina.get(position).llTransacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EncerramentoActivity)activity).chamarTransacoesTask();
            }
        });

        // The customer fields show the current names. Tapping one opens the search popup for this
        // page, tagged with which customer it replaces.
        viewPagina.get(position).etClienteNf.setText(listaServicoOs.get(position).getDescrClienteNf());
        viewPagina.get(position).etClienteNf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPopupClientes();
                PopupHandler.definirTamanhoPopup(activity, WIDTH_POPUP_CLIENTES, HEIGHT_POPUP_CLIENTES, popupClientes);
                buildPopupClientesView(position, FLAG_CLIENTE_NF);

            }
        });

        viewPagina.get(position).etClienteFaturamento.setText(listaServicoOs.get(position).getDescrClienteFaturamento());
        viewPagina.get(position).etClienteFaturamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPopupClientes();
                PopupHandler.definirTamanhoPopup(activity, WIDTH_POPUP_CLIENTES, HEIGHT_POPUP_CLIENTES, popupClientes);
                buildPopupClientesView(position, FLAG_CLIENTE_FATURAMENTO);
            }
        });


        // Switches between the detail and totals sections by swapping their visibility and
        // highlight colours.
        viewPagina.get(position).llAbaDetalhamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagina.get(position).llAbaDetalhamento.setBackgroundColor(activity.getResources().getColor(R.color.vw_azul_escuro));
                viewPagina.get(position).llAbaTotalOs.setBackgroundColor(activity.getResources().getColor(R.color.gray));

                viewPagina.get(position).llAbaDetalhamentoConteudo.setVisibility(View.VISIBLE);
                viewPagina.get(position).llAbaTotalOsConteudo.setVisibility(View.GONE);
            }
        });

        viewPagina.get(position).llAbaTotalOs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagina.get(position).llAbaTotalOs.setBackgroundColor(activity.getResources().getColor(R.color.vw_azul_escuro));
                viewPagina.get(position).llAbaDetalhamento.setBackgroundColor(activity.getResources().getColor(R.color.gray));

                viewPagina.get(position).llAbaTotalOsConteudo.setVisibility(View.VISIBLE);
                viewPagina.get(position).llAbaDetalhamentoConteudo.setVisibility(View.GONE);
            }
        });

        // The parts total is read once, when the page is wired. Later changes to the model's total
        // are not seen by these watchers.
        final Double totalValorPeca = listaServicoOs.get(position).getValTotalPecas();
        viewPagina.get(position).etDescontoPecaValor.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each keystroke is parsed as currency, and unreadable text counts as 0. The
                // calculate button is enabled while either the parts or the services value is
                // positive. An accepted value is rewritten as "R$ #,##0.00", and the percentage
                // follows it. With a parts total of 400, typing 100 shows "R$ 100,00" and sets the
                // percentage to 25.0.
                if(s != null && s.length() > 0) {
                    Double valorAprovado;
                    try {
                        valorAprovado = CurrencyTextWatcher.limparString(s.toString());
                    } catch (Exception e) {
                        valorAprovado = 0.0;
                    }

                    if (valorAprovado > 0 || getValorDecimal(viewPagina.get(position).etDescontoServicoValor) > 0) {
                        viewPagina.get(position).btCalcularDescontoItem.setAlpha((float) 1.0);
                        viewPagina.get(position).btCalcularDescontoItem.setEnabled(true);
                    }else {
                        viewPagina.get(position).btCalcularDescontoItem.setAlpha((float) 0.5);
                        viewPagina.get(position).btCalcularDescontoItem.setEnabled(false);
                    }


                    if (valorAprovado <= totalValorPeca) {
                        // The watcher detaches itself before setText so its own write does not
                        // call it again, and reattaches at the end.
                        viewPagina.get(position).etDescontoPecaValor.removeTextChangedListener(this);

                        DecimalFormatSymbols simbolos = new DecimalFormatSymbols( new Locale( "pt" , "BR" ) );
                        simbolos.setDecimalSeparator(',');
                        simbolos.setGroupingSeparator('.');
                        DecimalFormat semanalFormat = new DecimalFormat("R$ #,##0.00", simbolos);
                        String formatado = semanalFormat.format(valorAprovado);
                        viewPagina.get(position).etDescontoPecaValor.setText(formatado);
                        viewPagina.get(position).etDescontoPecaValor.setSelection(formatado.length());

                        if (!editandoPorcentagem) {
                            // A parts total of 0 is divided as 1, so the percentage equals the
                            // value instead of failing.
                            viewPagina.get(position).etDescontoPecaPorcentagem.setText( String.valueOf((valorAprovado * 100) / (totalValorPeca == 0.0 ? 1.0 : totalValorPeca)));
                        }

                        editandoPorcentagem = false;
                        ultimoValorPecaAprovado = valorAprovado;

                        viewPagina.get(position).etDescontoPecaValor.addTextChangedListener(this);
                    } else {
                        // The restoring setText runs while this watcher is still attached, so the
                        // restored value passes through it again.
                        Toast.makeText(activity, "Valor maior que o valor total!", Toast.LENGTH_SHORT).show();
                        viewPagina.get(position).etDescontoPecaValor.setText(String.valueOf(ultimoValorPecaAprovado));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        viewPagina.get(position).etDescontoPecaPorcentagem.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A percentage up to 100 is kept as the last accepted one, and when
                // editandoPorcentagem is set, the value becomes total / 100 × percentage. With a
                // total of 400, 12.5 percent writes 50.0 to the value field, and the value watcher
                // then leaves the percentage alone.
                if(s != null && s.length() > 0) {
                    viewPagina.get(position).etDescontoPecaPorcentagem.removeTextChangedListener(this);

                    Double porcentagemAprovada = DecimalTextWatcher.limparString(s.toString()).doubleValue();

                    if (porcentagemAprovada <= 100) {
                        ultimaPorcentagemPecaAprovado = porcentagemAprovada;

                        if (editandoPorcentagem) {
                            viewPagina.get(position).etDescontoPecaValor.setText(String.valueOf((totalValorPeca / 100) * porcentagemAprovada));
                        }
                    } else {
                        Toast.makeText(activity, "Porcentagem não pode ser maior que 100%!", Toast.LENGTH_SHORT).show();
                        viewPagina.get(position).etDescontoPecaPorcentagem.setText(String.valueOf(ultimaPorcentagemPecaAprovado));
                    }

                    editandoPorcentagem = true;

                    viewPagina.get(position).etDescontoPecaPorcentagem.addTextChangedListener(this);
                    viewPagina.get(position).etDescontoPecaPorcentagem.setSelection(viewPagina.get(position).etDescontoPecaPorcentagem.getText().length());
                }else if(s != null && s.length() == 0) {
                    // An emptied field is refilled with "0.0", with the watcher detached for the
                    // write.
                    viewPagina.get(position).etDescontoPecaPorcentagem.removeTextChangedListener(this);
                    viewPagina.get(position).etDescontoPecaPorcentagem.setText("0.0");
                    viewPagina.get(position).etDescontoPecaPorcentagem.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // After each change, the field is rewritten in pt-BR form with two decimals, so
                // 12.5 shows as "12,50". Over 100, it shows the last accepted percentage instead.
                viewPagina.get(position).etDescontoPecaPorcentagem.removeTextChangedListener(this);

                DecimalFormatSymbols simbolos = new DecimalFormatSymbols( new Locale( "pt" , "BR" ) );
                simbolos.setDecimalSeparator(',');
                simbolos.setGroupingSeparator('.');
                DecimalFormat fmt = new DecimalFormat("#,##0.00", simbolos);

                String strPorcentagem = (DecimalTextWatcher.limparString(s.toString()).doubleValue() <= 100) ? fmt.format(DecimalTextWatcher.limparString(s.toString())) : fmt.format(ultimaPorcentagemPecaAprovado);

                viewPagina.get(position).etDescontoPecaPorcentagem.setText(strPorcentagem);
                viewPagina.get(position).etDescontoPecaPorcentagem.setSelection(viewPagina.get(position).etDescontoPecaPorcentagem.getText().length());

                viewPagina.get(position).etDescontoPecaPorcentagem.addTextChangedListener(this);
            }

        });



        //SERVICOS
        final Double totalValorServico = listaServicoOs.get(position).getValTotalServicos();
        // Works the same way as the parts value watcher, using the services total and the services
        // last-accepted value. The calculate button is enabled when either block is positive.
        viewPagina.get(position).etDescontoServicoValor.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s != null && s.length() > 0) {
                    Double valorAprovado;
                    try {
                        valorAprovado = CurrencyTextWatcher.limparString(s.toString());
                    } catch (Exception e) {
                        valorAprovado = 0.0;
                    }

                    if (valorAprovado > 0 || getValorDecimal(viewPagina.get(position).etDescontoPecaValor) > 0) {
                        viewPagina.get(position).btCalcularDescontoItem.setAlpha((float) 1.0);
                        viewPagina.get(position).btCalcularDescontoItem.setEnabled(true);
                    }else {
                        viewPagina.get(position).btCalcularDescontoItem.setAlpha((float) 0.5);
                        viewPagina.get(position).btCalcularDescontoItem.setEnabled(false);
                    }

                    if (valorAprovado <= totalValorServico) {
                        viewPagina.get(position).etDescontoServicoValor.removeTextChangedListener(this);

                        DecimalFormatSymbols simbolos = new DecimalFormatSymbols( new Locale( "pt" , "BR" ) );
                        simbolos.setDecimalSeparator(',');
                        simbolos.setGroupingSeparator('.');
                        DecimalFormat semanalFormat = new DecimalFormat("R$ #,##0.00", simbolos);
                        String formatado = semanalFormat.format(valorAprovado);
                        viewPagina.get(position).etDescontoServicoValor.setText(formatado);
                        viewPagina.get(position).etDescontoServicoValor.setSelection(formatado.length());

                        if (!editandoPorcentagem) {
                            viewPagina.get(position).etDescontoServicoPorcentagem.setText(String.valueOf((valorAprovado * 100) / (totalValorServico == 0.0 ? 1.0 : totalValorServico)));
                        }

                        editandoPorcentagem = false;
                        ultimoValorServicoAprovado = valorAprovado;

                        viewPagina.get(position).etDescontoServicoValor.addTextChangedListener(this);


                    } else {
                        Toast.makeText(activity, "Valor maior que o valor total!", Toast.LENGTH_SHORT).show();
                        viewPagina.get(position).etDescontoServicoValor.setText(String.valueOf(ultimoValorServicoAprovado));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Works the same way as the parts percentage watcher, using the services total and the
        // services last-accepted percentage.
        viewPagina.get(position).etDescontoServicoPorcentagem.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s != null && s.length() > 0) {
                    viewPagina.get(position).etDescontoServicoPorcentagem.removeTextChangedListener(this);

                    Double porcentagemAprovada = DecimalTextWatcher.limparString(s.toString()).doubleValue();

                    if (porcentagemAprovada <= 100) {
                        ultimaPorcentagemServicoAprovado = porcentagemAprovada;

                        if (editandoPorcentagem) {
                            viewPagina.get(position).etDescontoServicoValor.setText(String.valueOf((totalValorServico / 100) * porcentagemAprovada));
                        }
                    } else {
                        Toast.makeText(activity, "Porcentagem não pode ser maior que 100%!", Toast.LENGTH_SHORT).show();
                        viewPagina.get(position).etDescontoServicoPorcentagem.setText(String.valueOf(ultimaPorcentagemServicoAprovado));
                    }

                    editandoPorcentagem = true;

                    viewPagina.get(position).etDescontoServicoPorcentagem.addTextChangedListener(this);
                    viewPagina.get(position).etDescontoServicoPorcentagem.setSelection(viewPagina.get(position).etDescontoServicoPorcentagem.getText().length());
                }else if(s != null && s.length() == 0) {
                    viewPagina.get(position).etDescontoServicoPorcentagem.removeTextChangedListener(this);
                    viewPagina.get(position).etDescontoServicoPorcentagem.setText("0.0");
                    viewPagina.get(position).etDescontoServicoPorcentagem.addTextChangedListener(this);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                viewPagina.get(position).etDescontoServicoPorcentagem.removeTextChangedListener(this);

                DecimalFormatSymbols simbolos = new DecimalFormatSymbols( new Locale( "pt" , "BR" ) );
                simbolos.setDecimalSeparator(',');
                simbolos.setGroupingSeparator('.');
                DecimalFormat fmt = new DecimalFormat("#,##0.00", simbolos);
                String strPorcentagem = (DecimalTextWatcher.limparString(s.toString()).doubleValue() <= 100) ? fmt.format(DecimalTextWatcher.limparString(s.toString())) : fmt.format(ultimaPorcentagemServicoAprovado);

                viewPagina.get(position).etDescontoServicoPorcentagem.setText(strPorcentagem);
                viewPagina.get(position).etDescontoServicoPorcentagem.setSelection(viewPagina.get(position).etDescontoServicoPorcentagem.getText().length());

                viewPagina.get(position).etDescontoServicoPorcentagem.addTextChangedListener(this);
            }

        });

        // These starting values are written after the watchers are attached, so each one runs
        // through its watcher. That formats the fields and sets the calculate button's initial
        // state.
        viewPagina.get(position).etDescontoPecaValor.setText("0.0");
        viewPagina.get(position).etDescontoPecaPorcentagem.setText("0.0");
        viewPagina.get(position).etDescontoServicoValor.setText("0.0");
        viewPagina.get(position).etDescontoServicoPorcentagem.setText("0.0");
    }

        /**
         * Reads a currency field as a number, and any parse failure gives 0.
         */
        private double getValorDecimal(EditText editText) {
            Double resposta;
            try {
                resposta = CurrencyTextWatcher.limparString(editText.getText().toString());
            } catch (Exception e) {
                resposta = 0.0;
            }
            return resposta;
        }


        /**
         * Returns true, after showing a warning, only when a discount request is stored in
         * preferences and, in demo mode, some item is also waiting for approval. Otherwise it
         * returns false and shows nothing.
         */
        private boolean alertaAguardandoDesconto() {
            if ((PreferenceHelper.isViewDemo(activity) && !aprovacaoPendente())
                    || PreferenceHelper.getRequisicaoDesconto(activity).isEmpty())
                return false;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Aten\u00e7\u00e3o").setMessage("Existe um desconto aguardando aprova\u00e7\u00e3o. Aguarde a decis\u00e3o do aprovador.")
                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            builder.show();
            return true;
        }

        /**
         * Replaces the shared request with a new operation-0 request for the tab the fragment
         * reports as selected, not for the page whose button was pressed. It carries both amounts,
         * or zeros when either holder is null, and is posted as CALCULAR_LIMPAR_DESCONTO. The
         * reply is handled in onTaskFinished.
         */
        private void calcularLimparDescontoGeral(ItemOrdemServico ibDescPecasGeral, ItemOrdemServico ibDescServicoGeral, boolean limparDesconto) {

            abaSelecionada = reclamacoesListener.getTabSelected();

            calcularLimparDescontoChamada = new CalcularLimparDescontoChamada();
            calcularLimparDescontoChamada.setTipoOperacao(0);
            calcularLimparDescontoChamada.setFilial(respostaLogin.getFilialPadrao());
            calcularLimparDescontoChamada.setLimparDesconto(limparDesconto);
            calcularLimparDescontoChamada.setCodigoOs(ordemServico.getCodigoOs());
            // A user code that is not an integer makes parseInt throw NumberFormatException, which
            // this method does not catch.
            calcularLimparDescontoChamada.setCodigoUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
            calcularLimparDescontoChamada.setTipoServico(listaServicoOs.get(abaSelecionada).getTipoServico());
            if (ibDescPecasGeral != null && ibDescServicoGeral != null) {

                if (!PreferenceHelper.isViewDemo(activity)) {
                    calcularLimparDescontoChamada.setPercDescItem(ibDescPecasGeral.getPorcentagemDesconto());
                    calcularLimparDescontoChamada.setValDescItem(ibDescPecasGeral.getValorDesconto());
                    calcularLimparDescontoChamada.setPercDescServ(ibDescServicoGeral.getPorcentagemDesconto());
                    calcularLimparDescontoChamada.setValDescServ(ibDescServicoGeral.getValorDesconto());
                } else {
                    // In demo mode, the amounts are also written to the selected ServicoOs so
                    // later redraws see them.
                    listaServicoOs.get(abaSelecionada).setPerDescPecas(ibDescPecasGeral.getPorcentagemDesconto());
                    listaServicoOs.get(abaSelecionada).setValDescPecas(ibDescPecasGeral.getValorDesconto());
                    listaServicoOs.get(abaSelecionada).setPerDescServ(ibDescServicoGeral.getPorcentagemDesconto());
                    listaServicoOs.get(abaSelecionada).setValDescServ(ibDescServicoGeral.getValorDesconto());
                    calcularLimparDescontoChamada.setPercDescItem(ibDescPecasGeral.getPorcentagemDesconto());
                    calcularLimparDescontoChamada.setValDescItem(ibDescPecasGeral.getValorDesconto());
                    calcularLimparDescontoChamada.setPercDescServ(ibDescServicoGeral.getPorcentagemDesconto());
                    calcularLimparDescontoChamada.setValDescServ(ibDescServicoGeral.getValorDesconto());
                }

            } else {
                calcularLimparDescontoChamada.setPercDescItem(0D);
                calcularLimparDescontoChamada.setValDescItem(0D);
                calcularLimparDescontoChamada.setPercDescServ(0D);
                calcularLimparDescontoChamada.setValDescServ(0D);
            }

            // If the request cannot be turned into JSON, the error is logged and shown, and
            // nothing is sent.
            try {
                calcularLimparDescontoTask = new PostTask(activity, this, calcularLimparDescontoChamada.toJson().toString(),
                        Service.Operation.CALCULAR_LIMPAR_DESCONTO, "Calculando desconto...");
                calcularLimparDescontoTask.execute();
            } catch (JSONException e) {
                IOUtilities.logException(activity, e);
                ErrorHandler.handle(fragManager, e);
            }
        }



        /**
         * The adapter wraps the model's own forms list, so a change to that list followed by
         * notifyDataSetChanged shows up on the page.
         */
        private void carregarFormasPagamento(int posicao) {
            viewPagina.get(posicao).formaPagAdapter =
                    new FormaPagamentoOsAdapter(activity,
                            listaServicoOs.get(posicao).getFormasPagamento());

            viewPagina.get(posicao).lvFormasPagamento.setAdapter(viewPagina.get(posicao).formaPagAdapter);

        }



        public void carregarItens() {
            // Only the assignment depends on instantiating. The braced block below runs on every
            // call, for whichever page abaSelecionada now names.
            if (!instantiating)
                abaSelecionada = reclamacoesListener.getTabSelected();
            {

                // Removes any red error borders left on the four discount fields.
                viewPagina.get(abaSelecionada).etDescontoPecaValor.setBackgroundResource(0);
                viewPagina.get(abaSelecionada).etDescontoPecaPorcentagem.setBackgroundResource(0);
                viewPagina.get(abaSelecionada).etDescontoServicoValor.setBackgroundResource(0);
                viewPagina.get(abaSelecionada).etDescontoServicoPorcentagem.setBackgroundResource(0);

                BigDecimal totalDesconto = BigDecimal.ZERO;
                BigDecimal totalAdicional = BigDecimal.ZERO;
                BigDecimal totalItens = BigDecimal.ZERO;
                BigDecimal totalServico = BigDecimal.ZERO;
                BigDecimal totalPecas = BigDecimal.ZERO;
                // Rows are rebuilt from scratch on each call, so row indexes match positions in
                // getItens.
                viewPagina.get(abaSelecionada).llItens.removeAllViews();

                int posicao = 0;
                for (ItemOrdemServico item : listaServicoOs.get(abaSelecionada).getItens()) {
                    viewPagina.get(abaSelecionada).llItens.addView(carregarItensLayout(
                            item,
                            abaSelecionada,
                            posicao));


                    double totalItemCalculado = item.getTotalItem();
                    // A row counts as pending when, in demo mode, its item awaits approval, or
                    // when it matches the stored request by nroLancamento, O.S. and service type.
                    // Pending rows switch to the awaiting icon below.
                    if ((PreferenceHelper.isViewDemo(activity) && item.isAguardandoAprovacao()) ||
                            (item.getNroLancamento().equals(calcularLimparDescontoChamada.getNroLancamento()) && calcularLimparDescontoChamada.getCodigoOs().equals(ordemServico.getCodigoOs()) &&
                                    calcularLimparDescontoChamada.getTipoServico().equals(listaServicoOs.get(abaSelecionada).getTipoServico()))) {
                        if ((item.getValorDesconto() == 0d) && (item.getPorcentagemDesconto() == 0d)) {
                            item.setValorDesconto(item.getTotalItem() / 100 * calcularLimparDescontoChamada.getPercDescItem());
                            item.setPorcentagemDesconto(calcularLimparDescontoChamada.getValDescItem() * 100 / item.getTotalItem());
                        }
                        // Outside demo mode the discount is taken off this item's total for the
                        // sums below, and the stored total is left as is. In demo mode the discount
                        // is subtracted only when summing below.
                        if (!PreferenceHelper.isViewDemo(activity))
                            totalItemCalculado = item.getTotalItem() - item.getValorDesconto();
                        mudarIconeAplicarDesconto(item, posicao);

                    }
                    // totalDesconto adds every item's discount, and totalItens adds the totals
                    // after discount. The parts and services sums use unit price × quantity,
                    // before discount. For example, a part with quantity 2 at 50, discount 10 and
                    // stored total 90 adds 100 to parts, 90 to items and 10 to discount.
                    totalDesconto = totalDesconto.add(new BigDecimal(item.getValorDesconto()));
                    if (!PreferenceHelper.isViewDemo(activity))
                        totalItens = totalItens.add(new BigDecimal(totalItemCalculado));
                    else
                        totalItens = totalItens.add(new BigDecimal(item.getTotalItem() - item.getValorDesconto()));
                    if (item.getTipo().equals("P"))
                        totalPecas = totalPecas.add(new BigDecimal(item.getValorUnitario() * item.getQuantidade()));
                    if (item.getTipo().equals("S"))
                        totalServico = totalServico.add(new BigDecimal(item.getValorUnitario() * item.getQuantidade()));
                    posicao++;
                }

                // The subtotal is the gross parts plus services, because totalAdicional is never
                // increased here.
                BigDecimal subtotalItens = totalAdicional
                        .add(totalPecas)
                        .add(totalServico);

                // The total turns red when the page has both a parts percentage and a parts value,
                // or when any item carries a discount.
                if((listaServicoOs.get(abaSelecionada).getPerDescPecas() > 0.00 && listaServicoOs.get(abaSelecionada).getValDescPecas() > 0.00) || totalDesconto.doubleValue() > 0.00) {
                    viewPagina.get(abaSelecionada).tvTotalItens.setTextColor(Color.parseColor("#FF0000"));
                } else {
                    viewPagina.get(abaSelecionada).tvTotalItens.setTextColor(Color.parseColor("#000000"));
                }

                // The model's item total comes from its own parts and services totals, not from
                // the rows summed above.
                listaServicoOs.get(abaSelecionada).setTotalItens(listaServicoOs.get(abaSelecionada).getValTotalPecas() + listaServicoOs.get(abaSelecionada).getValTotalServicos());

                BigDecimal bigDecimalVlrDesconto = new BigDecimal(totalDesconto.doubleValue());
                // The discount percentage is computed against the totals after discount. A
                // discount of 10 over totalItens of 90 shows "(11.11%)", and a zero discount shows
                // no percentage.
                double desconto = (bigDecimalVlrDesconto.doubleValue() * 100) / totalItens.doubleValue();
                String textoDesconto = desconto > 0 ? "(" + String.format("%.2f", (desconto)) + "%)" : "";
                viewPagina.get(abaSelecionada).tvTotalItensValorDesconto.setText(TextFormatter.formatCurrency(bigDecimalVlrDesconto.toString()) + textoDesconto);
                viewPagina.get(abaSelecionada).tvSubtotalItens.setText(TextFormatter.formatCurrency(subtotalItens.toString()));
                viewPagina.get(abaSelecionada).tvTotalPecas.setText(TextFormatter.formatCurrency(totalPecas.toString()));
                viewPagina.get(abaSelecionada).tvTotalServico.setText(TextFormatter.formatCurrency(totalServico.toString()));
                viewPagina.get(abaSelecionada).tvTotalItens.setText(TextFormatter.formatCurrency(totalItens.toString()));

                // The remove button is usable only while some discount is on the page.
                if (bigDecimalVlrDesconto.doubleValue()> 0) {
                    viewPagina.get(abaSelecionada).btRemoverDescontoItem.setAlpha(1.0F);
                    viewPagina.get(abaSelecionada).btRemoverDescontoItem.setEnabled(true);
                } else {
                    viewPagina.get(abaSelecionada).btRemoverDescontoItem.setAlpha(0.5f);
                    viewPagina.get(abaSelecionada).btRemoverDescontoItem.setEnabled(false);
                }

                // In demo mode, the O.S. total mirrors the items total. tvTotalOs is still null
                // while the page is first built, because carregarDadosRodape sets it after this
                // method runs.
                if (PreferenceHelper.isViewDemo(activity)) {
                    if (viewPagina.get(abaSelecionada).tvTotalOs != null)
                        viewPagina.get(abaSelecionada).tvTotalOs.setText(TextFormatter.formatCurrency(totalItens.toString()));
                }
            }
        }

        /**
         * Inflates one item row against the pager container without attaching it. The caller adds
         * it to the page's item list.
         */
        private View carregarItensLayout(final ItemOrdemServico item,
                                                 final int position,
                                                 final Integer posicao) {


            View itemLayout =  activity.getLayoutInflater().inflate(R.layout.encerramento_os_item_peca, parent, false);

            ImageView ivTipo = (ImageView)itemLayout.findViewById(R.id.ivTipo);
            TextView tvCodigoPeca = (TextView) itemLayout.findViewById(R.id.tvCodigoPeca);
            TextView tvDescricao = (TextView) itemLayout.findViewById(R.id.tvDescricao);
            TextView tvQtde = (TextView) itemLayout.findViewById(R.id.tvQtde);
            TextView tvVlrUnitario = (TextView)itemLayout.findViewById(R.id.tvVlrUnitario);
            final ImageButton ibAplDesc = (ImageButton) itemLayout.findViewById(R.id.ibAplDesc);
            TextView tvPorcDesc = (TextView) itemLayout.findViewById(R.id.tvPorcDesc);
            TextView tvVlrDesconto = (TextView) itemLayout.findViewById(R.id.tvVlrDesconto);
            TextView tvTotalItem = (TextView) itemLayout.findViewById(R.id.tvTotalItem);

            double itemOsTotalItem = 0d;
            double itemOsPorcentagemDesconto = 0d;
            double itemOsValorDesconto = 0d;

            // If reading the amounts throws NumberFormatException, both discounts fall back to 0,
            // and the total keeps whatever was read before the failure.
            try {
                itemOsPorcentagemDesconto = item.getPorcentagemDesconto();
                itemOsValorDesconto = item.getValorDesconto();
                itemOsTotalItem = item.getTotalItem();
            }
            catch (NumberFormatException nfe) {
                itemOsPorcentagemDesconto = 0d;
                itemOsValorDesconto = 0d;
            }
            // The discount columns turn red only when both the percentage and the value are
            // positive.
            if (itemOsPorcentagemDesconto > 0 && itemOsValorDesconto > 0) {
                tvPorcDesc.setTextColor(Color.parseColor("#FF0000"));
                tvVlrDesconto.setTextColor(Color.parseColor("#FF0000"));
                tvTotalItem.setTextColor(Color.parseColor("#FF0000"));
            }

            ivTipo.setImageResource((item.getTipo().equals("P") ? R.drawable.pecas : R.drawable.servico));
            tvCodigoPeca.setText(String.valueOf(item.getCodigo()));
            tvDescricao.setText(item.getDescricao());
            tvQtde.setText(String.valueOf(item.getQuantidade()));
            tvVlrUnitario.setText(TextFormatter.formatCurrency(item.getValorUnitario().doubleValue()));

            // A row that matches the stored request shows the requested amounts in place of the
            // item's own. With a total of 200 and a requested value of 30, it shows 170.
            if(item.getNroLancamento().intValue() == calcularLimparDescontoChamada.getNroLancamento() && ordemServico.getCodigoOs().equals(calcularLimparDescontoChamada.getCodigoOs())
                    && calcularLimparDescontoChamada.getTipoServico().equals(listaServicoOs.get(abaSelecionada).getTipoServico())) {
                tvPorcDesc.setText(String.valueOf(calcularLimparDescontoChamada.getPercDescItem()));
                tvVlrDesconto.setText(TextFormatter.formatCurrency(calcularLimparDescontoChamada.getValDescItem()));
                tvTotalItem.setText(TextFormatter.formatCurrency(itemOsTotalItem - calcularLimparDescontoChamada.getValDescItem()));
            }else {
                tvPorcDesc.setText(String.valueOf(item.getPorcentagemDesconto()));
                tvVlrDesconto.setText(TextFormatter.formatCurrency(item.getValorDesconto().doubleValue()));
                tvTotalItem.setText(TextFormatter.formatCurrency(itemOsTotalItem));
            }

            // Only items flagged "S" get a working discount button. Other items hide it with
            // INVISIBLE, which keeps the column in the row that mudarIconeAplicarDesconto reaches
            // by index.
            if (item.getAcrescimoDesconto().equals("S")) {
                ibAplDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(alertaAguardandoDesconto())
                            return;

                        // The row and item are recorded, and the item is marked as awaiting
                        // approval, as soon as the popup opens, before anything is sent.
                        positionLayoutSelecionado = posicao;
                        item.setAguardandoAprovacao(true);
                        itemOsSelecionada = item;
                        int tipoListaApi;
                        if (item.getTipo().equals("S")) {
                            tipoListaApi = FLAG_DESCONTO_SERVICO;
                        } else {
                            tipoListaApi = FLAG_DESCONTO_PECA;
                        }

                        buildPopupDesconto();

                        PopupHandler.definirTamanhoPopup(activity, WIDTH_POPUP_DESCONTO, HEIGHT_POPUP_DESCONTO, popupDesconto);
                        buildPopupDescontoView(item, tipoListaApi, position);
                    }
                });
            } else {
                ibAplDesc.setVisibility(View.INVISIBLE);
            }
            // The row index is stored as the tag, matching its index in the item list.
            itemLayout.setTag(posicao);
            return itemLayout;
        }

        /**
         * Looks up the footer views in view, the page just inflated, so it must run inside
         * instantiateItem after the inflate. It fills the amounts from the model and wires the
         * franchise box, then ends the instantiating phase.
         */
        public void carregarDadosRodape(final int position) {
            viewPagina.get(position).tvAdicional = (TextView) view.findViewById(R.id.tvAdicional);
            viewPagina.get(position).tvFranquia = (TextView) view.findViewById(R.id.tvFranquia);
            viewPagina.get(position).cbFranquia = (CheckBox)view.findViewById(R.id.cb_franquia);
            viewPagina.get(position).tvIssRetido = (TextView) view.findViewById(R.id.tvIssRetido);
            viewPagina.get(position).tvIcmsDesc = (TextView) view.findViewById(R.id.tvIcmsDesc);
            viewPagina.get(position).tvPcc = (TextView) view.findViewById(R.id.tvPcc);
            viewPagina.get(position).tvVlrIr = (TextView) view.findViewById(R.id.tvVlrIr);
            viewPagina.get(position).tvInssRetido = (TextView) view.findViewById(R.id.tvInssRetido);
            viewPagina.get(position).tvPisCofins = (TextView) view.findViewById(R.id.tvPisCofins);
            viewPagina.get(position).tvIpi = (TextView) view.findViewById(R.id.tvIpi);
            viewPagina.get(position).tvIcmsRetido = (TextView) view.findViewById(R.id.tvIcmsRetido);
            viewPagina.get(position).tvTotalOs = (TextView) view.findViewById(R.id.tv_total_os);

            viewPagina.get(position).tvAdicional.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValAdicional().doubleValue()));
            viewPagina.get(position).tvFranquia.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValFranquia().doubleValue()));

            viewPagina.get(position).tvIssRetido.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValIssRetido().doubleValue()));
            viewPagina.get(position).tvIcmsDesc.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValIcmsComDesconto().doubleValue()));
            viewPagina.get(position).tvPcc.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValPCC().doubleValue()));

            viewPagina.get(position).tvVlrIr.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValIr().doubleValue()));
            viewPagina.get(position).tvInssRetido.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValInssRetido().doubleValue()));
            viewPagina.get(position).tvPisCofins.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValPisCofins().doubleValue()));

            viewPagina.get(position).tvIpi.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValIpi().doubleValue()));
            viewPagina.get(position).tvIcmsRetido.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValIcmsRetido().doubleValue()));
            viewPagina.get(position).tvTotalOs.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValTotal().doubleValue()));



            // The checked state is set before the listener is attached, so restoring it does not
            // subtract or restore the franchise.
            viewPagina.get(position).cbFranquia.setChecked(listaServicoOs.get(position).isFranquiaChecked());

            if(listaServicoOs.get(position).isFranquiaEnabled()){
                viewPagina.get(position).cbFranquia.setEnabled(true);
            }else{
                viewPagina.get(position).cbFranquia.setEnabled(false);
            }

            // Stores the choice, asks the activity to take the franchise off or put it back on the
            // total, then writes this page's new total into the total label of every page held in
            // viewPagina.
            viewPagina.get(position).cbFranquia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                    listaServicoOs.get(position).setFranquiaChecked(checked);

                    if (checked) {
                        ((EncerramentoActivity) activity).abaterFranquiaTotalOs(position);
                    } else {
                        ((EncerramentoActivity) activity).removerFranquiaTotalOs(position);
                    }

                    for (Integer tipoServico : viewPagina.keySet()) {
                        viewPagina.get(tipoServico).tvTotalOs.setText(TextFormatter.formatCurrency(listaServicoOs.get(position).getValTotal().doubleValue()));
                    }
                }
            });

            instantiating = false;
        }


        /**
         * Builds and shows the advances popup over a dimmed background.
         * buildPopupAdiantamentosView must follow, because it reads layoutPopupAdiantamentos.
         */
        public void buildPopupAdiantamentos() {
            LinearLayout llAdiantamentoPopUp = (LinearLayout) view.findViewById(R.id.llAdiantamentoPopUp);
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            layoutPopupAdiantamentos = layoutInflater.inflate(R.layout.encerramento_adiantamento_popup, llAdiantamentoPopUp);
            popupAdiantamentos = new PopupWindow(activity);
            popupAdiantamentos.setContentView(layoutPopupAdiantamentos);
            popupAdiantamentos.setFocusable(true);
            popupAdiantamentos.setBackgroundDrawable(new BitmapDrawable());
            popupAdiantamentos.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

            if (Build.VERSION.SDK_INT == 24) {

                // No Android 7.0 o popup é reposicionado no centro da tela depois do layout
                layoutPopupAdiantamentos.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        layoutPopupAdiantamentos.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        int width = layoutPopupAdiantamentos.getMeasuredWidth();
                        int height = layoutPopupAdiantamentos.getMeasuredHeight();

                        // The popup is centred horizontally on the page and placed a quarter of
                        // its height above the vertical centre. With a page of 1200×800 and a
                        // popup of 600×400, it goes to (300, 300).
                        float px = (float) (view.getWidth() / 2 - width / 2);
                        float py = (float) (view.getHeight() / 2 - height / 4);

                        popupAdiantamentos.update((int) px, (int) py, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                });
            }

            popupAdiantamentos.showAtLocation(layoutPopupAdiantamentos, Gravity.CENTER, 0, 0);
            popupAdiantamentos.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    // Dismissing the popup drops the advances state, so a later type "A" selection
                    // is sent without advances until the server asks again.
                    formaAdiantamento = null;
                    adiantamentos = null;
                    ((EncerramentoActivity) activity).hideBackgroundDark();
                }
            });
            ((EncerramentoActivity) activity).showBackgroundDark();
        }

    /**
     * Needs adiantamentos and formaAdiantamento set, which the SELECIONAR_FORMA_PAGAMENTO reply
     * with code 2708 provides. OK sends the same form again with the chosen split.
     */
    public void buildPopupAdiantamentosView(final int position) {
        etValorCompra = (EditText) layoutPopupAdiantamentos.findViewById(R.id.etValorCompra);
        btOKAdiantamentos = (Button) layoutPopupAdiantamentos
                .findViewById(R.id.btOkAdiantamentos);
        btCancelarAdiantamentos = (Button) layoutPopupAdiantamentos
                .findViewById(R.id.btCancelarAdiantamentos);

        adiantamentoAdapter = new AdiantamentoAdapter(this.activity, this.adiantamentos);

        lvAdiantamentos = (ListView) layoutPopupAdiantamentos.findViewById(R.id.lvAdiantamentos);
        lvAdiantamentos.setAdapter(adiantamentoAdapter);

        // Shows the value of the type "A" form that the advances must add up to.
        etValorCompra.setText(TextFormatter.formatCurrencyNoSymbol(formaAdiantamento.getValor()));

        btOKAdiantamentos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // adiantamentos is non-null now, so selecionarFormaPgto attaches it to the request
                // for the type "A" form.
                if (validaAdiantamentos()) {
                    selecionarFormaPgto(position, formaAdiantamento);
                }
            }
        });

        btCancelarAdiantamentos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAdiantamentos.dismiss();
            }
        });
    }

    /**
     * Each advance's selected amount must not exceed its available amount, and the selected
     * amounts together must equal the form value exactly. For a form of 300, selecting 100 and 200
     * passes, while 100 and 150 fails with the purchase-value message.
     */
    private boolean validaAdiantamentos() {
        BigDecimal valorTotalAdiantamentos = BigDecimal.ZERO;
        for (Adiantamento adiantamento : adiantamentos) {
            if (adiantamento.getValorSelecionado() > adiantamento.getValor()) {
                AlertaResponseUtil.exibeMensagemAlerta("O valor selecionado do " +
                        "item \"" + adiantamento.getDesOrigem() + "\" não é compatível com o valor total.", activity, null);
                return false;
            }

            valorTotalAdiantamentos = valorTotalAdiantamentos.add(BigDecimal.valueOf(adiantamento.getValorSelecionado()));
        }

        // The sum is kept in decimal form, so amounts with cents compare as written rather than to
        // the last bit of a double.
        if (valorTotalAdiantamentos.compareTo(BigDecimal.valueOf(formaAdiantamento.getValor())) != 0) {
            AlertaResponseUtil.exibeMensagemAlerta("O valor dos adiantamentos não é " +
                    "compatível com o valor da compra!", activity, null);
            return false;
        }

        return true;
    }

    /**
     * Starts each individual discount from an empty shared request, which drops any previous one,
     * then shows the popup over a dimmed background. buildPopupDescontoView fills it afterwards.
     */
    public void buildPopupDesconto() {
        calcularLimparDescontoChamada = new CalcularLimparDescontoChamada();

        LinearLayout llPopupDesconto = (LinearLayout) view.findViewById(R.id.ll_encerramento_desconto_pecas_popup);

        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPopupDesconto = layoutInflater.inflate(R.layout.encerramento_desconto_pecas_popup, llPopupDesconto);

        popupDesconto = new PopupWindow(activity);
        popupDesconto.setContentView(layoutPopupDesconto);
        popupDesconto.setFocusable(true);
        popupDesconto.setBackgroundDrawable(new BitmapDrawable());
        popupDesconto.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // On API 24 the popup is re-centred over the view once its size is measured
        if(Build.VERSION.SDK_INT == 24) {
            layoutPopupDesconto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layoutPopupDesconto.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = layoutPopupDesconto.getMeasuredWidth();
                    int height = layoutPopupDesconto.getMeasuredHeight();
                    float xCenter = (view.getWidth() / 2) - (width / 2);
                    float yCenter = (view.getHeight() / 2) - (height / 4);
                    popupDesconto.update((int)xCenter, (int)yCenter, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });
        }

        popupDesconto.showAtLocation(layoutPopupDesconto, Gravity.CENTER, 0, 0);

        popupDesconto.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((EncerramentoActivity) activity).hideBackgroundDark();
            }
        });

        ((EncerramentoActivity) activity).showBackgroundDark();
    }

    /**
     * Fills the discount popup for one item. Its limits come from the item's total before
     * discount: a stored total of 180 with a discount of 20 gives a ceiling of 200.
     */
    public void buildPopupDescontoView(final ItemOrdemServico item, final int flagItem, final int position) {

        tvTituloPopup = (TextView) layoutPopupDesconto.findViewById(R.id.tvTituloPopup);
        tvDescItem = (TextView) layoutPopupDesconto.findViewById(R.id.tvDescItem);
        llSalvarDesconto = (LinearLayout) layoutPopupDesconto.findViewById(R.id.ll_salvar_desconto);
        llEditarDesconto = (LinearLayout) layoutPopupDesconto.findViewById(R.id.ll_editar_desconto);
        llExcluirDesconto = (LinearLayout) layoutPopupDesconto.findViewById(R.id.ll_excluir_desconto);
        llDescontoExibir = (LinearLayout) layoutPopupDesconto
                .findViewById(R.id.ll_encerramento_desconto_popup_exibir);
        tvPorcentagem = (TextView) layoutPopupDesconto
                .findViewById(R.id.tvPorcentagem);
        tvValor = (TextView) layoutPopupDesconto
                .findViewById(R.id.tvValor);
        llDescontoEditar = (LinearLayout) layoutPopupDesconto
                .findViewById(R.id.ll_encerramento_desconto_popup_editar);
        etPorcentagem = (EditText) layoutPopupDesconto
                .findViewById(R.id.etPorcentagem);
        etValor = (EditText) layoutPopupDesconto.findViewById(R.id.etValor);
        tvMsgValidaDesconto = (TextView) layoutPopupDesconto
                .findViewById(R.id.tvMsgValidaDesconto);

        String mensagemTituloPopup = flagItem == FLAG_DESCONTO_PECA ? "Desconto - Peças" : "Desconto - Serviços";
        tvTituloPopup.setText(mensagemTituloPopup);
        tvMsgValidaDesconto.setVisibility(View.GONE);

        final Double totalValor = item.getTotalItem() + item.getValorDesconto();

        // Works like the page's percentage watcher against the pre-discount total, and keeps its
        // last accepted percentage in the services field whichever kind of item is open.
        etPorcentagem.addTextChangedListener(new TextWatcher() {
            DecimalFormat formatter;
            DecimalFormatSymbols symbols;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {

                    etPorcentagem.removeTextChangedListener(this);

                    Double valor = DecimalTextWatcher.limparString(s.toString()).doubleValue();

                    if (valor <= 100) {
                        ultimaPorcentagemServicoAprovado = valor;
                        // With a ceiling of 200, typing 10 percent writes 20.0 to the value field.
                        if (editandoPorcentagem) {
                            etValor.setText(String
                                    .valueOf(totalValor / 100 * valor));
                        }
                    } else {
                        Toast.makeText(activity,
                                "Porcentagem não pode ser maior que 100%!",
                                Toast.LENGTH_SHORT).show();
                        etPorcentagem.setText(String
                                .valueOf(ultimaPorcentagemServicoAprovado));
                    }

                    editandoPorcentagem = true;

                    etPorcentagem.addTextChangedListener(this);
                    etPorcentagem.setSelection(etPorcentagem.getText().length());
                } else if (s != null && s.length() == 0) {
                    etPorcentagem.removeTextChangedListener(this);
                    etPorcentagem.setText("0.0");
                    etPorcentagem.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                etPorcentagem.removeTextChangedListener(this);

                String text = "";
                symbols = new DecimalFormatSymbols(new Locale("pt", "BR"));

                symbols.setDecimalSeparator(',');

                symbols.setGroupingSeparator('.');

                formatter = new DecimalFormat("#,##0.00", symbols);

                if (DecimalTextWatcher
                        .limparString(editable.toString()).doubleValue() <= 100) {
                    text = formatter.format(DecimalTextWatcher
                            .limparString(editable.toString()));
                } else {
                    text = formatter.format(ultimaPorcentagemServicoAprovado);
                }

                etPorcentagem.setText(text);
                etPorcentagem.setSelection(etPorcentagem.getText().length());

                etPorcentagem.addTextChangedListener(this);
            }
        });

        // Accepts values up to the pre-discount total, formats them as currency and derives the
        // percentage. With a ceiling of 200, 50 gives 25.0 percent.
        etValor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s != null && s.length() > 0) {

                    Double valor;
                    try {
                        valor = CurrencyTextWatcher.limparString(s.toString());
                    } catch (Exception e) {
                        valor = 0d;
                    }

                    if (valor <= totalValor) {
                        etValor.removeTextChangedListener(this);

                        String text = "";
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols(new
                                Locale("pt", "BR"));

                        symbols.setDecimalSeparator(',');
                        symbols.setGroupingSeparator('.');
                        DecimalFormat formatter = new DecimalFormat("R$ #,##0.00",
                                symbols);
                        text = formatter.format(valor);

                        etValor.setText(text);
                        etValor.setSelection(text.length());

                        if (!editandoPorcentagem) {
                            etPorcentagem.setText(String
                                    .valueOf((valor * 100) / totalValor));
                        }

                        editandoPorcentagem = false;

                        ultimoValorServicoAprovado = valor;

                        etValor.addTextChangedListener(this);
                    } else {
                        Toast.makeText(activity, "Valor maior que o valor total!",
                                Toast.LENGTH_SHORT).show();
                        etValor.setText(String.valueOf(ultimoValorServicoAprovado));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // An item opens in read-only view, with edit and delete offered. The other branch covers
        // the page-level parts or services discount.
        if (item != null) {
            tvDescItem.setVisibility(View.VISIBLE);
            tvDescItem.setText(item.getDescricao());
            tvPorcentagem.setText(String.valueOf(item.getPorcentagemDesconto()));
            tvValor.setText(String.valueOf(item.getValorDesconto()));
            etPorcentagem.setText(String.valueOf(item.getPorcentagemDesconto()));
            etValor.setText(String.valueOf(item.getValorDesconto()).replace(",", ".")
                    .replace("R$", "").trim());
            llDescontoExibir.setVisibility(View.VISIBLE);
            llDescontoEditar.setVisibility(View.GONE);
        } else {
            tvDescItem.setVisibility(View.GONE);

            // A page that already has both a percentage and a value for the chosen kind shows them
            // read-only. Otherwise the popup starts in edit mode with the keyboard up.
            if ((flagItem == FLAG_DESCONTO_PECA && listaServicoOs.get(position).getPerDescPecas() > 0
                    && listaServicoOs.get(position).getValDescPecas() > 0)
                    ||
                    (flagItem == FLAG_DESCONTO_SERVICO && listaServicoOs.get(position).getPerDescServ() > 0
                            && listaServicoOs.get(position).getValDescServ() > 0)) {
                if (flagItem == FLAG_DESCONTO_PECA) {
                    tvPorcentagem.setText(Double.toString(listaServicoOs.get(position)
                            .getPerDescPecas()));
                    tvValor.setText(Double.toString(listaServicoOs.get(position)
                            .getValDescPecas()));
                    etPorcentagem.setText(Double.toString(listaServicoOs.get(position)
                            .getPerDescPecas()));
                    etValor.setText(Double.toString(listaServicoOs.get(position)
                            .getValDescPecas()).replace(",", ".").replace("R$", "")
                            .trim());
                } else {
                    tvPorcentagem.setText(Double.toString(listaServicoOs.get(position)
                            .getPerDescServ()));
                    tvValor.setText(Double.toString(listaServicoOs.get(position)
                            .getValDescServ()));
                    etPorcentagem.setText(Double.toString(listaServicoOs.get(position)
                            .getPerDescServ()));
                    etValor.setText(Double.toString(listaServicoOs.get(position)
                            .getValDescServ()).replace(",", ".").replace("R$", "").trim());
                }
                llDescontoExibir.setVisibility(View.VISIBLE);
                llDescontoEditar.setVisibility(View.GONE);
            } else {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                etPorcentagem.requestFocus();
                imm.toggleSoftInput(InputMethodManager.RESULT_SHOWN, 0);
                imm.showSoftInput(etPorcentagem, InputMethodManager.SHOW_IMPLICIT);
                tvPorcentagem.setText(Double.toString(0.0));
                tvValor.setText(Double.toString(0.0));
                etValor.setText(Double.toString(0.0).replace(",", ".")
                        .replace("R$", "").trim());
                // For a new discount, only Save is shown, and it moves to the right edge because
                // Delete is hidden.
                llEditarDesconto.setVisibility(View.GONE);
                llSalvarDesconto.setVisibility(View.VISIBLE);
                llExcluirDesconto.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llSalvarDesconto
                        .getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                llSalvarDesconto.setLayoutParams(params);
                llDescontoExibir.setVisibility(View.GONE);
                llDescontoEditar.setVisibility(View.VISIBLE);
            }
        }

        // Edit switches to the input fields and places Save to the left of Delete with a small top
        // margin.
        llEditarDesconto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llEditarDesconto.setVisibility(View.GONE);
                llSalvarDesconto.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llSalvarDesconto.getLayoutParams();
                params.addRule(RelativeLayout.LEFT_OF, llExcluirDesconto.getId());
                params.setMargins(0, 4, 0, 0);
                llSalvarDesconto.setLayoutParams(params);
                llDescontoExibir.setVisibility(View.GONE);
                llDescontoEditar.setVisibility(View.VISIBLE);
            }
        });

        // Save needs a filled percentage. For an item, it stores the amounts and marks the
        // discount as individual, then sends an operation-0 request through
        // calcularLimparDescontoIndividual and closes the popup.
        llSalvarDesconto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validarCamposDesconto()) {
                    if (item != null) {
                        double porcDesc = DecimalTextWatcher.limparString(etPorcentagem.getText().toString());
                        double valorDesc = DecimalTextWatcher.limparString(etValor.getText().toString()
                                .replace("R$", "").trim());

                        item.setPorcentagemDesconto(porcDesc);
                        item.setValorDesconto(valorDesc);
                        item.setDescontoIndividual(true);
                    } else {
                        double porcDesc = DecimalTextWatcher.limparString(etPorcentagem.getText().toString());
                        double valorMarca = DecimalTextWatcher.limparString(etValor.getText().toString()
                                .replace("R$", "").trim());
                        double valorDesc = valorMarca * porcDesc;

                        listaServicoOs.get(position).setPerDescPecas(porcDesc);
                        listaServicoOs.get(position).setValDescPecas(valorDesc);
                    }

                    if (PreferenceHelper.isViewDemo(activity)) {
                        recarregarDadosDemo = false;
                    }

                    calcularLimparDescontoChamada.setTipoOperacao(0);
                    calcularLimparDescontoIndividual(item, flagItem, false);
                    popupDesconto.dismiss();
                    ((EncerramentoActivity) activity).hideBackgroundDark();
                } else {
                    ((EncerramentoActivity) activity).showBackgroundDark();
                }

            }
        });

        // Delete zeroes the item's or the page's parts discount and redraws. Outside demo mode, it
        // also sends an operation-0 request that now carries the zeroed item amounts.
        llExcluirDesconto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Double zero = 0.0;
                if (item != null) {
                    item.setPorcentagemDesconto(zero);
                    item.setValorDesconto(zero);
                    item.setDescontoIndividual(false);
                    if (PreferenceHelper.isViewDemo(activity)) {
                        item.setAguardandoAprovacao(false);
                    }
                    carregarItens();
                } else {
                    listaServicoOs.get(position).setPerDescPecas(zero);
                    listaServicoOs.get(position).setValDescPecas(zero);
                    carregarItens();
                }
                recarregarDadosDemo = true;

                if (!PreferenceHelper.isViewDemo(activity)) {
                    calcularLimparDescontoChamada.setTipoOperacao(0);
                    calcularLimparDescontoIndividual(item, flagItem, false);
                }

                popupDesconto.dismiss();
                ((EncerramentoActivity) activity).hideBackgroundDark();
            }
        });
    }

    /**
     * Checks only the percentage field. When it is empty, the field gets a red border and a
     * non-cancelable dialog asks for a discount.
     */
    private boolean validarCamposDesconto(){
        String mensagem = "";
        boolean erro = false;
        if(etPorcentagem.getText().toString().isEmpty()){
            etPorcentagem.setBackgroundResource(R.drawable.red_rounded_border_1dp);
            erro = true;
        }

        if (erro){
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            mensagem += "\nPreencha algum dos campos de desconto antes de enviar!";

            dialog.setTitle("Campos obrigatórios!");
            dialog.setMessage(mensagem)
                    .setCancelable(false);

            dialog.show();

            return false;
        }

        return true;
    }

    private boolean validarCamposDescontoGeral(ViewHolder vHolder){
        if(vHolder.etDescontoPecaValor.getText().toString().equals("")
                && vHolder.etDescontoPecaPorcentagem.getText().toString().equals("")
                && vHolder.etDescontoServicoValor.getText().toString().equals("")
                && vHolder.etDescontoServicoPorcentagem.getText().toString().equals("")){
        }

        return true;
    }

    /**
     * Fills the shared request and posts it as CALCULAR_LIMPAR_DESCONTO, keeping whatever
     * operation, cancel flag and note the caller already set. A null item sends zeros for all four
     * amounts and leaves the service type and nroLancamento as they were.
     */
    public void calcularLimparDescontoIndividual (ItemOrdemServico itemOrdemServico, int tipo, boolean isLimpar) {
        abaSelecionada = reclamacoesListener.getTabSelected();
        calcularLimparDescontoChamada.setFilial(respostaLogin.getFilialPadrao());
        calcularLimparDescontoChamada.setLimparDesconto(isLimpar);
        calcularLimparDescontoChamada.setCodigoOs(ordemServico.getCodigoOs());
        calcularLimparDescontoChamada.setCodigoUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
        if (itemOrdemServico == null){
            calcularLimparDescontoChamada.setPercDescItem(0d);
            calcularLimparDescontoChamada.setValDescItem(0d);
            calcularLimparDescontoChamada.setPercDescServ(0d);
            calcularLimparDescontoChamada.setValDescServ(0d);
        }else {
            // The item's nroLancamento ties the request to this row, so carregarItens can match it
            // and draw the row as pending.
            calcularLimparDescontoChamada.setTipoServico(listaServicoOs.get(abaSelecionada).getTipoServico());
            calcularLimparDescontoChamada.setNroLancamento(itemOrdemServico.getNroLancamento());

            // FLAG_DESCONTO_PECA fills the parts fields and FLAG_DESCONTO_SERVICO the services
            // fields, with the other kind zeroed. Any other type fills the parts fields. In demo
            // mode, the same amounts are copied onto the ServicoOs.
            if (tipo == FLAG_DESCONTO_PECA) {
                if (PreferenceHelper.isViewDemo(activity)){
                    listaServicoOs.get(abaSelecionada).setPerDescPecas(itemOrdemServico.getPorcentagemDesconto());
                    listaServicoOs.get(abaSelecionada).setValDescPecas(itemOrdemServico.getValorDesconto());
                    listaServicoOs.get(abaSelecionada).setPerDescServ(0d);
                    listaServicoOs.get(abaSelecionada).setValDescServ(0d);
                }
                calcularLimparDescontoChamada.setPercDescItem(itemOrdemServico.getPorcentagemDesconto());
                calcularLimparDescontoChamada.setValDescItem(itemOrdemServico.getValorDesconto());
                calcularLimparDescontoChamada.setPercDescServ(0d);
                calcularLimparDescontoChamada.setValDescServ(0d);
            }else if (tipo == FLAG_DESCONTO_SERVICO) {
                if (PreferenceHelper.isViewDemo(activity)){
                    listaServicoOs.get(abaSelecionada).setPerDescPecas(0d);
                    listaServicoOs.get(abaSelecionada).setValDescPecas(0d);
                    listaServicoOs.get(abaSelecionada).setPerDescServ(itemOrdemServico.getPorcentagemDesconto());
                    listaServicoOs.get(abaSelecionada).setValDescServ(itemOrdemServico.getValorDesconto());
                }
                calcularLimparDescontoChamada.setPercDescItem(0d);
                calcularLimparDescontoChamada.setValDescItem(0d);
                calcularLimparDescontoChamada.setPercDescServ(itemOrdemServico.getPorcentagemDesconto());
                calcularLimparDescontoChamada.setValDescServ(itemOrdemServico.getValorDesconto());
            }else {
                calcularLimparDescontoChamada.setPercDescItem(itemOrdemServico.getPorcentagemDesconto());
                calcularLimparDescontoChamada.setValDescItem(itemOrdemServico.getValorDesconto());
                calcularLimparDescontoChamada.setPercDescServ(0d);
                calcularLimparDescontoChamada.setValDescServ(0d);
            }
        }

        try {
            calcularLimparDescontoTask = new PostTask(activity, this, calcularLimparDescontoChamada.toJson().toString(),
                    Service.Operation.CALCULAR_LIMPAR_DESCONTO, "Calculando desconto...");
            calcularLimparDescontoTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(activity, e);
            ErrorHandler.handle(fragManager, e);
        }
    }


    // Popups
    public void buildPopupFormaPgto() {
        // Builds and shows the payment-form popup over a dimmed background.
        // buildPopupFormaPgtoView must follow, because it reads layoutPopupFormasPgto.
        ScrollView llPopupFormaPgto = (ScrollView) view.findViewById(R.id.ll_encerramento_forma_pgto_popup);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPopupFormasPgto = layoutInflater.inflate(R.layout.encerramento_os_forma_pgto_popup, llPopupFormaPgto);

        popupFormasPgto = new PopupWindow(activity);
        popupFormasPgto.setContentView(layoutPopupFormasPgto);
        popupFormasPgto.setFocusable(true);
        popupFormasPgto.setBackgroundDrawable(new BitmapDrawable());
        popupFormasPgto.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            ViewTreeObserver vto = layoutPopupFormasPgto.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layoutPopupFormasPgto.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = layoutPopupFormasPgto.getMeasuredWidth();
                    int height = layoutPopupFormasPgto.getMeasuredHeight();
                    float x = view.getWidth() / 2 - width / 2;
                    float y = view.getHeight() / 2 - height / 4;
                    popupFormasPgto.update((int)x, (int)y, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });
        }

        popupFormasPgto.showAtLocation(layoutPopupFormasPgto, Gravity.CENTER, 0, 0);
        popupFormasPgto.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((EncerramentoActivity) activity).hideBackgroundDark();
                // Dismissing the popup drops the pick and its highlight, so reopening the popup
                // starts with nothing selected.
                formaPgtoSelecionado = null;
                if (formaPgtoPopupAdapter != null)
                    formaPgtoPopupAdapter.resetSelected();
            }
        });
        ((EncerramentoActivity) activity).showBackgroundDark();
    }
	/**
	 * A non-null item opens an existing form for viewing and deleting. Null opens the add mode,
	 * which lists formasPgtoPopup and prefills the remaining value.
	 */
	public void buildPopupFormaPgtoView(final FormaPagamento item, final int position){
		abaSelecionada = reclamacoesListener.getTabSelected();
		tvDescItemFormaPgto = (TextView) layoutPopupFormasPgto.findViewById(R.id.tvDescItem);
		llSalvarFormaPgto = (LinearLayout) layoutPopupFormasPgto.findViewById(R.id.ll_salvar_forma_pgto);
		llExcluirFormaPgto = (LinearLayout) layoutPopupFormasPgto.findViewById(R.id.ll_excluir_forma_pgto);
		llFormaPgtoExibir = (LinearLayout) layoutPopupFormasPgto.findViewById(R.id.ll_forma_pgto_popup_exibir);
		tvDescFormaPgto = (TextView) layoutPopupFormasPgto.findViewById(R.id.tvDescFormaPgto);
		tvVencimento = (TextView) layoutPopupFormasPgto.findViewById(R.id.tvVencimento);
		tvValorFormaPgto = (TextView) layoutPopupFormasPgto.findViewById(R.id.tvValorFormaPgto);

		llFormaPgtoEditar = (RelativeLayout) layoutPopupFormasPgto.findViewById(R.id.ll_forma_pgto_popup_editar);
		llSelecionarFormaPgto = (LinearLayout) layoutPopupFormasPgto.findViewById(R.id.llSelecionarFormaPgto);
		lvFormasPgto = (ListView) layoutPopupFormasPgto.findViewById(R.id.lv_formas_pgto);
		etVencimento = (EditText) layoutPopupFormasPgto.findViewById(R.id.etVencimento);
		etValorFormaPgto = (EditText) layoutPopupFormasPgto.findViewById(R.id.etValorFormaPgto);
		etPorcentagemFormaPgto = (EditText) layoutPopupFormasPgto.findViewById(R.id.et_forma_pgto_porcentagem);
		viewGroupFormaPgto = (ScrollView) layoutPopupFormasPgto.findViewById(R.id.ll_encerramento_forma_pgto_popup);
		// The due-date field stays disabled until a form that enables it is picked.
		etVencimento.setEnabled(false);
		//============== formatadores ==============
		DecimalFormatSymbols decimalFormatSymbol = new DecimalFormatSymbols(new Locale("pt","BR"));
		decimalFormatSymbol.setDecimalSeparator(',');
		decimalFormatSymbol.setGroupingSeparator('.');

		final DecimalFormat decimalFormat = new DecimalFormat("#,##0.00",decimalFormatSymbol);
		final DecimalFormat decimalFormatMoeda = new DecimalFormat("R$ #,##0.00",decimalFormatSymbol);
		
		if(item != null) {
			tvDescItemFormaPgto.setVisibility(View.VISIBLE);
			tvDescItemFormaPgto.setText(item.getDescricao());

			llSelecionarFormaPgto.setVisibility(View.GONE);
			tvDescFormaPgto.setText(item.getDescricao());
			tvVencimento.setText(Integer.toString(item.getNroDias()));
			tvValorFormaPgto.setText(TextFormatter.formatCurrencyNoSymbol(item.getValor()));
			etVencimento.setText(item.getDataVencimento());
			etValorFormaPgto.setText(TextFormatter.formatCurrencyNoSymbol(item.getValor()));
			llFormaPgtoExibir.setVisibility(View.VISIBLE);
			llFormaPgtoEditar.setVisibility(View.GONE);
			llSelecionarFormaPgto.setVisibility(View.GONE);

			llExcluirFormaPgto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// In demo mode, the form is removed locally: the loop keeps the index of the
					// last form whose condition matches the shown one.
					if(PreferenceHelper.isViewDemo(activity)) {

						int pos = 0;
						int cont = 0;
						for (FormaPagamento formaPagamento : listaServicoOs.get(abaSelecionada).getFormasPagamento()) {
							if(formaPagamento.getCondicao() == item.getCondicao()) {
								pos = cont;
							}
							cont++;
						}
						listaServicoOs.get(abaSelecionada).getFormasPagamento().remove(pos);
						viewPagina.get(abaSelecionada).formaPagAdapter.notifyDataSetChanged();
					} else {
						// Outside demo mode, the server removes the form, and its
						// REMOVER_FORMA_PAGAMENTO reply reloads the O.S. whether it succeeds or
						// not.
						final RemoverFormaPagamentoChamada chamada = new RemoverFormaPagamentoChamada();
						chamada.setFilial(respostaLogin.getFilialPadrao());
						chamada.setCodigoOs(ordemServico.getCodigoOs());
						chamada.setUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
						chamada.setTipoServico(listaServicoOs.get(position).getTipoServico());
						chamada.setCondicaoPagamento(item.getCondicao());
						try {
							removerFormasPgtoTask = new PostTask(activity, postTaskListener, chamada.toJson().toString(), Service.Operation.REMOVER_FORMA_PAGAMENTO);
							removerFormasPgtoTask.execute();
						}catch (JSONException  e) {
							IOUtilities.logException(activity, e);
							ErrorHandler.handle(fragManager, e);
						}
					}
					// The popup closes right away in both modes, without waiting for the reply.
					popupFormasPgto.dismiss();
				}
			});
		}else {
			tvDescItemFormaPgto.setVisibility(View.GONE);

			llSelecionarFormaPgto.setVisibility(View.VISIBLE);
			// The list shows the forms from the last BUSCAR_FORMAS_PGTO reply.
			formaPgtoPopupAdapter = new FormaPagamentoPopupAdapter(activity, formasPgtoPopup);
			lvFormasPgto.setAdapter(formaPgtoPopupAdapter);
			/* Impede que o container pai intercepte a rolagem da lista. */
			lvFormasPgto.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			llSalvarFormaPgto.setVisibility(View.VISIBLE);
			llExcluirFormaPgto.setVisibility(View.GONE);
			RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) llSalvarFormaPgto.getLayoutParams();
			l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			llSalvarFormaPgto.setLayoutParams(l);
			llFormaPgtoExibir.setVisibility(View.GONE);
			llFormaPgtoEditar.setVisibility(View.VISIBLE);
			llSelecionarFormaPgto.setVisibility(View.VISIBLE);
			// The maximum is recomputed from scratch here and replaces any value computed lazily
			// before. With a total of 500 and existing forms of 150, it is 350, and the value
			// field starts at "350,00".
			listaServicoOs.get(position).setValorMaximoFormaPagamento(0.0d);
			Double total = 0.0d;
			for (FormaPagamento forPgto : listaServicoOs.get(position).getFormasPagamento()) {
				total = total + forPgto.getValor();
			}
			listaServicoOs.get(position).setValorMaximoFormaPagamento(
					(double)(Math.round(((listaServicoOs.get(position).getValTotal() - total) * 10000)))/10000
			);
			etValorFormaPgto.setText(decimalFormat.format(listaServicoOs.get(position).getValorMaximoFormaPagamento()));

			// The starting percentage is the maximum over the whole total: 350 × 100 / 500 gives
			// 70,00.
			double porcentagemInicial = (listaServicoOs.get(position).getValorMaximoFormaPagamento() * 100.0) / listaServicoOs.get(position).getValTotal();
			etPorcentagemFormaPgto.setText(decimalFormat.format(porcentagemInicial));

			// Half a second after the value field gains focus, the popup's ScrollView scrolls to
			// its bottom.
			etValorFormaPgto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								int bottom = viewGroupFormaPgto.getBottom();
								viewGroupFormaPgto.scrollTo(0, bottom);
							}
						}, 500);
					}
				}
			});
			// The tapped form becomes the pick, enables the due date when that form allows it, and
			// is highlighted in the list.
			lvFormasPgto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int selectedIndex, long id) {
					// Pegando o item selecionado e salvando a variavel formaPgtoSelecionado.
					formaPgtoSelecionado = formasPgtoPopup.get(selectedIndex);
					etVencimento.setEnabled(formaPgtoSelecionado.isHabilitaVencimento());
					formaPgtoPopupAdapter.setSelectedIndex(selectedIndex);
					formaPgtoPopupAdapter.notifyDataSetChanged();
				}
			});
		}

		/* Validando o valor máximo digitado e alterando a porcentagem de acordo. */
		etValorFormaPgto.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// A value up to the maximum is formatted as "R$ #,##0.00", and the percentage is
				// taken against the whole total, not the maximum. With a total of 500, typing 100
				// gives 20,00. A value over the maximum is replaced by the maximum as plain text,
				// such as "350.0", which passes through this watcher again.
				if(s != null && s.length() > 0){
					Double valorAprovadoLimpo = CurrencyTextWatcher.limparString(s.toString());
					if(valorAprovadoLimpo <= Double.valueOf(listaServicoOs.get(position).getValorMaximoFormaPagamento())){
						etValorFormaPgto.removeTextChangedListener(this);
						String resultado = decimalFormatMoeda.format(valorAprovadoLimpo);
						etValorFormaPgto.setText(resultado);
						etValorFormaPgto.setSelection(resultado.length());
						if(!editandoPorcentagem){
							etPorcentagemFormaPgto.setText(decimalFormat.format((valorAprovadoLimpo * 100) / listaServicoOs.get(position).getValTotal()));
						}
						editandoPorcentagem = false;
						etValorFormaPgto.addTextChangedListener(this);

					}else{
						Toast.makeText(activity, "Valor maior que o valor total!", Toast.LENGTH_SHORT).show();
						etValorFormaPgto.setText(String.valueOf(listaServicoOs.get(position).getValorMaximoFormaPagamento()));
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {


			}
		});


		/* Validando a Porcentagem e retornando 0 se o valor estiver em branco. */
		etPorcentagemFormaPgto.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When editandoPorcentagem is set, the value becomes total / 100 × percentage, so
				// 20 percent of 500 writes "R$ 100,00". The value watcher then checks it against
				// the maximum.
				if(s != null && s.length() > 0) {
					etPorcentagemFormaPgto.removeTextChangedListener(this);
					Double porcentagemLimpa = DecimalTextWatcher.limparString(s.toString()).doubleValue();
					if(porcentagemLimpa <= 100.0d){
						ultimaPorcentagemServicoAprovado = porcentagemLimpa;
						if(editandoPorcentagem){
							etValorFormaPgto.setText(decimalFormatMoeda.format(((listaServicoOs.get(position).getValTotal()/100) * porcentagemLimpa)));
						}
					}else{
						Toast.makeText(activity, "Porcentagem não pode ser maior que 100%!", Toast.LENGTH_SHORT).show();
						etPorcentagemFormaPgto.setText(String.valueOf(ultimaPorcentagemServicoAprovado));
					}
					editandoPorcentagem = true;
					etPorcentagemFormaPgto.addTextChangedListener(this);
					etPorcentagemFormaPgto.setSelection(etPorcentagemFormaPgto.getText().length());

				}else if(s != null && s.length() == 0){
					etPorcentagemFormaPgto.removeTextChangedListener(this);
					etPorcentagemFormaPgto.setText("0.0");
					etPorcentagemFormaPgto.addTextChangedListener(this);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Rewrites the percentage with two decimals. Over 100, it shows the last accepted
				// percentage instead.
				etPorcentagemFormaPgto.removeTextChangedListener(this);

				// Colocar o valor digitado com 2 casas decimais.
				String porcentagemFormatada = DecimalTextWatcher.limparString(s.toString()).doubleValue() <= 100.0d ?
													decimalFormat.format(DecimalTextWatcher.limparString(s.toString())) :
													decimalFormat.format(ultimaPorcentagemServicoAprovado);

				etPorcentagemFormaPgto.setText(porcentagemFormatada);
				etPorcentagemFormaPgto.setSelection(etPorcentagemFormaPgto.getText().length());

				etPorcentagemFormaPgto.addTextChangedListener(this);

			}
		});


		// Save reads the value back into a number: the R and $ characters are removed, commas
		// become dots, and when more than one dot remains, the first is removed as a thousands
		// mark. "R$ 1.234,56" becomes " 1234.56", which parses as 1234.56.
		llSalvarFormaPgto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(validarCamposFormaPgto(position, formaPgtoSelecionado)) {
					String valorString = etValorFormaPgto.getText().toString().replaceAll("[R$]", "").replaceAll("[,]", ".");
					int lenString = 0;
					for (int i = 0; i < valorString.length(); i++) {
						if(valorString.charAt(i) == '.')
							lenString++;
					}
					if(lenString > 1){
						valorString = valorString.replaceFirst("[.]", "");
					}

					// The value and due date are written onto the form object taken from
					// formasPgtoPopup, which is the object then added or sent.
					formaPgtoSelecionado.setValor(Double.parseDouble(valorString));
					String dataVencimento = etVencimento.getText().toString();
					formaPgtoSelecionado.setDataVencimento(dataVencimento);

					// A type "A" form is remembered so that an advances reply can reuse it.
					if (formaPgtoSelecionado.getTipo().equals("A")) {
						formaAdiantamento = formaPgtoSelecionado;
					}

					boolean viewDemo = PreferenceHelper.isViewDemo(activity);

					/* Modo de demonstracao de encerramento de OS*/
					if (viewDemo) {
						// In demo mode, the form is added to the page's list, and its adapter is
						// told to redraw.
						listaServicoOs.get(position).getFormasPagamento().add(formaPgtoSelecionado);
						viewPagina.get(position).formaPagAdapter.notifyDataSetChanged();
					} else {
						/* Modo de operacao normal da aplicação */
						selecionarFormaPgto(position, formaPgtoSelecionado);
					}
					// Fecha o popup
					popupFormasPgto.dismiss();
				}
			}
		});
	}

	/**
	 * Sends the chosen form for the given page as an operation-0 selection without approval.
	 * Advances are attached only for a type "A" form after the server has supplied them. The reply
	 * handler reloads the O.S., shows a message, or opens the advances popup.
	 */
	private void selecionarFormaPgto(final int positionPopup, final FormaPagamento formaPgto) {
		this.positionPopup = positionPopup;
		final SelecionarFormaPagamentoChamada chamada = new SelecionarFormaPagamentoChamada();
		chamada.setFilial(respostaLogin.getFilialPadrao());
		chamada.setCodigoOs(ordemServico.getCodigoOs());
		chamada.setUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
		chamada.setTipoServico(listaServicoOs.get(positionPopup).getTipoServico());
		chamada.setCondicaoPagamento(formaPgto.getCondicao());
		chamada.setPagtoPct(formaPgto.getPercentual());
		chamada.setPagtoVlr(formaPgto.getValor());
		chamada.setUsuarioAprovacao("");
		chamada.setTipoOperacao(0);
		chamada.setCancelar(false);
		chamada.setUsaAprovacao(false);

		if(adiantamentos != null){
			if (formaPgto.getTipo().equals("A")) {
				chamada.setAdiantamentos(adiantamentos);
			}
		}

		// The due-date text holds a number of days: "30" becomes the date thirty days from today,
		// formatted by TextFormatter as DATA. An empty text sends an empty date.
		String dataVencimento = formaPgto.getDataVencimento();
		if(!dataVencimento.isEmpty()){
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(formaPgto.getDataVencimento()));
			dataVencimento = TextFormatter.formatDate(calendar.getTime(), TipoDado.DATA);
			chamada.setDataVencimento(dataVencimento);
		}else{
			chamada.setDataVencimento("");
		}



		try {
			selecionarFormasPgtoTask = new PostTask(activity, postTaskListener, chamada.toJson().toString(), Service.Operation.SELECIONAR_FORMA_PAGAMENTO);
			selecionarFormasPgtoTask.execute();
		}catch (JSONException  e) {
			IOUtilities.logException(activity, e);
			ErrorHandler.handle(fragManager, e);
		}

	}
	/**
	 * Returns the first form on the page with the given condition, or null when none has it.
	 */
	private FormaPagamento getFormaPagamento(int position, int condicao){

		for(FormaPagamento forma: listaServicoOs.get(position).getFormasPagamento()){

			if(forma.getCondicao() == condicao){
				return forma;
			}
		}

		return null;
	}

    /**
     * Validates the add popup before saving. It clears the old red borders, gathers the problems,
     * and shows them in one dialog. It returns false when any rule fails.
     */
    private boolean validarCamposFormaPgto(int posicao, FormaPagamento formaPgto) {

        etVencimento.setBackgroundResource(0);
        etValorFormaPgto.setBackgroundResource(0);

        String mensagem = "";
        boolean validarCampos = false;
        boolean campoVencimentoEValor = false;

        // With no form picked, only the selection message is shown, followed by "Preencha os
        // campos obrigatórios!".
        if (formaPgtoSelecionado == null) {
            mensagem = "Selecione uma forma de pagamento!\n";
            campoVencimentoEValor = false;
            validarCampos = true;
        } else {

            if (formaPgto.isHabilitaVencimento()) {
                if (etVencimento.getText().toString().isEmpty()) {
                    validarCampos = true;
                    campoVencimentoEValor = true;
                    etVencimento.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                }

                // The integer check also runs on an empty field, so an empty due date gets both
                // the invalid-value message and the required-fields line.
                try {
                    Integer.parseInt(etVencimento.getText().toString());
                } catch (NumberFormatException e) {
                    mensagem = "Valor inválido!\nO campo \"Vencimento\" deve possuir valor inteiro!";
                    validarCampos = true;
                    etVencimento.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                }
            }

            // The value is cleaned the same way Save cleans it, so both read the same number.
            String valor = etValorFormaPgto.getText().toString().replaceAll("[R$]", "").replaceAll("[,]", ".");
            int x = 0;
            //Permitir somente um separador decimal
            for (int i = 0; i < valor.length(); i++) {
                if (valor.charAt(i) == '.') {
                    x++;
                }
            }
            if (x > 1) {
                valor = valor.replaceFirst("[.]", "");
            }
            // An empty or zero value counts as a missing required field, and a value above the
            // maximum gets its own message.
            if (valor.isEmpty() || Double.valueOf(valor) == 0) {
                etValorFormaPgto.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                validarCampos = true;
                campoVencimentoEValor = true;
            } else {
                if (Double.valueOf(valor) > listaServicoOs.get(posicao).getValorMaximoFormaPagamento()) {
                    mensagem += "Valor acima do permitido!";
                    etValorFormaPgto.setBackgroundResource(R.drawable.red_rounded_border_1dp);
                    validarCampos = true;
                }
            }

            // This popup only adds payment forms. A condition already present on the tab is
            // rejected, and this message replaces any earlier ones.
            if (getFormaPagamento(posicao, formaPgtoSelecionado.getCondicao()) != null) {
                mensagem = "Forma de pagamento \"" + formaPgtoSelecionado.getDescricao() + "\" já foi selecionada!";
                validarCampos = true;
            }
        }

        // With no specific message, only the required-fields line is shown. Otherwise that line is
        // added on a new line only when a required field was empty.
        if (validarCampos) {
            mensagem += mensagem.isEmpty() ? "Preencha os campos obrigatórios!" : (campoVencimentoEValor ? "\nPreencha os campos obrigatórios!" : "");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Atenção");
            builder.setMessage(mensagem);
            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Asks the server for the forms that can be added to the given page, sending the consultant
     * code and the franchise flag. The page is remembered so the reply opens the popup for it.
     */
    public void carregarFormasPagamentoService(int positionPopup) {

        CarregarFormasPagamentoChamada carregarFormasPagamento = new CarregarFormasPagamentoChamada();

        this.positionPopup = positionPopup;

        carregarFormasPagamento.setFilial(respostaLogin.getFilialPadrao());
        carregarFormasPagamento.setUsuario(codigoConsultor);
        carregarFormasPagamento.setCodigoOs(ordemServico.getCodigoOs());
        carregarFormasPagamento.setTipoServico(listaServicoOs.get(positionPopup).getTipoServico());
        carregarFormasPagamento.setFranquiaChecked(listaServicoOs.get(positionPopup).isFranquiaChecked());

        try {

            carregarFormasPgtoTask = new PostTask(activity, this, carregarFormasPagamento.toJson().toString(), Service.Operation.BUSCAR_FORMAS_PGTO, "Carregando formas de pagamento...");
            carregarFormasPgtoTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(activity, e);
            ErrorHandler.handle(fragManager, e);
        }
    }

    /**
     * Builds and shows the customer search popup over a dimmed background. buildPopupClientesView
     * must follow, because it reads layoutPopupBuscaClientes.
     */
    private void buildPopupClientes() {

        RelativeLayout viewGroup = (RelativeLayout) activity.findViewById(R.id.rlBuscaClientesPopUp);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        layoutPopupBuscaClientes = layoutInflater.inflate(R.layout.encerramento_busca_clientes_popup, viewGroup);

        popupClientes = new PopupWindow(activity);
        popupClientes.setContentView(layoutPopupBuscaClientes);
        popupClientes.setFocusable(true);
        popupClientes.setBackgroundDrawable(new BitmapDrawable());
        popupClientes.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        if (Build.VERSION.SDK_INT == 24) {
            layoutPopupBuscaClientes.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layoutPopupBuscaClientes.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int popupWidth = layoutPopupBuscaClientes.getMeasuredWidth();
                    int popupHeight = layoutPopupBuscaClientes.getMeasuredHeight();
                    float xLocation = (view.getWidth() / 2) - (popupWidth / 2);
                    float yLocation = (view.getHeight() / 2) - (popupHeight / 4);
                    popupClientes.update((int) xLocation, (int) yLocation, popupWidth, popupHeight);
                    RelativeLayout rlBuscaClientes = (RelativeLayout) layoutPopupBuscaClientes.findViewById(R.id.rlBuscaClientesPopUp);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(popupWidth, popupHeight);
                    // On API 24, the inner layout is made 100 dp shorter than the popup. A popup
                    // 800 px tall on a density of 2 leaves 600 px.
                    params.height -= DrawUtilities.dpToPx(100, activity);
                    rlBuscaClientes.setLayoutParams(params);
                }
            });
        }
        popupClientes.showAtLocation(layoutPopupBuscaClientes, Gravity.CENTER, 0, 0);
        popupClientes.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((EncerramentoActivity) activity).hideBackgroundDark();
            }
        });
        ((EncerramentoActivity) activity).showBackgroundDark();
    }

    /**
     * Starts each search with a new empty list and adapter, then focuses the search field with the
     * keyboard shown. The search runs on the keyboard's search action.
     */
    private void buildPopupClientesView(final int position, final int flag) {

        clientes = new ArrayList<>();
        clienteAdapter = new ClienteAdapter(activity, clientes);

        etBuscarClientes = (EditText) layoutPopupBuscaClientes.findViewById(R.id.etBuscarClientes);
        etBuscarClientes.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        etBuscarClientes.requestFocus();
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        imm.showSoftInput(etBuscarClientes, InputMethodManager.SHOW_IMPLICIT);

        etBuscarClientes.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    buscarClientes();
                    return true;
                }
                return false;
            }
        });
        // The CPF/CNPJ watcher formats the typed document, and buscarClientes later strips it back
        // to digits.
        etBuscarClientes.addTextChangedListener(new CpfCnpjTextWatcher(etBuscarClientes));

        lvBuscarClientes = (ListView) layoutPopupBuscaClientes.findViewById(R.id.lvBuscarClientes);
        lvBuscarClientes.setAdapter(clienteAdapter);
        lvBuscarClientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                // Picking a customer starts the change request, closes the popup, and asks the
                // activity to revalidate the closing fields before the server replies.
                trocarCliente(clientes.get(position2), flag, position);
                popupClientes.dismiss();
                ((EncerramentoActivity) activity).hideBackgroundDark();
                ((EncerramentoActivity) activity).validaCamposEncerramento();
            }
        });
    }

    /**
     * Sends the customer change for the given page, using FilialOnline rather than the login
     * branch. In demo mode, it first records the customer and the page for the reply handler.
     */
    private void trocarCliente(Cliente cliente, int tipo, int positionPopup) {

        if (PreferenceHelper.isViewDemo(activity)) {

            // positionPopup is updated only in demo mode, which is the only mode whose reply
            // handler reads it for this request.
            this.positionPopup = positionPopup;

            if (tipo == FLAG_CLIENTE_NF) {
                this.clienteNf = cliente;
                clienteFaturamento = null;
            } else {
                clienteFaturamento = cliente;
                this.clienteNf = null;
            }
        }

        TrocarClienteChamada trocarCliente = new TrocarClienteChamada();

        trocarCliente.setFilial(HYUNDAIMobile.FilialOnline);
        trocarCliente.setCodigoOs(ordemServico.getCodigoOs());
        trocarCliente.setUsuario(respostaLogin.getUsuario().getCodigoUsuario());
        trocarCliente.setTipoServico(listaServicoOs.get(positionPopup).getTipoServico());
        trocarCliente.setCodigoCliente(String.valueOf(cliente.getCodigoCliente()));
        // 1 = cliente da nota fiscal, outro valor = cliente de faturamento
        trocarCliente.setTipoCliente(tipo == FLAG_CLIENTE_NF ? "N" : "F");

        try {

            trocarClienteTask = new PostTask(activity, this, trocarCliente.toJson().toString(), Service.Operation.TROCAR_CLIENTE, "Trocando o cliente da O.S. ...");
            trocarClienteTask.execute();

        } catch (JSONException e) {
            IOUtilities.logException(activity, e);
            ErrorHandler.handle(fragManager, e);
        }
    }

    private void buscarClientes() {

        BuscarClientesChamada buscarClientes = new BuscarClientesChamada();

        // Only digits are sent, so "123.456.789-01" is searched as "12345678901". The name, phone
        // and code filters are sent empty.
        buscarClientes.setCpfCNPJ(etBuscarClientes.getText().toString().replaceAll("\\D", ""));
        buscarClientes.setDddTelefone("");
        buscarClientes.setTelefone("");
        buscarClientes.setCodigoCliente("");
        buscarClientes.setNomeCliente("");

        IntervaloResultado intervaloResultado = new IntervaloResultado();
        // Asks for at most 50 results, starting from the first.
        intervaloResultado.setInicio("" + 0);
        intervaloResultado.setQuantidade("" + 50);
        buscarClientes.setIntervaloResultado(intervaloResultado);

        buscarClientes.setFilial(HYUNDAIMobile.FilialOnline);

        try {
            buscarClientesTask = new PostTask(activity, this, buscarClientes.toJsonObject().toString(), Service.Operation.BUSCAR_CLIENTES, "Buscando clientes...");
            buscarClientesTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(activity, e);
            ErrorHandler.handle(fragManager, e);
        }
    }

    /**
     * Only the view is removed, and the page's viewPagina entry stays until the position is
     * instantiated again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Replaces the discount button of one row in the current tab with the awaiting-approval image,
     * sized 100×37 dp. The rows must already be drawn, so callers run it after carregarItens has
     * added them.
     */
    private void mudarIconeAplicarDesconto(final ItemOrdemServico item, final int position) {

        // a sexta coluna da linha do item contém o botão de desconto individual
        final LinearLayout llAguardandoAprovacao = (LinearLayout) ((LinearLayout) viewPagina.get(abaSelecionada).llItens.getChildAt(position)).getChildAt(5);

        // Whatever the column held is removed before the image goes in, so repeated calls do not
        // stack images.
        llAguardandoAprovacao.removeAllViews();
        final ImageView ivAguardandoAprovacao = new ImageView(activity);
        ivAguardandoAprovacao.setBackgroundResource(R.drawable.aguardando_aprovacao);
        LinearLayout.LayoutParams paramsImagemCalc = new LinearLayout.LayoutParams(DrawUtilities.dpToPx(100, activity), DrawUtilities.dpToPx(37, activity));
        ivAguardandoAprovacao.setLayoutParams(paramsImagemCalc);
        llAguardandoAprovacao.addView(ivAguardandoAprovacao);

        // Tapping the pending image opens the awaiting popup for that item and row.
        llAguardandoAprovacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPopupAguardandoAprovacao();
                PopupHandler.definirTamanhoPopup(activity, 28, WindowManager.LayoutParams.WRAP_CONTENT, popupAguardandoAprovacao);

                buildPopupAguardandoAprovacaoView(item, position);
            }
        });
    }

    /**
     * Wires the awaiting popup. Cancel clears the discount locally in demo mode, or otherwise
     * sends a cancelling clear request. The close button only dismisses the popup.
     */
    private void buildPopupAguardandoAprovacaoView(final ItemOrdemServico item, final int position) {

        btCancelarDesconto = (Button) layoutPopupAguardandoAprovacao.findViewById(R.id.bt_encerramento_cancelar_desconto);
        ibFecharPopup = (ImageButton) layoutPopupAguardandoAprovacao.findViewById(R.id.ib_fechar_popup);

        btCancelarDesconto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abaSelecionada = reclamacoesListener.getTabSelected();
                // 1 = serviço, 2 = produto, 0 = desconhecido
                int tipoItem = 0;

                if (item != null && item.getTipo().equals("S")) {
                    tipoItem = 1;
                } else if (item != null && item.getTipo().equals("P")) {
                    tipoItem = 2;
                }

                // The local clear runs only in demo mode and only for an item. The general button,
                // which has no item, takes the server path even in demo mode.
                if (PreferenceHelper.isViewDemo(activity) && tipoItem > 0) {
                    calcularLimparDescontoChamada = new CalcularLimparDescontoChamada();
                    recarregarDadosDemo = true;
                    final ItemOrdemServico item = (listaServicoOs.get(abaSelecionada)).getItens().get(position);
                    listaServicoOs.get(abaSelecionada).getItens().get(position).setDescontoIndividual(false);
                    listaServicoOs.get(abaSelecionada).getItens().get(position).setValorDesconto(0.0);
                    listaServicoOs.get(abaSelecionada).getItens().get(position).setPorcentagemDesconto(0.0);
                    listaServicoOs.get(abaSelecionada).getItens().get(position).setAguardandoAprovacao(false);
                    carregarItens();
                } else {
                    // Marks the shared request as a cancellation, so the reply shows "Desconto
                    // cancelado com sucesso!".
                    calcularLimparDescontoChamada.setTipoOperacao(0);
                    calcularLimparDescontoChamada.setCancelar(true);
                    calcularLimparDescontoIndividual(item, tipoItem, true);
                }
                popupAguardandoAprovacao.dismiss();
            }
        });
        ibFecharPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupAguardandoAprovacao.dismiss();
            }
        });
    }

    /**
     * Asks for the status of the stored approval request. The VERIFICAR_STATUS_APROVACAO handler
     * either schedules another check or applies the outcome.
     */
    private void verificarStatusAprovacao() {

        VerificarStatusAprovacaoChamada verificarStatusAprovacao = new VerificarStatusAprovacaoChamada();

        verificarStatusAprovacao.setFilial(respostaLogin.getFilialPadrao());
        verificarStatusAprovacao.setCodigoRequisicaoAprovacao(calcularLimparDescontoChamada.getCodigoRequisicaoAprovacao());

        try {

            verificarStatusAprovacaoTask = new PostTask(activity, postTaskListener, verificarStatusAprovacao.toJson().toString(), Service.Operation.VERIFICAR_STATUS_APROVACAO, "");
            verificarStatusAprovacaoTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(activity, e);
            ErrorHandler.handle(fragManager, e);
        }
    }

    /**
     * The approval function comes from the discount reply, and all approvers are listed, not only
     * those online. The reply opens the approvers popup.
     */
    private void buscarUsuariosAprovacao(int funcaoAprovacao) {

        BuscarUsuariosAprovacaoChamada buscarUsuariosAprovacao = new BuscarUsuariosAprovacaoChamada();

        buscarUsuariosAprovacao.setFilial(respostaLogin.getFilialPadrao());
        buscarUsuariosAprovacao.setFuncaoAprovacao(funcaoAprovacao);
        buscarUsuariosAprovacao.setApenasOnline(false);

        try {

            buscarUsuariosAprovacaoTask = new PostTask(activity, postTaskListener, buscarUsuariosAprovacao.toJson().toString(), Service.Operation.BUSCAR_USUARIOS_APROVACAO, "Buscando usuários para aprovação...");
            buscarUsuariosAprovacaoTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(activity, e);
            ErrorHandler.handle(fragManager, e);
        }
    }

	/**
	 * Same popup pattern as the others, except that the API 24 re-centring uses half the popup's
	 * height, so it is truly centred vertically.
	 */
	private void buildPopupBaseCalcDesconto() {
		RelativeLayout mainLayout = (RelativeLayout) activity.findViewById(R.id.rlBaseCalcDescPopUp);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

		layoutPopupBaseCalcDesconto = inflater.inflate(R.layout.encerramento_base_calc_desconto_popup, mainLayout);
		popupBaseCalcDesconto = new PopupWindow(activity);
		popupBaseCalcDesconto.setContentView(layoutPopupBaseCalcDesconto);
		popupBaseCalcDesconto.setFocusable(true);
		popupBaseCalcDesconto.setBackgroundDrawable(new BitmapDrawable());
		popupBaseCalcDesconto.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {

			// Centers the popup once its layout has been measured
			layoutPopupBaseCalcDesconto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					layoutPopupBaseCalcDesconto.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					int width = layoutPopupBaseCalcDesconto.getMeasuredWidth();
					int height = layoutPopupBaseCalcDesconto.getMeasuredHeight();

					float centroX = (view.getWidth() / 2) - width / 2;
					float centroY = (view.getHeight() / 2) - height / 2;

					popupBaseCalcDesconto.update((int) centroX, (int) centroY, width, height);
				}
			});
		}

		popupBaseCalcDesconto.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				((EncerramentoActivity)activity).hideBackgroundDark();
			}
		});

		((EncerramentoActivity) activity).showBackgroundDark();
		popupBaseCalcDesconto.showAtLocation(layoutPopupBaseCalcDesconto, Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows the page's base amounts for parts and services as currency.
	 */
	private void buildPopupBaseCalcDescontoView(int tabIndex) {
		final int pos = tabIndex;

		tvValBaseDescPecas = (TextView) layoutPopupBaseCalcDesconto.findViewById(R.id.tv_val_base_calc_pecas);
		tvValBaseDescServicos = (TextView) layoutPopupBaseCalcDesconto.findViewById(R.id.tv_val_base_calc_servicos);
		ibFecharPopupBaseCalcDesc = (ImageButton) layoutPopupBaseCalcDesconto.findViewById(R.id.ib_fechar_popup);

		String valorTempPecas = TextFormatter.formatCurrency(listaServicoOs.get(pos).getValBaseCalcPecas().doubleValue());
		String valorTempServicos = TextFormatter.formatCurrency(listaServicoOs.get(pos).getValBaseCalcServicos().doubleValue());

		tvValBaseDescPecas.setText(valorTempPecas);
		tvValBaseDescServicos.setText(valorTempServicos);

		ibFecharPopupBaseCalcDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupBaseCalcDesconto.dismiss();
			}
		});
	}

	/**
	 * Returns the ServicoOs of the tab the fragment reports, and updates abaSelecionada on the
	 * way.
	 */
	public ServicoOs getServicoSelecionado() {
		abaSelecionada = reclamacoesListener.getTabSelected();
		return listaServicoOs.get(abaSelecionada);
	}

	/**
	 * Builds and shows the awaiting-approval popup, which buildPopupAguardandoAprovacaoView fills
	 * with its buttons.
	 */
	private void buildPopupAguardandoAprovacao() {
		RelativeLayout mainLayout = (RelativeLayout) activity.findViewById(R.id.rl_encerramento_aguardando_aprovacao_popup);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

		layoutPopupAguardandoAprovacao = inflater.inflate(R.layout.encerramento_os_aguardando_aprovacao_popup, mainLayout);
		popupAguardandoAprovacao = new PopupWindow(activity);
		popupAguardandoAprovacao.setContentView(layoutPopupAguardandoAprovacao);
		popupAguardandoAprovacao.setFocusable(true);
		popupAguardandoAprovacao.setBackgroundDrawable(new BitmapDrawable());
		popupAguardandoAprovacao.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {

			// Centers the popup once its layout has been measured
			layoutPopupAguardandoAprovacao.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					layoutPopupAguardandoAprovacao.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					int width = layoutPopupAguardandoAprovacao.getMeasuredWidth();
					int height = layoutPopupAguardandoAprovacao.getMeasuredHeight();

					float centroX = (view.getWidth() / 2) - width / 2;
					float centroY = (view.getHeight() / 2) - height / 2;

					popupAguardandoAprovacao.update((int) centroX, (int) centroY, width, height);
				}
			});
		}

		popupAguardandoAprovacao.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				((EncerramentoActivity) activity).hideBackgroundDark();
			}
		});

		((EncerramentoActivity) activity).showBackgroundDark();
		popupAguardandoAprovacao.showAtLocation(layoutPopupAguardandoAprovacao, Gravity.CENTER, 0, 0);
	}

	/**
	 * Builds, shows and sizes the approvers popup, then fills it. The list comes from
	 * usuariosAprovacao, so it must be set before this runs.
	 */
	private void buildPopupUsuariosAprovacao() {
		viewGroupUsuariosAprovacao = (ScrollView) view.findViewById(R.id.rlAgentesAprovacao);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		final View layoutPopupUsuariosAprovacao = inflater.inflate(R.layout.encerramento_os_agentes_aprovacao_popup, viewGroupUsuariosAprovacao);

		popupUsuariosAprovacao = new PopupWindow(activity);
		popupUsuariosAprovacao.setContentView(layoutPopupUsuariosAprovacao);
		popupUsuariosAprovacao.setFocusable(true);
		popupUsuariosAprovacao.setBackgroundDrawable(new BitmapDrawable());
		popupUsuariosAprovacao.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {

			// Positions the popup once its layout has been measured
			layoutPopupUsuariosAprovacao.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					layoutPopupUsuariosAprovacao.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					int width = layoutPopupUsuariosAprovacao.getMeasuredWidth();
					int height = layoutPopupUsuariosAprovacao.getMeasuredHeight();

					float centroX = (view.getWidth() / 2) - width / 2;
					float centroY = (view.getHeight() / 2) - height / 4;

					popupUsuariosAprovacao.update((int) centroX, (int) centroY, width, LayoutParams.WRAP_CONTENT);
				}
			});
		}

		popupUsuariosAprovacao.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				((EncerramentoActivity) activity).hideBackgroundDark();
			}
		});

		((EncerramentoActivity) activity).showBackgroundDark();
		popupUsuariosAprovacao.showAtLocation(layoutPopupUsuariosAprovacao, Gravity.CENTER, 0, 0);
		PopupHandler.definirTamanhoPopup(activity, WIDTH_POPUP_AGENTES_APROVACAO, LayoutParams.WRAP_CONTENT, popupUsuariosAprovacao);

		buildPopupUsuariosAprovacaoView(layoutPopupUsuariosAprovacao);
	}

	/**
	 * Lists the approvers and pre-fills the note with the server's suggested text, saved when the
	 * user agreed to ask for approval.
	 */
	private void buildPopupUsuariosAprovacaoView(View aprovacaoPopupLayout) {
		usuariosAdapter = new AgenteAdapter(activity, usuariosAprovacao);
		lvUsuariosAprovacao = (ListView) aprovacaoPopupLayout.findViewById(R.id.lvAgentes);
		lvUsuariosAprovacao.setAdapter(usuariosAdapter);
		View btnSend = aprovacaoPopupLayout.findViewById(R.id.vSend);
		etObservacao = (EditText) aprovacaoPopupLayout.findViewById(R.id.etObservacaoAgente);
		viewGroupUsuariosAprovacao = (ScrollView) aprovacaoPopupLayout.findViewById(R.id.rlAgentesAprovacao);

		etObservacao.setText(calcularLimparDescontoChamada.getObservacaoDesconto());
		// Preselects the first approver, so the send button works without a tap. With an empty
		// usuariosAprovacao nothing is preselected and sending does nothing.
		agenteAprovacao = usuariosAprovacao.isEmpty() ? null : usuariosAprovacao.get(0);

		// Tapping an approver selects it and moves focus to the note field.
		lvUsuariosAprovacao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				agenteAprovacao = usuariosAprovacao.get(position);
				usuariosAdapter.setSelectedIndex(position);
				etObservacao.setEnabled(true);
				etObservacao.requestFocus();
			}
		});

		// Sending needs an approver and a non-empty note. It turns the shared request into
		// operation 1 with the note and the approver code, then posts it.
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (agenteAprovacao == null)
					return;
				if (!(etObservacao.getText().toString().isEmpty())) {
					calcularLimparDescontoChamada.setTipoOperacao(1);
					calcularLimparDescontoChamada.setObservacaoDesconto(etObservacao.getText().toString());
					calcularLimparDescontoChamada.setUsuarioAprovacao(String.valueOf(agenteAprovacao.getCodigoUsuario()));
					solicitarAprovacaoDesconto();
					popupUsuariosAprovacao.dismiss();
					((EncerramentoActivity)activity).hideBackgroundDark();
				} else {
					new AlertDialog.Builder(activity).setTitle("Atenção").setMessage("O campo observação deve ser preenchido!").setCancelable(true).setNeutralButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							((EncerramentoActivity)activity).hideBackgroundDark();
						}
					}).show();
					etObservacao.setBackgroundResource(R.drawable.red_rounded_border_1dp);
					etObservacao.requestFocus();
				}
			}
		});

		// One second after the note gains focus, the popup scrolls down by 1000 px.
		etObservacao.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							viewGroupUsuariosAprovacao.scrollTo(0, 1000);
						}
					}, 1000);
				}
			}
		});
	}

	/**
	 * Posts the shared request as it stands. Its operation was set by the caller: 1 when asking an
	 * approver, 2 when applying an approved discount.
	 */
	public void solicitarAprovacaoDesconto() {
		abaSelecionada = reclamacoesListener.getTabSelected();

		try {
			calcularLimparDescontoTask = new PostTask(activity, this, calcularLimparDescontoChamada.toJson().toString(), Service.Operation.CALCULAR_LIMPAR_DESCONTO, "Calculando desconto...");
			calcularLimparDescontoTask.execute();
		} catch (JSONException e) {
			IOUtilities.logException(activity, e);
			ErrorHandler.handle(fragManager, e);
		}
	}

	/**
	 * Queues one removal per form on the tab at abaSelecionada and sends them all in one
	 * MultiPostTask. onMultiTaskFinished removes the local forms as the replies succeed.
	 */
	public void removerTodosPagamentos() {
		List<OperationContent> operationContentList = new ArrayList<>();
		for (FormaPagamento formaPagamento : listaServicoOs.get(abaSelecionada).getFormasPagamento()) {
			RemoverFormaPagamentoChamada remocaoFormaPagto = new RemoverFormaPagamentoChamada();
			remocaoFormaPagto.setFilial(respostaLogin.getFilialPadrao());
			remocaoFormaPagto.setCodigoOs(ordemServico.getCodigoOs());
			remocaoFormaPagto.setUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
			remocaoFormaPagto.setTipoServico(listaServicoOs.get(abaSelecionada).getTipoServico());
			remocaoFormaPagto.setCondicaoPagamento(formaPagamento.getCondicao());
			OperationContent content = new OperationContent();
			content.setOperation(Service.Operation.REMOVER_FORMA_PAGAMENTO);

			// A form whose request fails to become JSON is still queued, with no request content
			// set.
			try {
				content.setRequestContent(remocaoFormaPagto.toJson().toString());
			} catch (JSONException e) {
				IOUtilities.logException(activity, e);
				ErrorHandler.handle(fragManager, e);
			}

			operationContentList.add(content);
		}
		new MultiPostTask(activity, multiPostTaskListener, operationContentList, "Removendo as formas de pagamento...").execute();
	}

	/**
	 * True when any item of any page is waiting for approval.
	 */
	public boolean aprovacaoPendente() {
		Iterator<ServicoOs> iterator = listaServicoOs.iterator();
		while (iterator.hasNext()) {
			for (ItemOrdemServico item : iterator.next().getItens()) {
				if (item.isAguardandoAprovacao()) {
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Handles every single-request reply by operation. When success is false, nothing is done
     * here. A null response is reported as no reply from the server.
     */
    @Override
    public void onTaskFinished(String response, Object objects, Service.Operation operation,
                               boolean success) {

        if (success) {

            if (response != null) {

                try {
                    // The generic Resposta is parsed and thrown away, and a JSON failure here is
                    // only printed before the switch goes on.
                    JSONObject json = new JSONObject(response).getJSONObject("Resposta");
                    new Resposta(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (operation) {

                    case BUSCAR_FORMAS_PGTO:
                        try {
                            // When the reply carries an alert, AlertaResponseUtil shows it and the
                            // rest of the branch is skipped.
                            if (AlertaResponseUtil.possuiAlerta(activity, response, null)) {
                                break;
                            }

                            CarregarFormasPagamentoResposta resposta = new CarregarFormasPagamentoResposta(
                                    new JSONObject(response));

                            if (resposta.getResposta().isOk()) {

                                // The popup is built only after the forms arrive, for the page
                                // saved in positionPopup by carregarFormasPagamentoService.
                                formasPgtoPopup = resposta.getFormasDisponiveis();
                                buildPopupFormaPgto();
                                PopupHandler.definirTamanhoPopup(activity, WIDTH_POPUP_FORMA_PGTO_INCLUSAO, HEIGHT_POPUP_FORMA_PGTO, popupFormasPgto);
                                buildPopupFormaPgtoView(null, positionPopup);

                                // The notice about open advances appears after the popup has
                                // opened.
                                if (resposta.isPossuiAdiantamento())
                                    AlertaResponseUtil.exibeMensagemAlerta("Cliente possui adiantamentos em aberto.", activity,
                                            null);

                            } else {
                                ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                            }

                        } catch (JSONException e) {
                            IOUtilities.logException(activity, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;


                    case BUSCAR_CLIENTES:
                        try {
                            BuscarClientesResposta resposta = new BuscarClientesResposta(
                                    new JSONObject(response));
                            if (resposta.getResposta().isOk()) {

                                // The list is refilled in place because clienteAdapter holds this
                                // same list object.
                                clientes.clear();
                                clientes.addAll(resposta.getClientes());
                                clienteAdapter.notifyDataSetChanged();
                            } else {
                                ErrorHandler.handle(fragManager,
                                        new ServiceException(resposta.getResposta()));
                            }
                        } catch (Exception e) {
                            IOUtilities.logException(activity, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;

                    case TROCAR_CLIENTE:
                        try {
                            TrocarClienteResposta resposta = new TrocarClienteResposta(
                                    new JSONObject(response));
                            if (resposta.getResposta().isOk()) {

                                // Outside demo mode, the whole O.S. is reloaded. In demo mode,
                                // only the chosen name is written into the matching field of the
                                // page saved in positionPopup.
                                if (!PreferenceHelper.isViewDemo(activity)) {
                                    ((EncerramentoActivity) activity).carregarOs();
                                } else {
                                    if (clienteNf != null) {
                                        viewPagina.get(positionPopup).etClienteNf.setText(clienteNf.getNomeCliente());

                                    } else {
                                        if (clienteFaturamento != null)
                                            viewPagina.get(positionPopup).etClienteFaturamento.setText(clienteFaturamento.getNomeCliente());

                                    }
                                }
                            } else {
                                ErrorHandler.handle(fragManager,
                                        new ServiceException(resposta.getResposta()));
                            }
                        } catch (JSONException e) {
                            IOUtilities.logException(activity, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;

                    case SELECIONAR_FORMA_PAGAMENTO:
                        try {
                            if (AlertaResponseUtil.possuiAlerta(activity, response, null)) {
                                break;
                            }
                            SelecionarFormaPagamentoResposta resposta = new SelecionarFormaPagamentoResposta(new JSONObject(response));
                            // On success, the activity marks payments as confirmed and reloads the
                            // O.S., and an open advances popup is closed.
                            if (resposta.getResposta().isOk()) {
                                ((EncerramentoActivity) activity).setConfirmarPagamento(true);
                                ((EncerramentoActivity) activity).carregarOs();
                                if (popupAdiantamentos != null && popupAdiantamentos.isShowing()) {
                                    popupAdiantamentos.dismiss();
                                }
                            } else if (resposta.getResposta().getErro() == CODIGO_ERRO_EXIBIR_MENSAGEM_FORMA_PAGAMENTO) {
                                String mensagem;
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                mensagem = resposta.getResposta().getMensagens().get(0);
                                builder.setTitle("Atenção")
                                        .setMessage(mensagem)
                                        .setCancelable(true)
                                        .setNeutralButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int id) {
                                                        dialog.dismiss();
                                                        ((EncerramentoActivity) activity).carregarOs();
                                                    }

                                                }).show();
                            } else if (resposta.getResposta().getErro() == CODIGO_SELECIONA_ADIANTAMENTO) {
                                // The advances from the reply are stored and the popup opens at
                                // once, for the page saved when the selection was sent.
                                adiantamentos = resposta.getAdiantamentos();
                                DialogInterface.OnClickListener dialogAlerta = new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        buildPopupAdiantamentos();
                                        PopupHandler.definirTamanhoPopup(activity, WIDTH_POPUP_ADIANTAMENTOS, HEIGHT_POPUP_ADIANTAMENTOS, popupAdiantamentos);
                                        buildPopupAdiantamentosView(positionPopup);
                                    }
                                };
                                buildPopupAdiantamentos();
                                PopupHandler.definirTamanhoPopup(activity, WIDTH_POPUP_ADIANTAMENTOS, HEIGHT_POPUP_ADIANTAMENTOS, popupAdiantamentos);
                                buildPopupAdiantamentosView(positionPopup);
                            } else {
                                ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                            }
                        } catch (JSONException e) {
                            IOUtilities.logException(activity, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;

                    case REMOVER_FORMA_PAGAMENTO:
                        try {
                            if (AlertaResponseUtil.possuiAlerta(activity, response, null))
                                break;

                            RemoverFormaPagamentoResposta resposta = new RemoverFormaPagamentoResposta(new JSONObject(response));
                            // Success marks payments as confirmed. Success or not, the O.S. is
                            // then reloaded.
                            if (resposta.getResposta().isOk()) {
                                ((EncerramentoActivity) activity).setConfirmarPagamento(true);

                            } else {
                                ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                            }
                            ((EncerramentoActivity) activity).carregarOs();
                        } catch (JSONException e) {
                            IOUtilities.logException(activity, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;

                    case CALCULAR_LIMPAR_DESCONTO:
                        try {

                            // For an alert, dialogAlerta is passed so that closing it reloads the
                            // O.S. and clears the stored request.
                            if (AlertaResponseUtil.possuiAlerta(activity, response, dialogAlerta))
                                break;

                            final CalcularLimparDescontosResposta responseObject = new CalcularLimparDescontosResposta(new JSONObject(response));

                            // A reply saying the discount needs approval opens a yes/no dialog.
                            // Yes keeps the server's suggested note and looks up approvers,
                            // leading to the approvers popup and then an operation-1 request. No
                            // drops the request and reloads.
                            if (responseObject.getResposta().getErro() == CODIGO_ERRO_CALCULAR_LIMPAR_DESCONTO) {

                                // In demo mode, an operation-1 request goes on to the approval
                                // handling below, even with this error code.
                                if (PreferenceHelper.isViewDemo(activity) && calcularLimparDescontoChamada.getTipoOperacao() == 1) {
                                    // em modo demonstração segue adiante com a solicitação de aprovação
                                } else {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    String mensagem = responseObject.getResposta().getMensagens().get(0);
                                    builder.setTitle("Atenção").setMessage(mensagem)
                                            .setCancelable(true).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.dismiss();

                                            calcularLimparDescontoChamada = new CalcularLimparDescontoChamada();
                                            ((EncerramentoActivity) activity).hideBackgroundDark();
                                            ((EncerramentoActivity) activity).carregarOs();
                                        }
                                    })
                                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    calcularLimparDescontoChamada.setObservacaoDesconto(responseObject.getPreObservacao());

                                                    buscarUsuariosAprovacao(responseObject.getFuncaoAprovacao());

                                                }
                                            }).show();
                                    break;
                                }
                            }

                            // Any other error clears the stored request and is reported, except in
                            // demo mode for an operation-1 request.
                            if (responseObject.getResposta().getErro() > 0) {

                                if (PreferenceHelper.isViewDemo(activity) && calcularLimparDescontoChamada.getTipoOperacao() == 1) {
                                    // em modo demonstração segue adiante com a solicitação de aprovação
                                } else {
                                    PreferenceHelper.setRequisicaoDesconto(activity, "");
                                    ErrorHandler.handle(fragManager, new ServiceException(responseObject.getResposta()));
                                    break;
                                }

                            }

                            // Operation 1 means an approval request was accepted. The server's
                            // request code is saved and the request is stored in preferences, so a
                            // later adapter can resume it. The matching row gets its pending icon,
                            // polling starts, and the page is reloaded.
                            if (calcularLimparDescontoChamada.getTipoOperacao() != null
                                    && calcularLimparDescontoChamada.getTipoOperacao() == 1) {

                                calcularLimparDescontoChamada.setCodigoRequisicaoAprovacao(responseObject.getCodigoRequisicaoAprovacao());

                                PreferenceHelper.setRequisicaoDesconto(activity, calcularLimparDescontoChamada.toJson().toString());

                                // A positive nroLancamento marks a per-item request, so the icon
                                // goes on the row recorded when its popup opened.
                                if (calcularLimparDescontoChamada.getNroLancamento() > 0
                                        && calcularLimparDescontoChamada.getCodigoOs().equals(ordemServico.getCodigoOs())
                                        && calcularLimparDescontoChamada.getTipoServico().equals(listaServicoOs.get(abaSelecionada).getTipoServico())) {
                                    mudarIconeAplicarDesconto(itemOsSelecionada, positionLayoutSelecionado);
                                }

                                if (calcularLimparDescontoChamada.getTipoServico() == null
                                        || calcularLimparDescontoChamada.getTipoServico().isEmpty()
                                        && calcularLimparDescontoChamada.getTipoServico().equals(listaServicoOs.get(abaSelecionada).getTipoServico())) {
                                    viewPagina.get(abaSelecionada).btAguardandoAprovacaoGeral.setVisibility(View.VISIBLE);
                                }

                                verificarStatusAprovacao();
                                if (!PreferenceHelper.isViewDemo(activity)) {
                                    ((EncerramentoActivity) activity).carregarOs();
                                } else {
                                    carregarItens();
                                }

                            } else {

                                String mensagem;
                                // Operations 0 and 2 end with a message: cancelled for a
                                // cancellation, granted when not clearing and some percentage is
                                // non-zero, and removed otherwise. An operation-2 request carrying
                                // 10 percent on parts shows "Desconto concedido com sucesso!"
                                // followed by the approver's note.
                                if (calcularLimparDescontoChamada.isCancelar()) {
                                    if ((calcularLimparDescontoChamada.getTipoServico() == null
                                            || calcularLimparDescontoChamada.getTipoServico().isEmpty())) {
                                        viewPagina.get(abaSelecionada).btAguardandoAprovacaoGeral.setVisibility(View.INVISIBLE);
                                    }

                                    mensagem = "Desconto cancelado com sucesso!";
                                } else {

                                    if (!calcularLimparDescontoChamada.isLimparDesconto() && (
                                            calcularLimparDescontoChamada.getPercDescItem() != 0 || calcularLimparDescontoChamada.getPercDescServ() != 0)) {
                                        mensagem = "Desconto concedido com sucesso!"
                                                + (observacaoVolta != null ? "\n" + observacaoVolta : "");
                                    } else {
                                        mensagem = "Desconto removido com sucesso!";
                                    }
                                }

                                new AlertDialog.Builder(activity)
                                        .setTitle("Atenção")
                                        .setMessage(mensagem)
                                        .setCancelable(true)
                                        .setNeutralButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog, int id) {

                                                        // Closing the message forgets the request. Outside
                                                        // demo mode, the tab's payment forms are removed
                                                        // when it has any, and otherwise the O.S. is
                                                        // reloaded.
                                                        PreferenceHelper.setRequisicaoDesconto(activity, "");

                                                        calcularLimparDescontoChamada = new CalcularLimparDescontoChamada();

                                                        dialog.dismiss();

                                                        if (PreferenceHelper.isViewDemo(activity)) {
                                                            carregarItens();
                                                        } else {
                                                            if (listaServicoOs.get(abaSelecionada).getFormasPagamento().size() > 0) {
                                                                removerTodosPagamentos();
                                                            } else {
                                                                ((EncerramentoActivity) activity).carregarOs();
                                                            }
                                                        }
                                                        ((EncerramentoActivity) activity).hideBackgroundDark();
                                                    }

                                                }).show();

                            }

                        } catch (JSONException e) {

                            // A malformed reply also clears the stored request, so it is not
                            // polled again.
                            IOUtilities.logException(activity, e);
                            PreferenceHelper.setRequisicaoDesconto(activity, "");
                            ErrorHandler.handle(fragManager, e);
                        }

                        break;

                    case BUSCAR_USUARIOS_APROVACAO:
                        try {
                            BuscarUsuariosAprovacaoResposta resposta = new BuscarUsuariosAprovacaoResposta(new JSONObject(response));
                            if (resposta.getResposta().isOk()) {
                                // The approvers list is replaced and the popup opens. A reply that
                                // is not ok is ignored here.
                                usuariosAprovacao = resposta.getUsuariosAprovacao();
                                buildPopupUsuariosAprovacao();
                            }
                        } catch (JSONException e) {
                            IOUtilities.logException(activity, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;
                    // A pending status schedules another check in ten seconds. A finished status
                    // passes the outcome to the fragment, then resends an approved discount or
                    // shows a rejection.
                    case VERIFICAR_STATUS_APROVACAO:
                        try {
                            if (AlertaResponseUtil.possuiAlerta(activity, response, null))
                                break;

                            VerificarStatusAprovacaoResposta resposta = new VerificarStatusAprovacaoResposta(
                                    new JSONObject(response));
                            if (resposta.getResposta().isOk()) {
                                if (resposta.isPendente()) {
                                    new Handler().postDelayed(new Runnable() {

                                        public void run() {
                                            try {
                                                // Polling stops once the activity is finishing or
                                                // inactive, once the shared request has no operation
                                                // or reaches operation 2, or once the request
                                                // belongs to another O.S.
                                                if (!activity.isFinishing() && ((EncerramentoActivity) activity).isActive() && calcularLimparDescontoChamada.getTipoOperacao()
                                                        != null
                                                        && calcularLimparDescontoChamada.getTipoOperacao() < 2
                                                        && calcularLimparDescontoChamada.getCodigoOs().equals(ordemServico.getCodigoOs())) {
                                                    verificarStatusAprovacao();
                                                }
                                            } catch (Exception e) {
                                                IOUtilities.logException(activity, e);
                                                ErrorHandler.handle(fragManager, e);
                                            }
                                        }

                                    }, 10000);
                                } else {
                                    observacaoVolta = resposta.getObservacaoVolta();

                                    boolean aprovado = resposta.isAprovado();
                                    String string = "Desconto " + (aprovado ? "aprovado" : "rejeitado");
                                    reclamacoesListener.atualizarNotificacao(string);
                                    // An approved discount becomes operation 2 with the approved
                                    // amounts and is posted again. Its reply then shows the
                                    // granted message.
                                    if (aprovado) {
                                        calcularLimparDescontoChamada.setTipoOperacao(2);
                                        calcularLimparDescontoChamada.setPercDescItem(resposta.getPerAprovadoPecas());
                                        calcularLimparDescontoChamada.setValDescItem(resposta.getValAprovadoPecas());
                                        calcularLimparDescontoChamada.setPercDescServ(resposta.getPerAprovadoServico());
                                        calcularLimparDescontoChamada.setValDescServ(resposta.getValAprovadoServico());
                                        solicitarAprovacaoDesconto();
                                    } else {
                                        // Outside demo mode, a rejection shows the approver's
                                        // note, and Ok clears the stored request and reloads. In
                                        // demo mode, only the fragment notification is given.
                                        if (!PreferenceHelper.isViewDemo(activity)) {
                                            observacaoVolta = resposta.getObservacaoVolta();
                                            new AlertDialog.Builder(activity)
                                                    .setTitle("Atenção")
                                                    .setMessage("Desconto reprovado pelo aprovador!\n" + observacaoVolta)
                                                    .setCancelable(true)
                                                    .setNeutralButton("Ok",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(
                                                                        DialogInterface dialog, int id) {

                                                                    PreferenceHelper.setRequisicaoDesconto(activity, "");

                                                                    calcularLimparDescontoChamada = new CalcularLimparDescontoChamada();

                                                                    ((EncerramentoActivity) activity).carregarOs();
                                                                }

                                                            }).show();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            IOUtilities.logException(activity, e);
                            PreferenceHelper.setRequisicaoDesconto(activity, "");
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                ErrorHandler.handle(fragManager, new Exception("Sem resposta do servidor."));
            }
        }
    }


	/**
	 * Handles the replies of removerTodosPagamentos. Each successful removal drops the first form
	 * of the tab at abaSelecionada, matching forms by order rather than condition. When the list
	 * becomes empty, the O.S. is reloaded. Each failed operation is logged and reported.
	 */
	@Override
	public void onMultiTaskFinished(List<OperationContent> operationContents,
			boolean success) {
		if (success && operationContents != null) {

			for (OperationContent operationContent : operationContents) {

				IOUtilities.logger(
						activity,
						operationContent.getOperation().toString() + " "
								+ operationContent.getResponseContent()
										.toString());

				if (operationContent.getException() == null) {

					switch (operationContent.getOperation()) {

					case REMOVER_FORMA_PAGAMENTO:

						try {
							RemoverFormaPagamentoResposta resposta = new RemoverFormaPagamentoResposta(
									new JSONObject(operationContent.getResponseContent()));

							if (resposta.getResposta().isOk()) {
								listaServicoOs.get(abaSelecionada).getFormasPagamento().remove(0);

								if (listaServicoOs.get(abaSelecionada).getFormasPagamento().size() == 0) {
									((EncerramentoActivity) activity).carregarOs();
								}

							} else {
								ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
							}
						} catch (JSONException e) {
							IOUtilities.logException(activity, e);
							ErrorHandler.handle(fragManager, e);
						}

						break;

					default:
						break;
					}

				} else {
					IOUtilities.logger(
							activity,
							"Erro: \r\n"
									+ operationContent.getException()
											.getMessage().toString()
									+ "\r\n"
									+ "na operação: "
									+ operationContent.getOperation());
					ErrorHandler.handle(fragManager,
							operationContent.getException());

				}
			}
		}
	}

	/**
	 * Returning POSITION_NONE makes the ViewPager destroy and rebuild every page on
	 * notifyDataSetChanged, so redraws reflect the reloaded model.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * A page's key object is the view that instantiateItem returned.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {

		return object == view;
	}

    /**
     * Widgets of one page. setupViews fills most fields, carregarDadosRodape adds the footer
     * views, and carregarFormasPagamento adds the forms adapter.
     */
    private static class ViewHolder {
        public LinearLayout llTransacoes;
        public TextView tvTotalPecas;
        public TextView tvTotalServico;
        public TextView tvPisCofins;
        public TextView tvIpi;
        public TextView tvAdicional;
        public TextView tvIcmsDesc;
        public TextView tvSubtotalItens;
        public EditText etDescontoPecaPorcentagem;
        public EditText etDescontoPecaValor;
        public EditText etDescontoServicoPorcentagem;
        public EditText etDescontoServicoValor;
        public TextView tvTotalItensValorDesconto;
        public TextView tvIcmsRetido;
        public TextView tvFranquia;
        public TextView tvInssRetido;
        public TextView tvVlrIr;
        public TextView tvPcc;
        public TextView tvIssRetido;
        public TextView tvTotalItens;
        public TextView tvTotalOs;
        public EditText etClienteNf;
        public EditText etClienteFaturamento;
        public ListView lvFormasPagamento;
        public FormaPagamentoOsAdapter formaPagAdapter;

        public Button btCalcularDescontoItem;
        public Button btRemoverDescontoItem;
        public Button btBaseCalcDescontoItem;

        public Button btAguardandoAprovacaoGeral;
        public RelativeLayout llAbaTotalOsConteudo;
        public LinearLayout llItens, llBotaoAdicionarFormaPgto;
        public LinearLayout llAbaTotalOs,llAbaDetalhamento,llAbaDetalhamentoConteudo;
        public CheckBox cbFranquia;
    }

	/**
	 * The constructor casts both the activity and the fragment to this type: the activity supplies
	 * the O.S., and the fragment reports the selected tab and receives approval notices.
	 */
	public interface ReclamacoesPageAdapterListener {
		public OrdemServico getOrdemServico();
		public int getTabSelected();
		public void atualizarNotificacao(String mensagem);
	}
}
