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

/**
 * The adapter handles its own PostTask callbacks (see postTaskListener and multiPostTaskListener),
 * so request results for every page arrive here.
 */
public class EncerramentoReclamacoesPageAdapter extends PagerAdapter implements OnPostTaskListener, OnMultiPostTaskListener {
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

    private static final int CODIGO_ERRO_EXIBIR_MENSAGEM_FORMA_PAGAMENTO = 2707;
    private static final int CODIGO_SELECIONA_ADIANTAMENTO = 2708;
	private static final int HEIGHT_POPUP_DESCONTO = ViewGroup.LayoutParams.WRAP_CONTENT;
	private static final int HEIGHT_POPUP_FORMA_PGTO = ViewGroup.LayoutParams.WRAP_CONTENT;
	private static final String TITULO_POPUP_PECA = "Desconto - Peças";
	private static final String TITULO_POPUP_SERVICO = "Desconto - Serviços";
	private static final int CODIGO_ERRO_CALCULAR_LIMPAR_DESCONTO = 54697;
	private static final int CODIGO_ERRO_EXIBIR_MENSAGEM = 54698;

	private static final String SOLICITAR_APROV_DESC_MSG = "Solicitanto um desconto...";
	private static final String CALCULAR_LIMPAR_DESC_MSG = "Calculando desconto...";
	private static final String TROCAR_CLIENTE_MSG = "Trocando o cliente da O.S. ...";
	private static final String CARREGANDO_FORMAS_PGTO_MSG = "Carregando formas de pagamento...";
	private static final String BUSCAR_USUARIOS_APROVACAO_MSG = "Buscando usuários para aprovação...";
	private static final String MSG_REMOVENDO_FORMAS_PAGAMENTO = "Removendo as formas de pagamento...";
	private static final String BUSCAR_CLIENTES_MSG = "Buscando clientes...";

    private static final int FLAG_DESCONTO_PECA = 1;
    private static final int FLAG_DESCONTO_SERVICO = 2;

    public static final int FLAG_CLIENTE_NF = 1;
    public static final int FLAG_CLIENTE_FATURAMENTO = 2;

	private static final String COR_PADRAO = "#000000";
	private static final String COR_DESCONTO = "#FF0000";

	private int abaSelecionada;
	private FormaPagamento formaAdiantamento;
	private ItemOrdemServico itemOsSelecionada;
	private OrdemServico ordemServico;
	private List<ServicoOs> listaServicoOs;
	private View view;
	private Activity activity;
	private ReclamacoesPageAdapterListener reclamacoesListener;
	private FragmentManager fragManager;
	private int positionPopup;
	private Integer positionLayoutSelecionado;
	private boolean editandoPorcentagem;
	private FormaPagamentoPopupAdapter formaPgtoPopupAdapter;
	private List<FormaPagamento> formasPgtoPopup;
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
	private List<UsuarioAprovacao> usuariosAprovacao = new ArrayList<UsuarioAprovacao>();
	private AgenteAdapter usuariosAdapter;
	private ListView lvUsuariosAprovacao;
	private UsuarioAprovacao agenteAprovacao;
	private ImageButton ibFecharPopupBaseCalcDesc;
	private LinearLayout llSelecionarFormaPgto;
	private EditText etBuscarClientes;
	private Button btOKAdiantamentos;
	private Button btCancelarAdiantamentos;
	private List<Adiantamento> adiantamentos;
	private ScrollView viewGroupUsuariosAprovacao;
	private ScrollView viewGroupFormaPgto;

	private Map<Integer, ViewHolder> viewPagina;

	private PostTask selecionarFormasPgtoTask;
	private PostTask removerFormasPgtoTask;
	private PostTask solicitarAprovacaoDescontoTask;
	private PostTask calcularLimparDescontoTask;
	private PostTask trocarClienteTask;
	private PostTask verificarStatusAprovacaoTask;
	private PostTask carregarFormasPgtoTask;
	private PostTask buscarUsuariosAprovacaoTask;
	private PostTask buscarClientesTask;

	private OnPostTaskListener postTaskListener;
	private OnMultiPostTaskListener multiPostTaskListener;

	private CalcularLimparDescontoChamada calcularLimparDescontoChamada;

	// Closes the alert, reloads the O.S. and clears the pending discount request
	private DialogInterface.OnClickListener dialogAlerta = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			((EncerramentoActivity) activity).hideBackgroundDark();
			((EncerramentoActivity) activity).carregarOs();
			// Clearing the stored request keeps the next adapter from checking approval status
			// again on construction. The in-memory call is reset on the next line to match.
			PreferenceHelper.setRequisicaoDesconto(activity, "");
			calcularLimparDescontoChamada = new CalcularLimparDescontoChamada();
		}
	};

	private String observacaoVolta;
	private boolean recarregarDadosDemo;

	private PopupWindow popupAdiantamentos;
	private View layoutPopupAdiantamentos;

	private View layoutPopupBaseCalcDesconto;
	private PopupWindow popupBaseCalcDesconto;

	private Cliente clienteNf;
	private List<Cliente> clientes;

	private PopupWindow popupClientes;
	private ClienteAdapter clienteAdapter;
	private ListView lvBuscarClientes;
	private View layoutPopupBuscaClientes;

	private ViewGroup parent;
	private boolean instantiating;
	private PopupWindow popupUsuariosAprovacao;
	private Cliente clienteFaturamento;

	private Double ultimoValorPecaAprovado;
	private Double ultimaPorcentagemPecaAprovado;
	private Double ultimoValorServicoAprovado;
	private Double ultimaPorcentagemServicoAprovado;
	private RespostaLogin respostaLogin;
	private HyundaiMobileApp ldmApp;
	private String requisicaoDescontoPref;

	private String codigoConsultor;

    public EncerramentoReclamacoesPageAdapter() {
		super();
	}

	public EncerramentoReclamacoesPageAdapter(Activity activity, List<ServicoOs>
            listaServicoOs, String codigoConsultor, Fragment fragment) {
		super();
		this.codigoConsultor = codigoConsultor;
		// fragManager must be set before anything that can reach ErrorHandler.handle, including
		// carregarDadosLogin below.
		this.fragManager = activity.getFragmentManager();
		this.activity = activity;
        this.listaServicoOs = listaServicoOs;
		// The fragment and the activity must both implement ReclamacoesPageAdapterListener.
		// Otherwise these casts throw ClassCastException.
		reclamacoesListener = (ReclamacoesPageAdapterListener) fragment;
		ordemServico = ((ReclamacoesPageAdapterListener) activity).getOrdemServico();
		formasPgtoPopup = new ArrayList<FormaPagamento>();
		clientes = new ArrayList<Cliente>();
		viewPagina = new HashMap<Integer, ViewHolder>();
		postTaskListener = this;
		multiPostTaskListener = this;
		// Assigned before the preference is read, so the field is never null if parsing fails or
		// no request is stored.
		calcularLimparDescontoChamada = new CalcularLimparDescontoChamada();
		// ldmApp must be assigned before carregarDadosLogin, which reads the database through it.
		ldmApp = (HyundaiMobileApp) activity.getApplication();
		carregarDadosLogin();
		// A pending discount request is restored only outside demo mode. In demo mode
		// calcularLimparDescontoChamada stays the blank instance created just above.
		if (!PreferenceHelper.isViewDemo(activity)) {
			requisicaoDescontoPref = PreferenceHelper
					.getRequisicaoDesconto(activity);
			// An empty stored string means no discount request is pending. The alert dialog
			// listener writes "" after a request is handled.
			if (! requisicaoDescontoPref.isEmpty()) {
				try {
					// If the stored JSON cannot be parsed, the error is logged and shown, and the
					// blank instance assigned earlier stays in place for the code-of-O.S.
					// comparison below.
					calcularLimparDescontoChamada = new CalcularLimparDescontoChamada(
							new JSONObject(requisicaoDescontoPref));
				} catch (JSONException je) {
					IOUtilities.logException(activity, je);
					ErrorHandler.handle(fragManager, je);
				}
				// The stored request is checked only when it belongs to the O.S. being closed. A
				// request saved for another O.S. is left in preferences untouched.
				if (calcularLimparDescontoChamada.getCodigoOs().equals(
						ordemServico.getCodigoOs())) {
					verificarStatusAprovacao();
				}
			}
		}
	}

	/**
	 * Rebuilds the login response from the data cached for the "efetuarLogin" operation. If
	 * parsing fails, respostaLogin keeps its previous value, which is null on first construction.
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
		// One page per ServicoOs in the list passed to the constructor.
		return listaServicoOs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The title is a JSON string, not display text. The code is 1-based, so position 0 with
		// type "P" yields {"codigo":"1", "tipo":"P"}.
		return "{\"codigo\":\"" + (position + 1) + "\", \"tipo\":\""
				+ listaServicoOs.get(position).getTipoServico() + "\"}";
	}

	@Override
	public Object instantiateItem(ViewGroup parent, int position) {
		this.parent = parent;

        // Inflated with attachToRoot false and added explicitly, so the inflated root, not the
        // container, is kept in the shared view field.
        parent.addView(
				view = activity.getLayoutInflater().inflate(
                        R.layout.encerramento_os_item_pager, parent, false));

		// Records the last page built. ViewPager may build neighbouring pages ahead of time, so
		// this can differ from the visible page.
		abaSelecionada = position;

		// Raised before the setup and loading calls below and not cleared in this method.
		instantiating = true;
		// setupViews and setupListeners read the shared view field, so they must run after the
		// inflate above and before another page overwrites it.
		setupViews(position);
		setupListeners(position);

		// The loaders run after setupViews has stored this page's ViewHolder, so they can look it
		// up by position.
		carregarFormasPagamento(position);
        carregarItens();
		carregarDadosRodape(position);

		return view;
	}

	/**
	 * Collects this page's widgets from the view field into a ViewHolder so later callbacks can
	 * reach them by position.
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

		// Keyed by position, so building the same position again replaces the earlier holder.
		viewPagina.put(position, viewHolder);
	}

	public interface ReclamacoesPageAdapterListener {
		public OrdemServico getOrdemServico();
		public int getTabSelected();
		public void atualizarNotificacao(String mensagem);
	}
}
