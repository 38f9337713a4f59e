/*
 * Runs the workshop check-in screen. onCreate reads the cached login and field lists from local
 * storage, takes the agenda, consultant and check-in code from the intent extras, and builds six
 * action-bar tabs whose fragments are added on first selection and afterwards only shown or
 * hidden. The fragments read and write the check-in state held in this activity's fields through
 * the listener interfaces it implements, and call gerenciaDados to start a local passante
 * check-in, a server insert in mode "I" or the load of an existing check-in. Server calls go
 * through PostTask or MultiPostTask, and their replies return to onTaskFinished or
 * onMultiTaskFinished, which switch on the operation. A later save in mode "A" from the send popup
 * can request a PDF, which is then downloaded and handed to the print service.
 */
package br.hyundai.linx.checkin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.print.PrintManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.checkin.documentos.RecuperaDocumentosFragment;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import linx.lib.model.checkin.Agenda;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import linx.lib.model.checkin.Consultor;
import linx.lib.model.StatusUsuario;
import br.linx.dmscore.util.IOUtilities;
import br.linx.dmscore.util.print.PrintPDFUtil;
import br.linx.dmscore.util.print.PrintPdfAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.BufferedInputStream;
import java.io.File;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import linx.lib.model.ModoOperacao;
import linx.lib.model.Prisma;
import linx.lib.model.RespostaServico;
import linx.lib.model.TipoVeiculo;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.checkin.BuscarItemSolicitacaoChamada;
import linx.lib.model.checkin.BuscarPrismasResposta;
import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.CampoChaveString;
import linx.lib.model.checkin.CarregarCheckinChamada;
import linx.lib.model.checkin.CarregarCheckinResposta;
import linx.lib.model.checkin.CarregarRegrasItensCheckinResposta;
import linx.lib.model.checkin.Checkin;
import linx.lib.model.checkin.EvidenciaDois;
import linx.lib.model.checkin.EvidenciaMarcacao;
import linx.lib.model.checkin.EvidenciaMultipart;
import linx.lib.model.checkin.ImagemSketch;
import linx.lib.model.checkin.ItemChecklist;
import linx.lib.model.checkin.ItemChecklistApollo;
import linx.lib.model.checkin.ItemChecklistCategoria;
import linx.lib.model.checkin.ItemRegraCheckin;
import linx.lib.model.checkin.ItemRegraCheckinItem;
import linx.lib.model.checkin.ItemSolicitacao;
import linx.lib.model.checkin.ManterCheckinChamada;
import linx.lib.model.checkin.ManterCheckinResposta;
import linx.lib.model.checkin.ManterDadosVeiculoResposta;
import linx.lib.model.checkin.ManterEvidenciaCheckinResposta;
import linx.lib.model.checkin.MotivoExclusao;
import linx.lib.model.checkin.NivelCombustivel;
import linx.lib.model.checkin.Pacote;
import linx.lib.model.checkin.PacoteMidias;
import linx.lib.model.checkin.PdfCheckin;
import linx.lib.model.checkin.PdfCheckinResposta;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.SolicitacaoAssociada;
import linx.lib.model.checkin.SolicitacaoPreDeterminada;
import linx.lib.model.checkin.TipoChecklistEnum;
import linx.lib.model.checkin.TipoServico;
import linx.lib.model.checkin.VeiculoCheckin;
import linx.lib.model.checkin.VideoMidia;
import linx.lib.model.configuracao.Set;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.ErrorHandler;
import linx.lib.util.KeyboardUtils;
import linx.lib.util.NotificacaoController;
import linx.lib.util.ParserHelper;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.MultiPostTask;
import linx.lib.util.net.NetworkHelper;
import linx.lib.util.net.OnMultiPostTaskListener;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.OperationContent;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single holder of the check-in being edited. Each fragment interface it implements is
 * answered from the fields below, and the fragments' setters write straight into those fields, so
 * manterCheckin sends whatever the tabs last reported.
 */
public class CheckinActivity extends Activity implements OnPostTaskListener, OnMultiPostTaskListener,
                                                         ChecklistFragment.ChecklistListener,
                                                         SolicitacoesFragment.SolicitacoesListener,
                                                         ChecklistFragment.EvidenciasListener,
                                                         ClienteFragment.ClienteListener,
                                                         ResumoFragment.ResumoListener,
                                                         ManutencaoSolicitacaoActivity.ManutencaoListener {
	/**
	 * Keys of the arrays in the cached field-list response parsed by carregarDadosCamposCheckin.
	 * optJSONArray gives null for a missing key, so the matching list stays null.
	 */
	private static final String TIPOS_VEICULOS = "TiposVeiculos";
	private static final String ITENS_CHECKLIST_CATEGORIAS = "ItensChecklistCategorias";
	protected static final String TIPOS_COMBUSTIVEL = "TiposCombustivel";
	protected static final String CORES = "Cores";
	protected static final String TIPOS_CLASSIFICACAO_SOLICITACAO = "TiposClassificacaoSolicitacao";
	protected static final String SOLICITACOES_PRE_DETERMINADAS = "SolicitacoesPreDeterminadas";
	protected static final String TIPOS_SERVICOS = "TiposServicos";
	protected static final String TIPOS_VIA = "TiposVia";
    public static final int CODIGO_PARTE_VEICULO_DOCUMENTACAO = 169;
    /**
     * A check-in code of zero means the server has not assigned one yet. carregarDadosAgenda
     * derives checkinNovo from it, onBackPressed flags only check-ins whose code is not zero, and
     * the MANTER_CHECKIN reply takes its new-check-in branch while the code is still zero.
     */
    protected static final int CODIGO_CHECKIN_NULO = 0;
	/**
	 * Progress texts shown by PostTask. manterCheckin picks ALTERAR for mode "A" and INCLUIR for
	 * any other mode.
	 */
	private static final String MSG_CARREGAR_CHECKIN = "Carregando checkin...";
	private static final String MSG_MANTER_CHECKIN_INCLUIR = "Iniciando o checkin...";
	private static final String MSG_MANTER_CHECKIN_ALTERAR = "Enviando o checkin...";
    private static final String MSG_ENVIAR_PDF = "Enviando PDF...";
	
	/**
	 * Tags given when the tabs add their fragments to flConteudoCheckin. Afterwards the fragments
	 * are reached through the fields below, not by tag.
	 */
	private static final String TAG_CHECKLIST_FRAGMENT = "checklist";
    private static final String TAG_SOLICITACOES_FRAGMENT = "solicitacoes";
	private static final String TAG_EVIDENCIAS = "evidencias";
	private static final String TAG_RESUMO_FRAGMENT = "resumo";
	private static final String TAG_RECUPERAR_DOCUMENTOS = "recuperar_documentos";

    private static final String MSG_EXCLUIR_EVIDENCIAS_CHECKLIST = "Excluindo evidências do item checklist...";

	/**
	 * Extra names read in carregarDadosAgenda. A check-in code passed in EXTRA_CODIGO_CHECKIN
	 * takes precedence over the code stored in the agenda.
	 */
	public static final String EXTRA_AGENDA = "agenda";
	public static final String EXTRA_CONSULTOR = "consultor";
	public static final String EXTRA_CODIGO_CHECKIN = "codigo_checkin";

	/**
	 * Static login reply, rebuilt by carregarDadosLogin on every onCreate. The branch, user code
	 * and default branch sent in the requests here come from it. If parsing fails, it keeps
	 * whatever an earlier instance stored.
	 */
	public static RespostaLogin respostaLogin;
	private HyundaiMobileApp ldmApp;

	private Context context;
	private Activity checkinActivity;

	@BindView(R.id.tvCodigoAgenda) TextView tvCodigoAgenda;
	@BindView(R.id.tvDataAgenda) TextView tvDataAgenda;
	@BindView(R.id.tvHorarioAgenda) TextView tvHorarioAgenda;
	@BindView(R.id.tvCodigoCheckin) TextView tvCodigoCheckin;
	@BindView(R.id.tvPlacaCheckin) TextView tvPlacaCheckin;
	@BindView(R.id.tvProprietario) TextView tvProprietario;
    @BindView(R.id.tvVeiculo) TextView tvVeiculo;
    @BindView(R.id.tvConsultor) TextView tvConsultor;
    @BindView(R.id.ll_root_checkin) LinearLayout llRootCheckin;
    @BindView(R.id.flCabecalhoCheckin) FrameLayout flCabecalhoCheckin;
    @BindView(R.id.flConteudoCheckin) FrameLayout flConteudoCheckin;
    @BindView(R.id.llLegendaItensSolicitacoes) LinearLayout llLegendaItensSolicitacoes;
    @BindView(R.id.tv_total_solicitacoes_valor) TextView tvTotalSolicitacoes;

    /**
     * Null until buildPopupParametrosEnvio first runs, and never reset afterwards. The reply to a
     * save of an existing check-in dismisses it when set; otherwise that reply marks the check-in
     * as no longer new.
     */
    private Dialog enviaDialog;

    private Agenda agenda;
    private Consultor consultor;
    /**
     * Set once a save of an existing check-in succeeds. onBackPressed flags an unsent passante
     * check-in for exclusion only while this is false.
     */
    private boolean enviado;
    /**
     * Always this activity. It is handed to each PostTask so that the replies return to
     * onTaskFinished.
     */
    private OnPostTaskListener listener;
    private VeiculoCheckin veiculoCliente;
    private Cliente cliente;
    private Integer numeroPrisma;
    private String corPrisma;

    /**
     * Static alias of agenda, set in carregarDadosAgenda. The tab gates, validaItensChecklist,
     * manterCheckin and manterPdfCheckin read the open-order flag, the delivery forecast and the
     * client-waits value from here.
     */
    public static Agenda agendaCliente;
    /**
     * Static agenda number, parsed from the loaded check-in or from the MANTER_CHECKIN reply.
     * onCreate resets it to zero.
     */
    public static int contato;
    // E-mail of the check-in's client, shown as the default address when the OS is sent.
    public static String emailCadastrado;

    private String placaVeiculo;
    /**
     * Static flag, reset to false in onCreate and never set true in this class. While it is false,
     * every tab after Cliente refuses to open unless the agenda has both a delivery forecast and a
     * client-waits value.
     */
    public static boolean salvou;

    private List<TipoVeiculo> tiposVeiculos;
    private int codigoTipoVeiculo;
    /**
     * Server code of the check-in. It is zero until an insert reply or a load assigns one, and it
     * also names the per-check-in cache folder.
     */
    private int codigoCheckin;
    private String codigoAgenda;
    private String proprietario;
    private String veiculo;
    private NivelCombustivel nivelCombustivel;
    private String observacao;
    private Integer quilometragem;
	/**
	 * Mileage held before the last setQuilometragemNova call. getQuilometragemAntiga reports zero
	 * while it is null.
	 */
	private Integer quilometragemAntiga;
    private List<Solicitacao> solicitacoes;
    private List<EvidenciaDois> evidencias;
    /**
     * Photos attached to checklist items, each stamped with the item code in codigoChecklist. The
     * removal methods and the rule reply match on that code and on sequenciaEvidencia.
     */
    private List<EvidenciaDois> evidenciasChecklist;
    private Fragment fragmentResumo;
    private Fragment fragmentChecklist;
    private Fragment fragmentEvidencias;
    private Fragment fragmentSolicitacoes;

    private Date dataVenda;
    private Date dataVendaAntiga;
    /**
     * Static copy of the evidence list of the last loaded check-in.
     */
    public static List<EvidenciaDois> evidenciaListChecklist;

    /**
     * Flat view of the checklist. Each category contributes a header entry holding only its title
     * and code, followed by that category's own item objects. Because the items are shared, a mark
     * made through this list is also seen through itensChecklistCategorias.
     */
    private List<ItemChecklistApollo> itensChecklistApollo;
    /**
     * One sketch per checklist category. validaItensChecklist sets a sketch's alert flag when an
     * item of its category needs attention.
     */
    private List<ImagemSketch> imagensSketch = new ArrayList<>();

    private List<Solicitacao> solicitacoesNaoAprovadas = new ArrayList<>();
    private List<CampoChave> observacoesGeral = new ArrayList<>();

    private MenuItem menuItem;
    /**
     * Agenda code returned by the insert reply. When set, it is used instead of the loaded
     * check-in's agenda code for contato.
     */
    private String codigoAgendaManter;
    private Fragment fragmentCliente;
    private String chassiVeiculo;
    /**
     * The chassis (and, in dataVendaAntiga, the sale date) as of the last load or rule reply. Both
     * are exposed beside the current values so that callers can compare them.
     */
    private String chassiAntigo = "";
    private FragmentManager fragManager;
    /**
     * Requests marked as excluded. They are kept out of solicitacoes while editing and appended
     * back by the prepare methods, so the server receives the exclusions. After a successful save
     * they are removed from solicitacoes again.
     */
    private List<Solicitacao> solicitacoesExcluidas = new ArrayList<>();
    private Double valorVeiculo = 0D;
    private PostTask enviarPdfTask;
    private FrameLayout flSolicitacaoPopup;
    private FrameLayout flSolicitacaoPopupWrap;
    private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

    /**
     * Choices in the send popup, where true means ticked. Each click flips one flag and swaps its
     * background image. The PDF request copies the foto, solicitacao and email flags.
     */
    private boolean popupFoto = true;
    private boolean popupSolicitacao = true;
    private boolean popupEmail = true;
    private boolean popupImprimir = true;
    private boolean popupEmailCadastro = true;
    private CheckBox cbPopupFoto;
    private CheckBox cbPopupSolicitacao;
    private CheckBox cbPopupEmail;
    private CheckBox cbPopupImprimir;
    private CheckBox cbPopupEmailCadastro;
    private TextView tvEmailCadastro;
    private TextView tvItensImpressao;
    private TextView tvEmailConfig;
    private TextView tvOutros;
    private TextView tvFotos;
    private TextView tvSolicitacoes;
    private EditText etListaEmailsCheckin;
    private TextView tvEmailCadastroPopup;
    /**
     * Recipients for the PDF: the entries typed in the "Outros" field, plus the client e-mail when
     * its box reports checked.
     */
    private List<String> listaEmails;
    private SolicitacaoMidiaPagerFragment solicitacaoMidiaFragment;

    private List<Pacote> pacotes = new ArrayList<>();
    private List<CampoChaveString> listaCores;
    private List<CampoChaveString> listaTiposCombustivel;
    private List<ItemChecklistCategoria> itensChecklistCategorias;
    /**
     * Rules from the CARREGAR_REGRAS_ITENS_CHECKIN reply. The list is replaced in place, so the
     * list returned by getItensRegraCheckin stays current.
     */
    private List<ItemRegraCheckin> itensRegraCheckin = new ArrayList<>();
    private List<SolicitacaoPreDeterminada> solicitacoesPreDeterminadas;
    private List<CampoChaveString> tiposVia;
    private List<TipoServico> tiposServicos;
    private Checkin checkin;
    private boolean checkinNovo;
    private ItensPrismaAdapter prismasAdapter;
    private List<Prisma> prismas;
    /**
     * Signature evidence. getEvidenciasGeral always puts it first, even before setAssinatura has
     * been called.
     */
    private EvidenciaDois assinatura = new EvidenciaDois();
	/**
	 * Ends up pointing at the folder of the current check-in inside the checkins cache folder on
	 * external storage.
	 */
	private File cacheDir;
    /**
     * True until the first MANTER_CHECKIN reply. Only that first reply passes a listener that
     * finishes the activity when the reply carries an alert.
     */
    private boolean inicioCheckin = true;

	/**
	 * Replaced by an empty map on each load. getSolicitacoesExistentes hands out a new empty map
	 * while this is null.
	 */
	private Map<Integer, List> solicitacoesExistentes;
    private RecuperaDocumentosFragment recuperaDocumentosFragment;

    private static final int PRINT_DIALOG_REQUEST = 2;
    /**
     * Set by manterCheckin from its pdf argument. The reply to a save of an existing check-in
     * requests the PDF only when this is true.
     */
    private boolean geraPdf;

    private static final int ENVIAR_EMAIL_ACTIVITY = 9;

    /**
     * The calls run in this order because each step reads what the earlier ones set. Adding the
     * first tab in buildTabs selects it at once, and that tab's listener reads consultor, which
     * carregarDadosAgenda takes from the extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.checkin_activity);
		ButterKnife.bind(this);
        // A permitAll policy stops StrictMode from rejecting disk or network work done on the main
        // thread, such as the cache folder cleanup in carregarCheckin and onTaskFinished.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        context = getApplicationContext();
		ldmApp = (HyundaiMobileApp)getApplication();
		checkinActivity = this;

		fragManager = getFragmentManager();
		listener = this;
		// marcacaoList, evidenciaSketch, kmAux, contato and salvou are static. Resetting them for
		// each activity keeps the markings, sketch, mileage, agenda and confirmed forecast of an
		// earlier check-in out.
		EvidenciasFragmentHyundai.marcacaoList = new ArrayList<>();
		EvidenciasFragmentHyundai.evidenciaSketch = new EvidenciaMultipart();
		ChecklistFragment.kmAux = null;
		contato = 0;
		salvou = false;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Six fixed sketches, kept in demo mode. Outside demo mode carregarDadosCamposCheckin
		// replaces them with one sketch per checklist category.
		imagensSketch.add(new ImagemSketch(1, "sketch_75", "INTERIOR DO VEÍCULO", false));
		imagensSketch.add(new ImagemSketch(2, "sketch_76", "EXTERNO SOLO", false));
		imagensSketch.add(new ImagemSketch(3, "sketch_79", "COMPARTIMENTO DO MOTOR", false));
		imagensSketch.add(new ImagemSketch(4, "sketch_77", "SEMI-ELEVADO", false));
		imagensSketch.add(new ImagemSketch(5, "sketch_78", "ELEVADO", false));
		imagensSketch.add(new ImagemSketch(6, "sketch_74", "ACESSÓRIOS", false));
		setupActionBar();
		carregarDadosLogin();
		try {
			carregarDadosCamposCheckin();
		} catch (JSONException e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}

		carregarDadosAgenda();
        armazenarDadosModeloVeiculo();
        buildTabs();
    }

    /**
     * Sets the up arrow and the title, adding a DEMO subtitle in demo mode. buildTabs repeats the
     * same settings when it switches to tab navigation.
     */
    private void setupActionBar() {

    	ActionBar actionBar = getActionBar();

    	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	actionBar.setTitle("Check-in de Oficina");

    	if (PreferenceHelper.isViewDemo(getApplicationContext())){
    		actionBar.setSubtitle("DEMO");
    	}
    }

	public List<Solicitacao> getSolicitacoesNaoAprovadas() {
		return solicitacoesNaoAprovadas;
	}

	/**
	 * Rebuilds the login reply from the data stored for the "efetuarLogin" operation in the local
	 * database, so no network call is made here.
	 */
	private void carregarDadosLogin() {
		ValidadeOperacao operacao = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
		try {
			respostaLogin = new RespostaLogin(operacao.getDados());
		} catch (JSONException e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	}

	/**
	 * Builds every lookup list from the field-list response cached in preferences. Arrays missing
	 * from it leave their list null. A malformed document is logged and shown through
	 * ErrorHandler, and the lists already built are kept.
	 */
	private void carregarDadosCamposCheckin() throws JSONException {
		try {
			JSONObject jsonResponse = new JSONObject(PreferenceHelper.getCarregarCamposCheckinResponse(context));
			JSONArray jsonTiposVeiculos = jsonResponse.optJSONArray(TIPOS_VEICULOS);
			JSONArray jsonItensChecklistCategorias = jsonResponse.optJSONArray(ITENS_CHECKLIST_CATEGORIAS);
			JSONArray jsonItensChecklistCategorias1 = jsonResponse.optJSONArray(ITENS_CHECKLIST_CATEGORIAS);
			JSONArray jsonTipoServicos = jsonResponse.optJSONArray(TIPOS_SERVICOS);
			JSONArray jsonTiposCombustivel = jsonResponse.optJSONArray(TIPOS_COMBUSTIVEL);
			JSONArray jsonCores = jsonResponse.optJSONArray(CORES);
			JSONArray jsonTiposClassificacaoSolicitacao = jsonResponse.optJSONArray(TIPOS_CLASSIFICACAO_SOLICITACAO);
			JSONArray jsonSolicitacoesPreDeterminadas = jsonResponse.optJSONArray(SOLICITACOES_PRE_DETERMINADAS);
			JSONArray jsonTiposVia = jsonResponse.optJSONArray(TIPOS_VIA);

			if (jsonTiposVeiculos != null) {
				tiposVeiculos = new ArrayList<>();
				for (int i = 0, size = jsonTiposVeiculos.length(); i < size; i++) {
					tiposVeiculos.add(new TipoVeiculo(jsonTiposVeiculos.getJSONObject(i)));
				}
			}

			if (jsonItensChecklistCategorias != null) {
				itensChecklistCategorias = new ArrayList<>();
				for (int i = 0, size = jsonItensChecklistCategorias.length(); i < size; i++) {
					itensChecklistCategorias.add(new ItemChecklistCategoria(jsonItensChecklistCategorias.getJSONObject(i)));
				}
			}

			if (jsonItensChecklistCategorias1 != null) {
				List<ItemChecklistCategoria> itensChecklistCategorias1 = new ArrayList<>();
				for (int i = 0, size = jsonItensChecklistCategorias1.length(); i < size; i++) {
					itensChecklistCategorias1.add(new ItemChecklistCategoria(jsonItensChecklistCategorias1.getJSONObject(i)));
				}
			}

			// Outside demo mode the sketches are rebuilt from the categories and numbered from one
			// in category order. For example, three categories give sketches 1, 2 and 3, each
			// carrying its category's image URL and description.
			if(!PreferenceHelper.isViewDemo(context)){
				imagensSketch.clear();
				int categoria = 0;
				for (int i = 0; i < itensChecklistCategorias.size(); i++) {
					ItemChecklistCategoria categoria1 = itensChecklistCategorias.get(i);
					imagensSketch.add(new ImagemSketch(++categoria, categoria1.getUrlImagem(), categoria1.getDescricaoCategoria(), false));
				}
			}

			// For example, a category coded 3 with two items becomes three entries: the header for
			// 3, then both items with codigoCategoria set to 3.
			itensChecklistApollo = new ArrayList<>();
			for (ItemChecklistCategoria itemChecklistCategoria : itensChecklistCategorias) {
				ItemChecklistApollo ica = new ItemChecklistApollo();
				ica.setTituloCategoria(itemChecklistCategoria.getDescricaoCategoria());
				ica.setCodigoCategoria(itemChecklistCategoria.getCodigoCategoria());
				itensChecklistApollo.add(ica);
				for (ItemChecklistApollo itemChecklistApollo : itemChecklistCategoria.getItens()) {
					itemChecklistApollo.setCodigoCategoria(itemChecklistCategoria.getCodigoCategoria());
					itensChecklistApollo.add(itemChecklistApollo);
				}
			}

			if (jsonTipoServicos != null) {
				tiposServicos = new ArrayList<>();
				for (int i = 0, size = jsonTipoServicos.length(); i < size; i++) {
					tiposServicos.add(new TipoServico(jsonTipoServicos.getJSONObject(i)));
				}
			}

			if (jsonTiposCombustivel != null) {
				listaTiposCombustivel = new ArrayList<>();
				for (int i = 0, size = jsonTiposCombustivel.length(); i < size; i++) {
					listaTiposCombustivel.add(new CampoChaveString(jsonTiposCombustivel.getJSONObject(i)));
				}
			}

			if (jsonCores != null) {
				listaCores = new ArrayList<>();
				for (int i = 0, size = jsonCores.length(); i < size; i++) {
					listaCores.add(new CampoChaveString(jsonCores.getJSONObject(i)));
				}
			}

			if(jsonTiposClassificacaoSolicitacao != null){
				List<CampoChave> tiposSolicitacoes = new ArrayList<>();
				for(int i = 0, size = jsonTiposClassificacaoSolicitacao.length(); i < size; i++){
					tiposSolicitacoes.add(new CampoChave(jsonTiposClassificacaoSolicitacao.getJSONObject(i)));
				}
			}

			if(jsonTiposVia != null){
				tiposVia = new ArrayList<>();
				for(int i = 0, size = jsonTiposVia.length(); i < size; i++){
					tiposVia.add(new CampoChaveString(jsonTiposVia.getJSONObject(i)));
				}
			}

			if (jsonSolicitacoesPreDeterminadas != null) {
				solicitacoesPreDeterminadas = new ArrayList<>();
				for (int i = 0, size = jsonSolicitacoesPreDeterminadas.length(); i < size; i++) {
					solicitacoesPreDeterminadas.add(new SolicitacaoPreDeterminada(jsonSolicitacoesPreDeterminadas.getJSONObject(i)));
				}
			}

		} catch (JSONException e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	}

    /**
     * Reads the agenda, consultant and check-in code from the extras. Without EXTRA_CODIGO_CHECKIN
     * the code defaults to zero for a passante and to the agenda's own check-in code otherwise; an
     * agenda carrying check-in 45 gives 45 and checkinNovo false. Without any extras nothing is
     * set.
     */
    private void carregarDadosAgenda() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            agenda = args.getParcelable(EXTRA_AGENDA);
            consultor = args.getParcelable(EXTRA_CONSULTOR);
            this.codigoCheckin = args.getInt(EXTRA_CODIGO_CHECKIN, isPassante() ? CODIGO_CHECKIN_NULO : agenda.getCodigoCheckin());
            checkinNovo = this.codigoCheckin == CODIGO_CHECKIN_NULO;
            agendaCliente = agenda;
        }
    }

	/**
	 * Clears loose files from the app's cache folder, prunes old check-in folders, creates the
	 * folder for this check-in and then posts CARREGAR_CHECKIN. The reply is handled in
	 * onTaskFinished. A passante sends a null agenda code.
	 */
	public void carregarCheckin() {
		CarregarCheckinChamada carregarCheckinChamada = new CarregarCheckinChamada();
		carregarCheckinChamada.setCodigoAgenda(isPassante() ? null : agenda.getCodigoAgenda());
		carregarCheckinChamada.setCodigoCheckin(codigoCheckin);
		carregarCheckinChamada.setFilial(respostaLogin.getFilialPadrao());
		File directory = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile");
		if(!directory.exists()){
			directory.mkdirs();
		}
		if (directory.listFiles() != null) {
			// File.delete fails on a non-empty directory. So this removes only the loose files and
			// empty folders beside the evidencias and checkins folders, and their contents stay.
			for (File fi : directory.listFiles()) {
				if (!(fi.getName().equals("evidencias")) && !(fi.getName().equals("checkins"))){
					fi.delete();
				}
			}
		}
		cacheDir = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile/checkins");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// Every entry name in the checkins folder is parsed as an integer, so the folder must hold
		// only folders named by check-in codes. The loop finds the lowest code below the current
		// one, and that folder is deleted only when there are 32 or more entries. For example,
		// folders 10, 12 and 40 among 32 entries while loading 50 lose folder 10. At most one
		// folder goes per call.
		int imagemMenorValor = codigoCheckin;
		File imagemAexcluir = null;
		if (cacheDir.listFiles() != null) {
			for (File fi : cacheDir.listFiles()) {
				if (Integer.parseInt(fi.getName()) < imagemMenorValor) {
					imagemMenorValor = Integer.parseInt(fi.getName());
					imagemAexcluir = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile/checkins/" + fi.getName());
				}
			}
		}
		if (cacheDir.listFiles() != null && cacheDir.listFiles().length > 31 && imagemAexcluir != null) {
			excluirArquivo(imagemAexcluir);
		}
		cacheDir = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile/checkins/" +
				codigoCheckin);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		try {
			PostTask task = new PostTask(checkinActivity, listener, carregarCheckinChamada.toJson().toString(),
					Service.Operation.CARREGAR_CHECKIN, MSG_CARREGAR_CHECKIN);
			task.execute();
		} catch (JSONException e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	}

	/**
	 * Stores the agenda's vehicle model code in preferences, or an empty code when there is no
	 * agenda, and clears the stored model description. buscarPacotes reads the code back.
	 */
	private void armazenarDadosModeloVeiculo() {
        String codModeloVeiculo = agenda != null ? agenda.getCodigoModeloVeiculo() : "";
        PreferenceHelper.setCodigoModeloVeiculo(getApplicationContext(), codModeloVeiculo);
        PreferenceHelper.setDescricaoModeloVeiculo(getApplicationContext(), "");
    }

    /**
     * Deletes depth-first. Children go first because File.delete fails on a non-empty directory.
     * For a plain file, listFiles returns null, so only the file itself is deleted.
     */
    private static void excluirArquivo(File arquivo) {
        File[] filhos = arquivo.listFiles();
        if (filhos != null) {
            for (File filho : filhos) excluirArquivo(filho);
        }
        arquivo.delete();
    }

    /**
     * Picks the start-up path after a fragment calls gerenciaDados. With no check-in code and no
     * agenda code, the passante check-in is prepared locally with no server call. With an agenda
     * but no check-in, an insert in mode "I" is posted, but only once the vehicle has a chassis.
     * An existing code is loaded from the server. The last two paths clear the exclusion flag in
     * preferences first.
     */
    private void gerenciarServicosCheckin() {

        if (codigoCheckin == 0 && (agenda == null || agenda.getCodigoAgenda().isEmpty())) {
            prepareCheckinPassanteForSending();
            fillHeader();
        } else if (codigoCheckin == 0 && agenda != null && !agenda.getCodigoAgenda().isEmpty()) {
            PreferenceHelper.setExcluirCheckin(this, false);
            if (veiculoCliente != null && !veiculoCliente.getChassi().isEmpty()) {
                manterCheckin("I", null);
            }
            fillHeader();
        }
        else { //Carrega os dados do check-in existente
            PreferenceHelper.setExcluirCheckin(this, false);
            carregarCheckin();
        }
    }

    /**
     * Asks before leaving, with texts for either the passante flow or the agenda flow.
     * setCancelable(false) means only the two buttons close the dialog. On "Sim", a passante
     * check-in that was created but never sent is flagged for exclusion in preferences before
     * finish.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (isPassante()) {
            builder.setTitle("Voltar para a tela dos Passantes");
            builder.setMessage("Todas as informações não enviadas serão perdidas! "
                    + "Tem certeza que deseja voltar para os Passantes?")
                    .setCancelable(false);
        } else {
            builder.setTitle("Voltar para tela do Quadro de Agendamentos");
            builder.setMessage("Todas as informações não enviadas serão perdidas! "
                    + "Tem certeza que deseja voltar para o Quadro de Agendamentos?")
                    .setCancelable(false);
        }
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (!enviado && isPassante() && codigoCheckin != CODIGO_CHECKIN_NULO) {
                    PreferenceHelper.setExcluirCheckin(checkinActivity, true);
                }
                finish();
            }
        });
        builder.setNegativeButton("Não", (dialog, id) -> dialog.cancel());
        builder.show();
    }

    /**
     * A check-in is passante when there is no agenda or its agenda code is empty. Most branches in
     * this class use this to pick between the two flows.
     */
    @Override
    public boolean isPassante() {
        return (agenda == null || agenda.getCodigoAgenda().equals(""));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_checkin_activity, menu);
        // Kept so the notification badge can be reloaded in onPrepareOptionsMenu and cleared when
        // the item is tapped.
        menuItem = menu.findItem(R.id.notificacoes_actbar);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reloads the notification count into the kept menu item each time the menu is prepared. A
     * JSON failure is logged and shown, but the menu is still displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItem);
        } catch (JSONException e) {
            IOUtilities.logException(this, e);
            ErrorHandler.handle(fragManager, e);
        }
        return true;
    }

    /**
     * The keyboard is hidden before any item runs. Handled items return true, and any other id
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	KeyboardUtils.hideKeyboard(this);
        switch (item.getItemId()) {
            case android.R.id.home:
            	onBackPressed();
            	break;
            case R.id.ajuda_actbar:
            	ActionBarManager.help(fragManager, "Navegue entre as abas [Solicitações, CheckList, Evidências e Resumo] que estão na parte superior da tela. Preencha os campos necessários e tire fotos das evidências.");
            	break;
            case R.id.configuracoes_actbar:
            	ActionBarManager.config(ldmApp.getConfigClass(), checkinActivity, false);
            	ConfiguracaoActivity.setChamador(getClass().getName());
            	break;
            case R.id.notificacoes_actbar:
                try {
                    NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
                } catch (JSONException e) {
                    IOUtilities.logException(this, e);
                    ErrorHandler.handle(fragManager, e);
                }
                break;
            case R.id.sair_actbar:
            	ActionBarManager.exit(ldmApp.getLoginClass(), checkinActivity);
                break;
            default:
            	return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * validaItensChecklist returns true when something blocks sending, so the send popup opens
     * only when the checklist and the mileage pass.
     */
    public void enviarCheckin() {
        if (!validaItensChecklist()) buildPopupParametrosEnvio();
    }

    /**
     * Dispatches replies by operation. Replies with success false are ignored here. A successful
     * task with no body is reported as "Sem resposta do servidor.".
     */
    @Override
    public void onTaskFinished(String string, Object obj, Service.Operation operation, boolean success) {
        if (success) {
            if (string != null) {
                String message = "";
                switch (operation) {
                    case CARREGAR_CHECKIN:
                        try {
                            CarregarCheckinResposta carregarCheckinResposta = new CarregarCheckinResposta(new JSONObject(string));
                            if (carregarCheckinResposta.getResposta().isOk()) {
	                            // The evidence markings arrive as a JSON string. Each entry is
	                            // appended to the static marking list that onCreate emptied.
	                            if (!carregarCheckinResposta.getCheckin().getJsonEvidencia().isEmpty()) {
		                            JSONArray jsonArray = new JSONArray(carregarCheckinResposta.getCheckin().getJsonEvidencia());
		                            for (int i = 0, size = jsonArray.length(); i < size; i++) {
			                            EvidenciasFragmentHyundai.marcacaoList.add(new EvidenciaMarcacao(jsonArray.getJSONObject (i)));
		                            }
	                            }
	                            checkin = carregarCheckinResposta.getCheckin();
	                            evidenciaListChecklist = checkin.getEvidencias();
	                            codigoCheckin = checkin.getCodigoCheckin();
	                            // A vehicle type of zero is replaced by 1, so a check-in saved
	                            // without a type opens with type 1.
	                            codigoTipoVeiculo = checkin.getCodigoTipoVeiculo() == 0 ? 1 : checkin.getCodigoTipoVeiculo();
	                            proprietario = checkin.getProprietario();
	                            veiculo = checkin.getVeiculo();
	                            nivelCombustivel = checkin.getNivelCombustivel();
	                            observacao = checkin.getObservacao();
	                            quilometragem = checkin.getQuilometragem();
	                            numeroPrisma = checkin.getNumeroPrisma();
	                            corPrisma = checkin.getCorPrisma();
	                            solicitacoes = checkin.getSolicitacoes();
	                            evidencias = checkin.getEvidencias();

	                            cliente = checkin.getCliente();
	                            emailCadastrado = cliente != null && cliente.getEmail() != null ? cliente.getEmail() : "";
	                            veiculoCliente = checkin.getVeiculoCliente();
	                            // The agenda number must be numeric text, because parseInt throws
	                            // NumberFormatException and only JSON and parse exceptions are
	                            // caught here. codigoAgendaManter, when set, is used instead of
	                            // the loaded code.
	                            contato = codigoAgendaManter != null ? Integer.parseInt(codigoAgendaManter) :
			                            Integer.parseInt(carregarCheckinResposta.getCheckin().getCodigoAgenda());
	                            valorVeiculo = checkin.getValorVeiculo();
	                            // Moves excluded requests out of the shown list. The index steps
	                            // back after each removal, so the element that slides into that
	                            // place is checked too. For example, [A, Bx, Cx, D] leaves [A, D],
	                            // with B and C in solicitacoesExcluidas.
	                            if (solicitacoes != null){
		                            for (int i=0; i<solicitacoes.size(); i++) {
			                            if (solicitacoes.get(i).isExcluida()){
				                            solicitacoesExcluidas.add(solicitacoes.get(i));
				                            solicitacoes.remove(i);
				                            i--;
			                            }
		                            }
	                            }
	                            // Start and end are the epoch milliseconds of the agenda date plus
	                            // those of the start and end hour values. This path reads agenda,
	                            // so it expects an agenda to be present.
	                            Date hi = new Date(agenda.getDataAgenda().getTime()+agenda.getHoraAgenda().getTime());
	                            Date hf = new Date(agenda.getDataAgenda().getTime()+agenda.getHoraFimAgenda().getTime());

	                            checkin.setDtaInicio(hi);
	                            checkin.setDtaTermino(hf);
	                            chassiVeiculo = checkin.getVeiculoCliente() != null ? checkin.getVeiculoCliente().getChassi() : null;
	                            // Baselines for chassis and sale date, taken from the loaded
	                            // vehicle. getChassiAntigo and getDataVendaAntigo expose them next
	                            // to the current values.
	                            chassiAntigo = chassiVeiculo;

	                            dataVenda = checkin.getVeiculoCliente() != null ?
			                            checkin.getVeiculoCliente().getDataVenda() : null;
	                            dataVendaAntiga = dataVenda;

	                            if ((pacotes == null || pacotes.isEmpty()) && chassiVeiculo != null)
		                            buscarPacotes();

	                            // Flattens the evidences of every loaded checklist item into
	                            // evidenciasChecklist and stamps each with its item code. The rule
	                            // reply later attaches them back onto the cached items by that
	                            // code.
	                            evidenciasChecklist = new ArrayList<>();
	                            solicitacoesExistentes = new HashMap<>();
	                            for (ItemChecklistCategoria icc: checkin.getItensChecklistCategoria()){
		                            for (ItemChecklistApollo ica : icc.getItens()) {
			                            ArrayList lista = (ArrayList)solicitacoesExistentes.get(ica.getCodigoItemChecklist());
			                            if (ica.getEvidencias().size() > 0){
				                            List list = new ArrayList();
				                            list.addAll(ica.getEvidencias());

				                            for (EvidenciaDois ev : (List<EvidenciaDois>)list) {
					                            ev.setCodigoChecklist(ica.getCodigoItemChecklist());
				                            }
				                            evidenciasChecklist.addAll(list);
			                            }
		                            }
	                            }

	                            //Atribuindo os dados do Consultor
	                            consultor = new Consultor();
	                            consultor.setCodigoConsultor(checkin.getCodigoConsultor());
	                            consultor.setNomeConsultor(checkin.getNomeConsultor());
	                            consultor.setStatusConsultor(StatusUsuario.DISPONIVEL);
	                            consultor.setAtivo(true);

								// Runs only when the DMS preference equals the DMS_APOLLO key. It
								// copies the loaded marks onto the matching items of the cached
								// category list, matched first by category code and then by item
								// code. An item that is neither ok nor to be repaired becomes not
								// applicable, and a missing observation becomes an empty string.
								// Flags are only ever set here, never cleared.
								if(PreferenceHelper.getDevDms(context).equals(Set.DMS_APOLLO.key())) {
									for (ItemChecklistCategoria icca : checkin.getItensChecklistCategoria()) {
										for (ItemChecklistApollo icap : icca.getItens()) {
											for (ItemChecklistCategoria icc1 : itensChecklistCategorias) {
												if (icc1.getCodigoCategoria() == icca.getCodigoCategoria()) {
													for (ItemChecklistApollo ica1 : icc1.getItens()) {
														if (ica1.getCodigoItemChecklist() == icap.getCodigoItemChecklist()) {
															if (icap.isOk()) ica1.setOk(true);
															if (icap.isReparar()) ica1.setReparar(true);
															if (!icap.isOk() && !icap.isReparar()) ica1.setNaoAplicavel(true);
															if (icap.getObservacao() != null && !icap.getObservacao().isEmpty())
																ica1.setObservacao(icap.getObservacao());
															else ica1.setObservacao("");
														}
													}
												}
											}
										}
									}
								}
	                            fillHeader();
	                            // Sums the requests' total values, parsed as doubles, so each must
	                            // use a dot as the decimal separator. For example, "10.5" and "20"
	                            // give 30.5 before currency formatting.
	                            Double val = 0.0;
	                            for (Solicitacao s : getSolicitacoes()) {
	                                val += Double.parseDouble(s.getValorTotal());
	                            }
	                            tvTotalSolicitacoes.setText(TextFormatter.formatCurrency(val.toString()));
                            } else {
	                            // A refused load shows the server message, or a fallback text when
	                            // that message is empty. The dialog cannot be cancelled, and its
	                            // only button closes the activity.
	                            AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
	                            builderDialog.setTitle("Atenção");
	                            if (new ServiceException(carregarCheckinResposta.getResposta()).getMessage().length()== 0)
	                                builderDialog.setMessage("Sem resposta do servidor.");
	                            else builderDialog.setMessage(new ServiceException(carregarCheckinResposta.getResposta()).getMessage());
	                            builderDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                    finish();
	                                }
	                            });
	                            builderDialog.setCancelable(false);
	                            builderDialog.show();
                            }
						} catch (JSONException | ParseException e){
							IOUtilities.logException(this, e);
							ErrorHandler.handle(fragManager, e);
                    	}
                        break;

                    case MANTER_CHECKIN:
	                    try {
		                    DialogInterface.OnClickListener onClickListener = null;

		                    // Only the first MANTER_CHECKIN reply gets a listener that closes the
		                    // activity. So an alert on the initial insert ends the screen, while
		                    // alerts on later saves leave it open.
		                    if (inicioCheckin) {
			                    inicioCheckin = false;

			                    onClickListener = new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int which) {
					                    finish();
				                    }
			                    };

		                    } else {
			                    onClickListener = null;
		                    }

		                    // When possuiAlerta reports an alert in the reply, it handles the
		                    // alert and nothing below runs.
		                    if (!AlertaResponseUtil.possuiAlerta(this, string, onClickListener)) {

			                    ManterCheckinResposta manterCheckinResposta = new ManterCheckinResposta(new JSONObject(string));
			                    if (manterCheckinResposta.getResposta().isOk()) {

				                    // Same cache upkeep as carregarCheckin, but keyed on the code
				                    // the server returned, so the folder of a new check-in exists
				                    // before any file is written to it.
				                    File directory = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile");
				                    if (!directory.exists()) {
					                    directory.mkdirs();
				                    }
				                    if (directory.listFiles() != null) {
					                    for (File fi : directory.listFiles()) {
						                    if (!(fi.getName().equals("evidencias")) && !(fi.getName().equals("checkins"))) {
							                    fi.delete();
						                    }
					                    }
				                    }
				                    cacheDir = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile/checkins");
				                    if (!cacheDir.exists()) {
					                    cacheDir.mkdirs();
				                    }
				                    int imagemMenorValor = manterCheckinResposta.getCodigoCheckin();
				                    File imagemAexcluir = null;
				                    if (cacheDir.listFiles() != null) {
					                    for (File fi : cacheDir.listFiles()) {
						                    if (Integer.parseInt(fi.getName()) < imagemMenorValor) {
							                    imagemMenorValor = Integer.parseInt(fi.getName());
							                    imagemAexcluir = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile/checkins/" + fi.getName());
						                    }
					                    }
				                    }
				                    if (cacheDir.listFiles() != null && cacheDir.listFiles().length > 31 && imagemAexcluir != null) {
					                    excluirArquivo(imagemAexcluir);
				                    }
				                    cacheDir = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile/checkins/" +
						                    manterCheckinResposta.getCodigoCheckin());
				                    if (!cacheDir.exists()) {
					                    cacheDir.mkdirs();
				                    }
				                    // Must also be numeric text, for the same reason as in the
				                    // load branch.
				                    contato = Integer.parseInt(manterCheckinResposta.getCodigoAgendaManter());

				                    // First save of a new check-in. The returned code is adopted
				                    // and stored in preferences, and the editing fields reset to
				                    // empty defaults, with the vehicle type set to the first known
				                    // type or zero. A passante only refreshes the header; an
				                    // agenda check-in copies owner, vehicle and plate from the
				                    // agenda and reloads from the server. The return skips the PDF
				                    // and dialog steps.
				                    if (codigoCheckin == CODIGO_CHECKIN_NULO) {
					                    checkinNovo = false;
					                    codigoCheckin = manterCheckinResposta.getCodigoCheckin();
					                    checkin.setCodigoCheckin(codigoCheckin);
					                    PreferenceHelper.setCodigoCheckin(context, String.valueOf(codigoCheckin));
					                    codigoTipoVeiculo = tiposVeiculos != null && tiposVeiculos.size() > 0 ? tiposVeiculos.get(0).getCodigoTipoVeiculo() : 0;
					                    nivelCombustivel = NivelCombustivel.EMPTY;
					                    observacao = "";
					                    numeroPrisma = 0;
					                    corPrisma = "";
					                    valorVeiculo = 0D;
					                    solicitacoes = new ArrayList<>();
					                    evidencias = new ArrayList<>();
					                    evidenciasChecklist = new ArrayList<>();

					                    codigoAgendaManter = manterCheckinResposta.getCodigoAgendaManter();
					                    codigoAgenda = manterCheckinResposta.getCodigoAgendaManter();
					                    if (isPassante()) {
						                    fillHeader();
					                    } else {
						                    agenda.setCodigoCheckin(codigoCheckin);
						                    proprietario = agenda.getNomeCliente();
						                    veiculo = agenda.getVeiculo();
						                    placaVeiculo = agenda.getPlacaVeiculo();
						                    carregarCheckin();
					                    }
					                    return;
				                    } else {
					                    // enviado stops onBackPressed from flagging this check-in for
					                    // exclusion; the insert above does not count as sent.
					                    enviado = true;
					                    // prepareCheckinForSending appended the excluded requests
					                    // to solicitacoes for the request body. Removing them
					                    // after a successful save keeps them out of the shown
					                    // list.
					                    if (solicitacoesExcluidas != null && solicitacoesExcluidas.size() > 0) {
						                    solicitacoes.removeAll(solicitacoesExcluidas);
					                    }
					                    // The PDF request copies the popup choices and the
					                    // recipient list, and sends a fixed model code.
					                    PdfCheckin pdfCheckin = new PdfCheckin();
					                    pdfCheckin.setCodigoCheckin(Integer.toString(checkin.getCodigoCheckin()));
					                    pdfCheckin.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());
					                    pdfCheckin.setEmail(popupEmail);
					                    pdfCheckin.setListaEmails(listaEmails);
					                    pdfCheckin.setSolicitacoes(popupSolicitacao);
					                    pdfCheckin.setFotos(popupFoto);
					                    pdfCheckin.setModelo("HYUN");

					                    if (geraPdf) {
						                    manterPdfCheckin(checkin.getCodigoCheckin(), pdfCheckin);
					                    }
					                    // Once the popup exists, it is dismissed after every
					                    // successful save. Before that, the save only marks the
					                    // check-in as no longer new.
					                    if (enviaDialog != null) {
						                    enviaDialog.dismiss();
					                    } else {
						                    checkinNovo = false;
					                    }
				                    }

			                    } else {
				                    // Error 2035 is shown with its messages joined one per line.
				                    // Acknowledging it flags a new or passante check-in for
				                    // exclusion in preferences. Any other error goes to
				                    // ErrorHandler.
				                    if (manterCheckinResposta.getResposta().getErro() == 2035) {
					                    for (Object mensagem : manterCheckinResposta.getResposta().getMensagens()) {
						                    message += (String) mensagem + "\n";
					                    }
					                    AlertDialog.Builder builder = new AlertDialog.Builder(checkinActivity);
					                    builder.setTitle("Atenção");
					                    builder.setMessage(message);
					                    builder.setPositiveButton("ok", (dialog, which) -> {
						                    if (checkinNovo || isPassante())
							                    PreferenceHelper.setExcluirCheckin(checkinActivity, true);
					                    });
					                    builder.show();
				                    } else {
					                    ErrorHandler.handle(fragManager,
							                    new ServiceException(manterCheckinResposta.getResposta()));
				                    }
			                    }
		                    }
	                    } catch (JSONException e) {
		                    IOUtilities.logException(this, e);
		                    ErrorHandler.handle(fragManager, e);
	                    }
	                    break;
					// A refused PDF reply goes to ErrorHandler. When printing was chosen and demo
					// mode is off, the file is fetched from the RECUPERAR_PDF operation URL, with
					// the reply's PDF URL as the PDFURL parameter. It is saved as pdf_<code>.pdf
					// in the check-in's cache folder.
					case MANTER_PDF_CHECKIN:
						try {

							PdfCheckinResposta resposta = new PdfCheckinResposta(new JSONObject(string));
							if (!resposta.getResposta().isOk()) {

								ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
								break;

							} else {
								if(popupImprimir) {
									if(!PreferenceHelper.isViewDemo(getApplicationContext())){
										//Baixa o PDF gerado e envia para impressão
									    String version = NetworkHelper.url(context, Service.Operation.RECUPERAR_PDF);
			                            version += "?PDFURL="+resposta.getPdfUrl();
										final String file = Environment.getExternalStorageDirectory() +
												"/hyundai-mobile/checkins/" + this.checkin.getCodigoCheckin() +
												"/pdf_" + this.checkin.getCodigoCheckin() + ".pdf";
										File arquivoPdf = new File(file);

										URL imageUrl = new URL(version);
										URLConnection ucon = imageUrl.openConnection();
										ucon.connect();

										// Copies the download in 1024-byte chunks until read
										// returns -1. try-with-resources closes both streams even
										// if a write fails, and the IOException then reaches the
										// catch below.
										try (InputStream is = new BufferedInputStream(ucon.getInputStream());
											 OutputStream os = new FileOutputStream(arquivoPdf)) {
											byte[] buffer = new byte[1024];
											int len = 0;
											while ((len = is.read(buffer)) != -1) {
												os.write(buffer, 0, len);
											}
											os.flush();
										}
										// validPdf checks the saved file before printing. A valid
										// file is handed to the print service through
										// PrintPdfAdapter; an invalid one only produces a toast.
										PrintPDFUtil.validPdf( this, llRootCheckin, new File(file), (isValid, pdfFile) ->{
											if(isValid){
												PrintPdfAdapter pda = new PrintPdfAdapter( pdfFile, "pdf_" + this.checkin.getCodigoCheckin(), null );
												PrintManager printManager = (PrintManager) getSystemService( Context.PRINT_SERVICE );
												printManager.print(getString(R.string.app_name) + " Document", pda, null);
											}else{
												Toast.makeText( CheckinActivity.this, "Arquivo de PDF invalido." , Toast.LENGTH_SHORT ).show();
											}

											return null;
										} );
									}
								}
							}
							// Skipped after the error branch above and after a JSON or I/O
							// exception.
							Toast.makeText(context, "Documento enviado", Toast.LENGTH_LONG).show();
						}catch (JSONException | IOException e) {
							IOUtilities.logException( this, e );
							ErrorHandler.handle( this.fragManager, e );
						}
						break;

					// Only an ok reply has an effect here: a toast, then the screen closes.
					case MANTER_DADOS_VEICULO:
                        try {
                            ManterDadosVeiculoResposta resposta = new ManterDadosVeiculoResposta(new JSONObject(string));

                            if (resposta.getResposta().isOk()) {
                                Toast.makeText(context, "Dados alterados com sucesso.", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            IOUtilities.logException(this, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;
                    // Refills, in place, the list shared with the prisma adapter and notifies the
                    // adapter, so it shows the new rows. Both the list and the adapter must have
                    // been handed over by onPrismasChanged and onPrismaAdapterChanged before this
                    // reply arrives.
                    case BUSCAR_PRISMAS_CHECKIN:
                        try {
                            BuscarPrismasResposta resposta = new BuscarPrismasResposta(new JSONObject(string));
                            if (resposta.getResposta().isOk()) {
                                prismas.clear();
                                for (Prisma prisma : resposta.getPrismas()) {
                                    prismas.add(prisma);
                                }
                                prismasAdapter.notifyDataSetChanged();
                            } else {

                                ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                            }
                        } catch (JSONException e) {
                            IOUtilities.logException(this, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                        break;

                    case CARREGAR_REGRAS_ITENS_CHECKIN:
                        try {
                            CarregarRegrasItensCheckinResposta resposta = new CarregarRegrasItensCheckinResposta(new JSONObject(string));
                            if (resposta.getResposta().isOk()) {

                                // Replaced in place so that the list returned by
                                // getItensRegraCheckin stays current.
                                itensRegraCheckin.clear();
                                itensRegraCheckin.addAll(resposta.getItensRegraCheckin());
                                //Setando os itens de desgaste para o checkIn em cada categoria.
                                for (ItemRegraCheckin itemRegraCheckin : resposta.getItensRegraCheckin()) {
                                    for (ItemChecklistCategoria itemChecklistCategoria : itensChecklistCategorias) {
                                        if (itemChecklistCategoria.getCodigoCategoria() == itemRegraCheckin.getCategoria()) {
                                            for (ItemRegraCheckinItem itemRegraCheckinItem : itemRegraCheckin.getItens()) {
                                                for (ItemChecklistApollo itemChecklistApollo : itemChecklistCategoria.getItens()) {
                                                    // For every rule item, this walk also attaches the
                                                    // loaded checklist evidences to the cached item with
                                                    // the same code. hasEvidencia compares sequence
                                                    // numbers, so the repeated passes never add the same
                                                    // evidence twice.
                                                    if (evidenciasChecklist != null && evidenciasChecklist.size() > 0) {
                                                        for (EvidenciaDois evidenciaDois:evidenciasChecklist) {
                                                            if (evidenciaDois.getCodigoChecklist()
                                                                    == itemChecklistApollo.getCodigoItemChecklist() && !hasEvidencia(itemChecklistApollo,evidenciaDois)) {
                                                                if (itemChecklistApollo.getEvidencias() != null)
                                                                    itemChecklistApollo.getEvidencias().add(evidenciaDois);
                                                                else {
                                                                    List<EvidenciaDois> lista = new ArrayList<>();
                                                                    lista.add(evidenciaDois);
                                                                    itemChecklistApollo.setEvidencias(lista);
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // Marks wear items: a cached item takes the rule
                                                    // item's isItemDesgaste value when their item codes
                                                    // match.
                                                    if (itemRegraCheckinItem.getCodigoItemChecklist() ==
                                                            itemChecklistApollo.getCodigoItemChecklist()) {
                                                        itemChecklistApollo.setItemDesgaste(itemRegraCheckinItem.isItemDesgaste());
                                                    }
                                                }
                                            }
                                        }

                                    }

                                }
                                ((ChecklistFragment) fragmentChecklist).notifyAllListViews();
                            } else ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                        } catch (JSONException e) {
                            IOUtilities.logException(this, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                        // Runs whether the reply was ok or not, so the current chassis and sale
                        // date become the new baselines.
                        chassiAntigo = chassiVeiculo;
                        dataVendaAntiga = dataVenda;
                        break;

                    case MANTER_DADOS_CLIENTE:
                        try {
                            // Client data reply: a toast on success, ErrorHandler otherwise.
                            RespostaServico resposta = new RespostaServico(new JSONObject(string));
                            if (resposta.getResposta().isOk()){
                                Toast.makeText(this, "Dados Salvos com sucesso!", Toast.LENGTH_SHORT).show();
                            } else ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
                        } catch (JSONException e) {
                            IOUtilities.logException(this, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                }

            } else {
                ErrorHandler.handle(fragManager, new Exception("Sem resposta do servidor."));
            }
        }
    }

    /**
     * Two evidences count as the same when their sequence numbers match. An item with no evidence
     * list never matches.
     */
    public boolean hasEvidencia(ItemChecklistApollo itemChecklistApollo, EvidenciaDois evidenciaDois) {
		if ( itemChecklistApollo.getEvidencias() != null && itemChecklistApollo.getEvidencias().size() > 0) {
			for (EvidenciaDois e : itemChecklistApollo.getEvidencias()) {
				if (evidenciaDois.getSequenciaEvidencia() == e.getSequenciaEvidencia()) return true;
			}
		}
		return false;
	}

    /**
     * Posts MANTER_PDF_CHECKIN, and the reply is handled in onTaskFinished. The checkout flag is
     * "S" when the agenda's service order is already open and "N" otherwise.
     */
    private void manterPdfCheckin(int codigoCheckin, PdfCheckin pdf) {
        if (agendaCliente.isOrdemServicoAberta()) {
            pdf.setCheckout("S");
        } else pdf.setCheckout("N");
        try {
            enviarPdfTask = new PostTask(checkinActivity, listener, pdf.toJson().toString(), Service.Operation.MANTER_PDF_CHECKIN, MSG_ENVIAR_PDF);

        } catch (JSONException e) {
            IOUtilities.logException(this, e);
            ErrorHandler.handle(getFragmentManager(), e);
        }
        enviarPdfTask.execute();
    }

    /**
     * Builds six tabs at indexes 0 to 5: Cliente, Checklist, Evidências, Resumo, Documentos and
     * Solicitações. Each tab creates its fragment on first selection and afterwards only shows or
     * hides it, so fragment state survives tab changes. Every tab after Cliente is gated. When a
     * gate refuses, the previous tab has already hidden its fragment, so the content area is left
     * empty.
     */
    private void buildTabs() {

    	ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Check-in de Oficina");
        if (PreferenceHelper.isViewDemo(getApplicationContext())){
    		actionBar.setSubtitle("DEMO");
    	}

        actionBar.addTab(actionBar.newTab().setText("Cliente").setTabListener(new ActionBar.TabListener() {

            @Override
            public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
            	KeyboardUtils.hideKeyboard(CheckinActivity.this);
				// Leaving Cliente saves the client data when a check-in exists, demo mode is off,
				// and either no client is attached yet or the service order is open. The mode is
				// "I" for a passante and "A" otherwise. When salvarCliente returns false, the
				// vehicle is saved in mode "A" instead. Any exception is logged and shown.
				if ( !(checkin == null) && !(PreferenceHelper.isViewDemo(context)) && (checkin.getCliente() == null || agendaCliente.isOrdemServicoAberta())) {
					String modo = isPassante() ? "I" : "A";
					try {
						if(!((ClienteFragment) fragmentCliente).salvarCliente(modo)) {
							((ClienteFragment) fragmentCliente).salvarVeiculo("A");
						}
						// Copies the agenda's delivery forecast into the static
						// ClienteFragment.dataHoraConclusao.
						if(agendaCliente.getPrevisaoEntrega() != null){
							ClienteFragment.dataHoraConclusao = agendaCliente.getPrevisaoEntrega();
						}
					} catch (Exception e) {
						IOUtilities.logException(CheckinActivity.this, e);
						ErrorHandler.handle(fragManager, e);
					}
				}
               	// Restores the framed background that onTabSelected removed, and brings the header
               	// back in case the fragment hid it.
               	flConteudoCheckin.setBackgroundResource(android.R.drawable.editbox_background);
                if (fragmentCliente != null) {
                    mostrarEsconderCabecalho(true);
                    // Hidden, not removed, so the Cliente fragment keeps its input for the next
                    // selection.
                    arg1.hide(fragmentCliente);
                }
            }

            @Override
            public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction arg1) {
                flConteudoCheckin.setBackgroundResource(0);
                if (fragmentCliente == null) {
                    // The Cliente fragment gets the consultant and check-in codes as arguments. It
                    // is added once and shown on later selections.
                    Bundle args = new Bundle();
                    args.putString("codigoConsultor", consultor.getCodigoConsultor());
                    args.putInt("codigoCheckin", codigoCheckin);
                    fragmentCliente = Fragment.instantiate(checkinActivity, ClienteFragment.class.getName(), null);
                    fragmentCliente.setArguments(args);
                   	flConteudoCheckin.setBackgroundResource(0);
                    arg1.add(R.id.flConteudoCheckin, fragmentCliente, TAG_CHECKLIST_FRAGMENT);
                } else {
                    arg1.show(fragmentCliente);
                }
                llLegendaItensSolicitacoes.setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
            }
        }));

        actionBar.addTab(actionBar.newTab().setText("Checklist").setTabListener(new ActionBar.TabListener() {

            @Override
            public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
            	if (fragmentChecklist != null) {
                    mostrarEsconderCabecalho(true);
                    // setUserVisibleHint(false) tells the fragment it is no longer on screen.
                    fragmentChecklist.setUserVisibleHint(false);
                    arg1.hide(fragmentChecklist);
                }
            }

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
				// Gate shared by the later tabs: unless salvou is set, the agenda must have a
				// delivery forecast and a client-waits value. Checklist also needs a chassis, and
				// that dialog's button switches back to tab 0.
				if (!salvou && (agendaCliente.getPrevisaoEntrega() == null ||agendaCliente.getPrevisaoEntrega().isEmpty() || agendaCliente.getClienteAguarda() == null || agendaCliente.getClienteAguarda().isEmpty())) {
					DialogHelper.showOkDialog(fragManager, "Atenção!", "Confirme os dados carregados ou editados antes de avançar para a próxima aba.", null);
				}  else if (getChassiVeiculo() == null || getChassiVeiculo().isEmpty()) {
						AlertDialog.Builder build = new AlertDialog.Builder(checkinActivity);
						build.setTitle("Atenção");
						build.setMessage("O chassi deve ser preenchido antes de deixar a aba de Cliente!");
						build.setPositiveButton("Sim", (dialogInterface, i) -> getActionBar().setSelectedNavigationItem(0));
						build.show ();
				} else {
					// The Checklist fragment receives only the consultant code as an argument.
					if (fragmentChecklist == null) {
						Bundle args = new Bundle();
						args.putString("codigoConsultor", consultor.getCodigoConsultor());
						fragmentChecklist = Fragment.instantiate(checkinActivity, ChecklistFragment.class.getName(), null);
						fragmentChecklist.setArguments(args);
						arg1.add(R.id.flConteudoCheckin, fragmentChecklist, TAG_CHECKLIST_FRAGMENT);
					} else {
						arg1.show(fragmentChecklist);
					}
					llLegendaItensSolicitacoes.setVisibility(View.GONE);
				}
            }

            @Override
            public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
            }
        }));

        actionBar.addTab(actionBar.newTab().setText("Evidências").setTabListener(new ActionBar.TabListener() {

            @Override
            public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
            	if (fragmentEvidencias != null) {
                    mostrarEsconderCabecalho(true);
            		arg1.hide(fragmentEvidencias);
            		fragmentEvidencias.setUserVisibleHint(false);
            	}

            }

            @Override
            public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction arg1) {
				// Evidências, Resumo, Documentos and Solicitações must also pass
				// validaItensChecklist, which shows its own alert when it refuses.
				if (!salvou && (agendaCliente.getPrevisaoEntrega()== null || agendaCliente.getPrevisaoEntrega().isEmpty() || agendaCliente.getClienteAguarda() == null || agendaCliente.getClienteAguarda().isEmpty())) {
					DialogHelper.showOkDialog(fragManager, "Atenção!", "Confirme os dados carregados ou editados antes de avançar para a próxima aba.", null);
				} else if (!validaItensChecklist()) {
					if (fragmentEvidencias == null) {
                        fragmentEvidencias = Fragment.instantiate(checkinActivity, EvidenciasFragmentHyundai.class.getName(), null);
                        arg1.add(R.id.flConteudoCheckin, fragmentEvidencias, TAG_EVIDENCIAS);
					} else {
						arg1.show(fragmentEvidencias);
					}
					llLegendaItensSolicitacoes.setVisibility(View.GONE);
				}
            }

            @Override
            public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
            }
        }));

        actionBar.addTab(actionBar.newTab().setText("Resumo").setTabListener(new ActionBar.TabListener() {

            @Override
            public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction arg1) {
				if (!salvou && (agendaCliente.getPrevisaoEntrega() == null ||agendaCliente.getPrevisaoEntrega().isEmpty() || agendaCliente.getClienteAguarda() == null || agendaCliente.getClienteAguarda().isEmpty())) {
					DialogHelper.showOkDialog(fragManager, "Atenção!", "Confirme os dados carregados ou editados antes de avançar para a próxima aba.", null);
				} else if (!validaItensChecklist()) {
					if (fragmentResumo == null) {
						fragmentResumo = Fragment.instantiate(checkinActivity, ResumoFragment.class.getName(), null);
						arg1.add(R.id.flConteudoCheckin, fragmentResumo, TAG_RESUMO_FRAGMENT);
					} else {
						// Resumo is redrawn each time it is shown again, so it reflects edits made
						// in other tabs.
						arg1.show(fragmentResumo);
						((ResumoFragment) fragmentResumo).onUpdateGrid();
					}
					llLegendaItensSolicitacoes.setVisibility(View.GONE);
				}
            }

            @Override
            public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
            	// Resumo, Documentos and Solicitações only hide their fragment when left. Unlike
            	// Cliente, Checklist and Evidências, they do not bring the header back.
            	if (fragmentResumo != null) arg1.hide(fragmentResumo);
            }

            @Override
            public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
            }
        }));

		actionBar.addTab(actionBar.newTab().setText("Documentos").setTabListener(new ActionBar.TabListener() {

			@Override
			public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction arg1) {
				if (!salvou && (agendaCliente.getPrevisaoEntrega()== null || agendaCliente.getPrevisaoEntrega().isEmpty() || agendaCliente.getClienteAguarda() == null || agendaCliente.getClienteAguarda().isEmpty())) {
					DialogHelper.showOkDialog(fragManager, "Atenção!", "Confirme os dados carregados ou editados antes de avançar para a próxima aba.", null);
				} else if (!validaItensChecklist()) {
					if (recuperaDocumentosFragment == null) {
						recuperaDocumentosFragment = (RecuperaDocumentosFragment) Fragment.instantiate(checkinActivity, RecuperaDocumentosFragment.class.getName(), null);
						arg1.add(R.id.flConteudoCheckin, recuperaDocumentosFragment, TAG_RECUPERAR_DOCUMENTOS);
					} else {
						arg1.show(recuperaDocumentosFragment);
						// Documentos is told it is visible again when it is shown once more.
						recuperaDocumentosFragment.setUserVisibleHint(true);
					}
					llLegendaItensSolicitacoes.setVisibility(View.GONE);
				}
			}

			@Override
			public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
				if (recuperaDocumentosFragment != null) arg1.hide(recuperaDocumentosFragment);
			}

			@Override
			public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
			}
		}));

		actionBar.addTab(actionBar.newTab().setText("Solicitações").setTabListener(new ActionBar.TabListener() {

			@Override
			public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction arg1) {
				if (!salvou && (agendaCliente.getPrevisaoEntrega() == null ||agendaCliente.getPrevisaoEntrega().isEmpty() || agendaCliente.getClienteAguarda() == null || agendaCliente.getClienteAguarda().isEmpty())) {
					DialogHelper.showOkDialog(fragManager, "Atenção!", "Confirme os dados carregados ou editados antes de avançar para a próxima aba.", null);
				} else if (!validaItensChecklist()){
					if (fragmentSolicitacoes == null) {
						fragmentSolicitacoes = Fragment.instantiate(checkinActivity, SolicitacoesFragment.class.getName(), null);
						arg1.add(R.id.flConteudoCheckin, fragmentSolicitacoes, TAG_SOLICITACOES_FRAGMENT);
					} else arg1.show(fragmentSolicitacoes);
                    // The request legend is visible only on this tab; every other tab hides it
                    // when selected.
                    llLegendaItensSolicitacoes.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
				if (fragmentSolicitacoes != null) arg1.hide(fragmentSolicitacoes);
			}

			@Override
			public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
			}
		}));
    }

    /**
     * Returns true when sending or moving on must stop. With the service order open, nothing is
     * checked. Otherwise the alert icons of tabs 1 and 2 and every sketch and item alert are
     * cleared, then rebuilt from the current marks and the mileage. The last blocking reason found
     * is shown in a dialog.
     */
    private boolean validaItensChecklist() {
		if(!agendaCliente.isOrdemServicoAberta()) {
			ActionBar actionBar = getActionBar();
			actionBar.getTabAt(1).setIcon(null);
			actionBar.getTabAt(2).setIcon(null);
			for (ImagemSketch imagemSketch : imagensSketch) {
				imagemSketch.setAlerta(false);
			}
			String mensagem = "";
			boolean isAlerta = false;
			if (itensChecklistApollo != null) {
				for (ItemChecklistApollo ica : itensChecklistApollo) {
					ica.setAlerta(false);
				}
				for (ItemChecklistApollo ica : itensChecklistApollo) {

					// Two cases flag an item's category sketch: an item marked for repair without
					// an observation, and an unmarked item that has a description and is not a
					// valid not-applicable answer. Only the second case also sets the item alert
					// and the message. So a repair without an observation colours the sketch but
					// does not block.
					if ((ica.isReparar() && (ica.getObservacao() == null || ica.getObservacao().equals("")))
							|| (!ica.isReparar() && !ica.isOk() && ica.getDescricaoItem() != null &&
							(!ica.isNaoAplicavel() || ica.getTipoChecklistEnum() != TipoChecklistEnum.OK_NOK_NA))) {
						for (ImagemSketch imagemSketch : imagensSketch) {
							if (ica.getCodigoCategoria() == imagemSketch.getCodigoCategoria()) {
								imagemSketch.setAlerta(true);
							}
						}
						// mensagem keeps only the last unmarked item, so with two unmarked items
						// the dialog names the second.
						if (!ica.isReparar() && !ica.isOk() && ((!ica.isNaoAplicavel()) || ica.getTipoChecklistEnum() != TipoChecklistEnum.OK_NOK_NA)) {
							ica.setAlerta(true);
							isAlerta = true;
							mensagem = "O item \"" + ica.getDescricaoItem() + "\" da categoria \"" + ica.getTituloCategoria() + "\" "
									+ "do Checklist não está marcado. Marque para prosseguir.\n";
						}
					}
				}
			}
			// Mileage is checked only once the check-in has a server code. A failing mileage
			// replaces any item message.
			if (checkin.getCodigoCheckin() != 0 && !isQuilometragemOk()) {
				actionBar.getTabAt(1).setIcon(R.drawable.alert_rounded);
				isAlerta = true;
				mensagem = "A quilometragem deve possuir valor superior ou igual ao registro do veículo e deve ser diferente de zero." + "\n";
			}
			if (isAlerta && !mensagem.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Atenção");
				builder.setMessage(mensagem);
				builder.setNegativeButton("Fechar", (dialog, which) -> {
					dialog.dismiss();
				});
				builder.show();
				// When the checklist fragment has not been created yet, the Checklist tab gets the
				// alert icon. Otherwise the fragment's lists are redrawn to show the item alerts.
				if (fragmentChecklist == null) {
					actionBar.getTabAt(1).setIcon(R.drawable.alert_rounded);
					mensagem += "Verifique os itens de checklist antes de enviar.";
				} else {
					((ChecklistFragment) fragmentChecklist).notifyAllListViews();
				}
			}
			// isAlerta and mensagem are set together, so the result is true exactly when an
			// unmarked item or a failing mileage was found.
			return isAlerta && !mensagem.equals("") ? true : false;
		}
		return false;
	}

    /**
     * Saves the check-in, or, with the service order already open, only requests the PDF. geraPdf
     * is true only for pdf "S". The open-order path closes the popup and, when geraPdf is set,
     * posts MANTER_PDF_CHECKIN with the popup choices. The other path fills the check-in through
     * the passante or agenda prepare method and posts MANTER_CHECKIN in the given mode.
     */
    private void manterCheckin(String modo, String pdf) {
        geraPdf = pdf != null && pdf.equals("S");
        if (agendaCliente.isOrdemServicoAberta()) {
            PdfCheckin pdfCheckin = new PdfCheckin();
            pdfCheckin.setCodigoCheckin(Integer.toString(checkin.getCodigoCheckin()));
            pdfCheckin.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());
            pdfCheckin.setEmail(popupEmail);
            pdfCheckin.setListaEmails(listaEmails);
            pdfCheckin.setSolicitacoes(popupSolicitacao);
            pdfCheckin.setFotos(popupFoto);
            pdfCheckin.setModelo("HYUN");

            if(enviaDialog != null) enviaDialog.dismiss();
            if(geraPdf) manterPdfCheckin(checkin.getCodigoCheckin(), pdfCheckin);

        } else {
            ManterCheckinChamada manterCheckinChamada = new ManterCheckinChamada();
            manterCheckinChamada.setFilial(HYUNDAIMobile.FilialOnline);
            manterCheckinChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
            manterCheckinChamada.setCodigoConsultor(consultor.getCodigoConsultor());
            manterCheckinChamada.setModo(modo);

            // Set again after preparing because both prepare methods create a new Checkin when the
            // field is null, and the request must carry that new object.
            manterCheckinChamada.setCheckin(checkin);
            if(!isPassante()) {
                prepareCheckinForSending();
                manterCheckinChamada.setCheckin(checkin);
            } else {
                prepareCheckinPassanteForSending();
                manterCheckinChamada.setCheckin(checkin);
            }
            PostTask task = null;

            try {
                task = new PostTask(checkinActivity, listener, manterCheckinChamada.toJson().toString(), Service.Operation.MANTER_CHECKIN,
					"A".equals(modo) ? MSG_MANTER_CHECKIN_ALTERAR : MSG_MANTER_CHECKIN_INCLUIR);
                task.execute();

            } catch (JSONException e) {
                IOUtilities.logException(this, e);
                ErrorHandler.handle(fragManager, e);
            }
        }
    }

    /**
     * Fills the header. A passante without a loaded check-in shows only the code. With a loaded
     * check-in, the date and time are cut from dataHora, which must be at least 16 characters
     * long. An agenda check-in takes every value from the agenda.
     */
    private void fillHeader() {
        tvConsultor.setText(consultor.getNomeConsultor());
        if(isPassante()) {
            findViewById(R.id.tvAgendaLabel).setVisibility(View.GONE);
            tvCodigoAgenda.setVisibility(View.GONE);
            if (checkin == null) {
                tvDataAgenda.setVisibility(View.GONE);
                tvHorarioAgenda.setVisibility(View.GONE);
                tvCodigoCheckin.setText(String.valueOf(codigoCheckin));
            } else {
                // dataHora is expected as "dd/MM/yyyy HH:mm...": the first 10 characters give the
                // date and characters 11 to 15 give "HH:mm".
                String dataFormatada = checkin.getDataHora() != null ? checkin.getDataHora().substring(0, 10) : "";
                String horaFormatada = checkin.getDataHora() != null ? checkin.getDataHora().substring(11, 16) : "";
                tvDataAgenda.setText(dataFormatada);
                tvHorarioAgenda.setText(horaFormatada);
                tvCodigoCheckin.setText(String.valueOf(checkin.getCodigoCheckin()));
                tvProprietario.setText(checkin.getProprietario());
                tvProprietario.setEnabled(true);
                // A missing vehicle description falls back to the model description of the
                // client's vehicle.
                if(checkin.getVeiculo() == null && checkin.getVeiculoCliente() != null)
                    checkin.setVeiculo(checkin.getVeiculoCliente().getDescModelo());
                tvVeiculo.setText(checkin.getVeiculo());
                // Sem placa no check-in, aproveita a placa já exibida no cabeçalho
                if ((checkin.getPlacaVeiculo() == null || checkin.getPlacaVeiculo().isEmpty()) && tvPlacaCheckin.getText() != null &&
                        !tvPlacaCheckin.getText().toString().isEmpty())
                    checkin.setPlacaVeiculo(tvPlacaCheckin.getText().toString());
                tvPlacaCheckin.setText(checkin.getPlacaVeiculo());
                placaVeiculo = checkin.getPlacaVeiculo();
            }
        } else {
            tvCodigoAgenda.setText(agenda.getCodigoAgenda());
            tvDataAgenda.setText(agenda.getFormattedDataAgenda());
            tvHorarioAgenda.setText(agenda.getFormattedHoraAgenda());
            tvCodigoCheckin.setText(String.valueOf(agenda.getCodigoCheckin()));
            tvProprietario.setText(agenda.getNomeCliente());
            tvVeiculo.setText(agenda.getVeiculo());
            tvPlacaCheckin.setText(TextFormatter.formatPlaca(agenda.getPlacaVeiculo()));
        }
    }

    @Override
    public List<TipoVeiculo> getTiposVeiculos() {
        return tiposVeiculos;
    }

	@Override
	public List<ItemChecklistApollo> getItensChecklistApollo() {
		return itensChecklistApollo;
	}

	/**
	 * Copies the editing fields into checkin before an agenda save. The client code to keep is the
	 * agenda's, or the loaded client's when the agenda's is zero. It is replaced by the attached
	 * client's code when there is one, and in that case start and end are recomputed from the
	 * agenda. Client and vehicle are copied back at the end so fields and check-in agree.
	 */
	private void prepareCheckinForSending() {
		if (checkin == null) {
			checkin = new Checkin();
		}
		checkin.setCodigoCheckin(codigoCheckin);
		checkin.setCodigoTipoVeiculo(codigoTipoVeiculo);
		checkin.setProprietario(proprietario);
		checkin.setVeiculo(veiculo);
		checkin.setPlacaVeiculo(placaVeiculo);
		checkin.setNivelCombustivel(nivelCombustivel);
		checkin.setObservacao(observacao);

			// Mileage comes from the static ChecklistFragment.kmAux (reset in onCreate) once the
			// Checklist tab has set it, else from the quilometragem field, which the passante path
			// always sends.
			checkin.setQuilometragem(ChecklistFragment.kmAux != null ? ChecklistFragment.kmAux : quilometragem);

		checkin.setNumeroPrisma(numeroPrisma != null ? numeroPrisma : 0);
		checkin.setCorPrisma(corPrisma);
		if (cliente != null) checkin.setCliente(cliente);
		checkin.setVeiculoCliente(veiculoCliente);
		checkin.setCodigoConsultor(consultor.getCodigoConsultor());
		checkin.setCodigoAgenda(agenda.getCodigoAgenda());
		checkin.setCodigoClienteManter(agenda.getCodigoCliente() != 0 ? agenda.getCodigoCliente() : this.cliente.getCodigoCliente());
		if (checkin.getCliente() != null && checkin.getCliente().getCodigoCliente() != null) {
			checkin.setCodigoClienteManter(checkin.getCliente().getCodigoCliente());
			Date hi = new Date(agenda.getDataAgenda().getTime() + agenda.getHoraAgenda().getTime());
			Date hf = new Date(agenda.getDataAgenda().getTime() + agenda.getHoraFimAgenda().getTime());
			checkin.setDtaInicio (hi);
			checkin.setDtaTermino(hf);
		}


		// The excluded requests travel in the body, and the successful save reply removes them
		// from solicitacoes again.
		if (!solicitacoesExcluidas.isEmpty()) solicitacoes.addAll(solicitacoesExcluidas);
		if (solicitacoes != null) {
			for (Solicitacao s : solicitacoes){
		    	retiraItensNaoCadastradosPPSo(s);
			}
			// After a load, solicitacoes is the same list object as the check-in's, so it is
			// copied before clear. Clearing first would empty both.
			ArrayList<Solicitacao> solicitacoesEnvio = new ArrayList<>(solicitacoes);
			checkin.getSolicitacoes().clear();
			checkin.getSolicitacoes().addAll(solicitacoesEnvio);

		}

        // Sends only items that have an observation or any mark, and only categories with at least
        // one such item. A category of five items with two marked goes out with two; a category
        // with none is left out.
        List<ItemChecklistCategoria> categoriasEnviar = new ArrayList<>();
        for (ItemChecklistCategoria itensCheck : itensChecklistCategorias) {
        	List<ItemChecklistApollo> itensEnviar = new ArrayList<>();

			for (ItemChecklistApollo itensC : itensCheck.getItens()) {
				if ((itensC.getObservacao() != null  && !itensC.getObservacao().equals("")) || itensC.isOk() || itensC.isReparar() || itensC.isNaoAplicavel()) {
					itensEnviar.add(itensC);
				}
			}

			if (itensEnviar.size() > 0) {
				ItemChecklistCategoria itemCategoriaEnviar = null;
				try {
					itemCategoriaEnviar = new ItemChecklistCategoria(itensCheck.toJson());
					itemCategoriaEnviar.updateItens(itensEnviar);
				} catch (JSONException e) {
					IOUtilities.logException(this, e);
					ErrorHandler.handle(fragManager, e);
				}
				categoriasEnviar.add(itemCategoriaEnviar);
			}
        }
        checkin.setItensChecklistCategoria(categoriasEnviar);

		if (checkin.getCliente() != null) {
			cliente = checkin.getCliente();
		}
		if (checkin.getVeiculoCliente() != null) {
			veiculoCliente = checkin.getVeiculoCliente();
		}
    }

    /**
     * Same copy as prepareCheckinForSending, but for a passante, with three differences. Mileage
     * always comes from the quilometragem field. The agenda code is the codigoAgenda field, which
     * the insert reply sets. Only editable or excluded requests are sent.
     */
    private void prepareCheckinPassanteForSending() {
        if (checkin == null) {
            checkin = new Checkin();
        }
        checkin.setCodigoCheckin(codigoCheckin);
        checkin.setCodigoTipoVeiculo(codigoTipoVeiculo);
        checkin.setProprietario(proprietario);
        checkin.setVeiculo(veiculo);
        checkin.setPlacaVeiculo(placaVeiculo);
        checkin.setNivelCombustivel(nivelCombustivel);
        checkin.setObservacao(observacao);
        checkin.setQuilometragem(quilometragem);
        checkin.setNumeroPrisma(numeroPrisma != null ? numeroPrisma : 0);
        checkin.setCorPrisma(corPrisma);
		// If solicitacoes is the check-in's own list, it is copied first so the clear below does
		// not empty it.
		if (solicitacoes == checkin.getSolicitacoes()) solicitacoes = new ArrayList<>(solicitacoes);
		// Both of the check-in's lists are emptied here and refilled below from solicitacoes and
		// from the filtered categories.
		checkin.getSolicitacoes().clear();
		checkin.getItensChecklistCategoria().clear();
        // chassiManter receives the chassis reported by the Cliente tab.
        checkin.setChassiManter(chassiVeiculo);

        checkin.setVeiculoCliente(veiculoCliente != null ? veiculoCliente : checkin.getVeiculoCliente());
        checkin.setCodigoConsultor(consultor.getCodigoConsultor());
        checkin.setCodigoAgenda(codigoAgenda);
        // Zero when no client is attached.
        checkin.setCodigoClienteManter(checkin.getCliente() != null ? checkin.getCliente().getCodigoCliente() : 0);
        if (checkin.getCliente() != null && checkin.getCliente().getCodigoCliente() != null) {
			checkin.setCodigoClienteManter(checkin.getCliente().getCodigoCliente());

			// Start and end are rebuilt by formatting the agenda date and hours as text and
			// parsing it back with "dd/MM/yyyy HH:mm:ss", with seconds fixed at zero. For example,
			// a start hour of 08:30 becomes a text ending in "08:30:00".
			SimpleDateFormat sdfData= new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));
			SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm", new Locale("pt", "BR"));
			String inicio = sdfData.format(agenda.getDataAgenda()) + " " + sdfHora.format(agenda.getHoraAgenda()) + ":00";
			String fim = sdfData.format(agenda.getDataAgenda()) + " " + sdfHora.format(agenda.getHoraFimAgenda()) + ":00";

			Date hi = ParserHelper.parseDate(inicio,"dd/MM/yyyy HH:mm:ss");
			Date hf = ParserHelper.parseDate(fim,"dd/MM/yyyy HH:mm:ss");

			checkin.setDtaInicio (hi);
			checkin.setDtaTermino(hf);
		}


        if (!solicitacoesExcluidas.isEmpty()) solicitacoes.addAll(solicitacoesExcluidas);
        if (solicitacoes != null) {
            for (Solicitacao s : solicitacoes) {
                retiraItensNaoCadastradosPPSo(s);

                // Requests that are neither editable nor excluded are left out of the body.
                if (s.isEditavel() || s.isExcluida()) checkin.getSolicitacoes().add(s);
            }
        }


        List<ItemChecklistCategoria> categoriasEnviar = new ArrayList<>();
        for (ItemChecklistCategoria itensCheck : itensChecklistCategorias) {
            List<ItemChecklistApollo> itensEnviar = new ArrayList<>();

            for (ItemChecklistApollo itensC : itensCheck.getItens()) {

                // A null observation becomes "", which then does not count toward sending the
                // item.
                if (itensC.getObservacao() == null || itensC.getObservacao().isEmpty()) {
                    itensC.setObservacao("");

                }if ((itensC.getObservacao() != null  && !itensC.getObservacao().equals("")) || itensC.isOk() || itensC.isReparar() || itensC.isNaoAplicavel()) {
                    itensEnviar.add(itensC);
                }
            }
            if (itensEnviar.size() > 0) {
            	// As in prepareCheckinForSending, updateItens is called on a JSON copy, so the
            	// category held in itensChecklistCategorias keeps all its items.
            	try {
            		ItemChecklistCategoria itemCategoriaEnviar = new ItemChecklistCategoria(itensCheck.toJson());
            		itemCategoriaEnviar.updateItens(itensEnviar);
                    categoriasEnviar.add(itemCategoriaEnviar);
            	} catch (JSONException e) {
            		IOUtilities.logException(this, e);
            		ErrorHandler.handle(fragManager, e);
            	}
            }
        }

        checkin.setItensChecklistCategoria(categoriasEnviar);
        if (checkin.getCliente() != null) cliente = checkin.getCliente();
        if (checkin.getVeiculoCliente() != null) veiculoCliente = checkin.getVeiculoCliente();
    }

    /**
     * Builds a new send dialog on each call. popupEmail and popupImprimir start true and the
     * recipient list starts empty, while popupFoto, popupSolicitacao and popupEmailCadastro keep
     * their last values. Every checkbox is first drawn with the check_vw background.
     */
    private void buildPopupParametrosEnvio() {
        popupEmail = true;
        popupImprimir = true;
        listaEmails = new ArrayList<>();
        enviaDialog = new Dialog (this);
        enviaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        enviaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        enviaDialog.setContentView(R.layout.checkin_checklist_parametros_envio_popup);
        enviaDialog.setCancelable(true);

        LinearLayout enviar = (LinearLayout) enviaDialog.findViewById(R.id.ll_checklist_enviar);
        LinearLayout llEmailCadastroPopup = (LinearLayout) enviaDialog.findViewById(R.id.ll_checklist_envio_popup_email_cadastro);
        LinearLayout llChecklistEmailCadastro = (LinearLayout) enviaDialog.findViewById(R.id.ll_checklist_checklist_email_cadastro);
        cbPopupFoto = (CheckBox) enviaDialog.findViewById(R.id.cb_checklist_envio_popup_foto);
        cbPopupSolicitacao = (CheckBox) enviaDialog.findViewById(R.id.cb_checklist_envio_popup_solicitacao);
        cbPopupEmail = (CheckBox) enviaDialog.findViewById(R.id.cb_checklist_envio_popup_email);
        tvEmailCadastro = (TextView)enviaDialog.findViewById(R.id.tv_email_cadastro);
        tvItensImpressao = (TextView)enviaDialog.findViewById(R.id.tv_itens_impressao);
        tvEmailConfig = (TextView)enviaDialog.findViewById(R.id.tv_config_email);
        tvOutros = (TextView)enviaDialog.findViewById(R.id.textView1);
        tvFotos = (TextView)enviaDialog.findViewById(R.id.tv_fotos);
        tvSolicitacoes = (TextView)enviaDialog.findViewById(R.id.tv_solicitacoes);
        cbPopupImprimir = (CheckBox) enviaDialog.findViewById(R.id.cb_checklist_envio_popup_imprimir);
        cbPopupEmailCadastro = (CheckBox) enviaDialog.findViewById(R.id.cb_checklist_envio_popup_email_cadastro);
        etListaEmailsCheckin = (EditText) enviaDialog.findViewById(R.id.et_lista_emails_checkin);

        cbPopupFoto.setBackgroundResource(R.drawable.check_vw);
        cbPopupSolicitacao.setBackgroundResource(R.drawable.check_vw);
        cbPopupEmail.setBackgroundResource(R.drawable.check_vw);
        cbPopupImprimir.setBackgroundResource(R.drawable.check_vw);
        cbPopupEmailCadastro.setBackgroundResource(R.drawable.check_vw);

        tvEmailCadastroPopup = (TextView) enviaDialog.findViewById(R.id.tv_checkin_checklist_email_cadastro);
        // When the client has no e-mail, both rows about the registered address are hidden. The
        // address line shows "Não Informado" whenever no address is known.
        if (checkin.getCliente() != null && checkin.getCliente().getEmail() == null) {
            llEmailCadastroPopup.setVisibility(View.GONE);
            llChecklistEmailCadastro.setVisibility(View.GONE);
        }
        if(checkin != null  && checkin.getCliente() != null && checkin.getCliente().getEmail() != null) {
            tvEmailCadastroPopup.setText(checkin.getCliente().getEmail());
        } else {
            tvEmailCadastroPopup.setText("Não Informado");
        }

        // These checkboxes are driven by their flags and background images: a click flips the flag
        // and swaps between check_vw and check_vw_disable.
        cbPopupFoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupFoto) {
                    cbPopupFoto.setBackgroundResource(R.drawable.check_vw_disable);
                    popupFoto = false;
                } else {
                    cbPopupFoto.setBackgroundResource(R.drawable.check_vw);
                    popupFoto = true;
                }
            }
        });

        cbPopupSolicitacao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupSolicitacao) {
                    cbPopupSolicitacao.setBackgroundResource(R.drawable.check_vw_disable);
                    popupSolicitacao = false;
                } else {
                    cbPopupSolicitacao.setBackgroundResource(R.drawable.check_vw);
                    popupSolicitacao = true;
                }
            }
        });

        // Turning e-mail off or on also disables or enables the address fields through
        // switcherEmail, which unticks the registered-address option.
        cbPopupEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupEmail) {
                    cbPopupEmail.setBackgroundResource(R.drawable.check_vw_disable);
                    switcherEmail(false);
                    popupEmail = false;
                } else {
                    cbPopupEmail.setBackgroundResource(R.drawable.check_vw);
                    switcherEmail(true);
                    popupEmail = true;
                }
            }
        });

        // Turning printing off or on also disables or enables the photo and request options
        // through switcherImpressao, which unticks both.
        cbPopupImprimir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupImprimir) {
                    cbPopupImprimir.setBackgroundResource(R.drawable.check_vw_disable);
                    switcherImpressao(false);
                    popupImprimir = false;
                } else {
                    cbPopupImprimir.setBackgroundResource(R.drawable.check_vw);
                    switcherImpressao(true);
                    popupImprimir = true;
                }
            }

        });

        cbPopupEmailCadastro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupEmailCadastro) {
                    cbPopupEmailCadastro.setBackgroundResource(R.drawable.check_vw_disable);
                    popupEmailCadastro = false;
                } else {
                    cbPopupEmailCadastro.setBackgroundResource(R.drawable.check_vw);
                    popupEmailCadastro = true;
                }
            }

        });


        enviar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				// Outside demo mode, sending e-mail needs a registered client address or text in
				// "Outros". That text is trimmed and split at each ';', '|' or ',', so "x;y,z"
				// gives three entries, and an empty field gives one empty entry. With e-mail off,
				// the save goes ahead and the exclusion flag is cleared. In demo mode the save
				// always goes ahead.
				if (!PreferenceHelper.isViewDemo(context)) {
					if (popupEmail && ((getClienteCheckin() != null && getClienteCheckin().getEmail() != null && !getClienteCheckin().getEmail().isEmpty()) ||
									!etListaEmailsCheckin.getText().toString().isEmpty())) {
						if(!tvEmailCadastroPopup.getText().toString().isEmpty() || !etListaEmailsCheckin.getText().toString().isEmpty()) {
							listaEmails = new LinkedList<>(Arrays.asList(etListaEmailsCheckin.getText().toString().trim().split("[;|,]")));
						}
						// The registered address is appended only when its checkbox reports
						// checked and the client has an address.
						if(cbPopupEmailCadastro.isChecked() && checkin.getCliente() != null && checkin.getCliente().getEmail() != null) {
							listaEmails.add(checkin.getCliente().getEmail());
						}
						// Mode "A" with pdf "S", so the reply to this save requests the PDF.
						manterCheckin("A", "S");
					} else if (popupEmail) {
						AlertDialog.Builder builder = new AlertDialog.Builder(CheckinActivity.this);
						builder.setTitle("Atenção");
						builder.setMessage("Se a opção de envio de email está marcada é necessário incluir um email ao cadastro " +
								"ou informar um email no campo \"Outros\" antes de enviar.");
						builder.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					} else {
						manterCheckin("A", "S");
						PreferenceHelper.setExcluirCheckin(checkinActivity, false);
					}
				} else {
					manterCheckin("A", "S");
				}
            }
        });

        enviaDialog.show();
    }


    /**
     * Enables or disables the e-mail options together. The registered-address option always ends
     * unticked: enabling gives it the unticked image, and disabling gives it the fully disabled
     * one.
     */
    public void switcherEmail(boolean a) {
        tvEmailCadastro.setEnabled(a);
        tvEmailConfig.setEnabled(a);
        tvEmailCadastroPopup.setEnabled(a);
        cbPopupEmailCadastro.setEnabled(a);
        cbPopupEmailCadastro.setBackgroundResource(a ? R.drawable.check_vw_disable : R.drawable.check_vw_full_disable);
        popupEmailCadastro = false;
        etListaEmailsCheckin.setEnabled(a);
        tvOutros.setEnabled(a);
    }

    /**
     * Same as switcherEmail, but for the print options. popupFoto and popupSolicitacao are reset
     * to false either way, so re-enabling printing starts with both unticked.
     */
    public void switcherImpressao(boolean a) {
        cbPopupFoto.setEnabled(a);
        cbPopupFoto.setBackgroundResource(a ? R.drawable.check_vw_disable : R.drawable.check_vw_full_disable);
        popupFoto = false;
        cbPopupSolicitacao.setEnabled(a);
        cbPopupSolicitacao.setBackgroundResource(a ? R.drawable.check_vw_disable : R.drawable.check_vw_full_disable);
        popupSolicitacao = false;
        tvItensImpressao.setEnabled(a);
        tvFotos.setEnabled(a);
        tvSolicitacoes.setEnabled(a);
    }

    /**
     * Maps gauge positions 0 to 8 onto NivelCombustivel codes. An even position 2k gives k and an
     * odd position 2k-1 gives k+4, so position 3 gives 6 and position 4 gives 2. Positions outside
     * 0 to 8 leave the level unchanged.
     */
    @Override
    public void onNivelCombustivelChanged(int level) {
        switch (level) {
            case 0:
                nivelCombustivel = NivelCombustivel.fromInt(0);
                break;
            case 1:
                nivelCombustivel = NivelCombustivel.fromInt(5);
                break;
            case 2:
                nivelCombustivel = NivelCombustivel.fromInt(1);
                break;
            case 3:
                nivelCombustivel = NivelCombustivel.fromInt(6);
                break;
            case 4:
                nivelCombustivel = NivelCombustivel.fromInt(2);
                break;
            case 5:
                nivelCombustivel = NivelCombustivel.fromInt(7);
                break;
            case 6:
                nivelCombustivel = NivelCombustivel.fromInt(3);
                break;
            case 7:
                nivelCombustivel = NivelCombustivel.fromInt(8);
                break;
            case 8:
                nivelCombustivel = NivelCombustivel.fromInt(4);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the previous mileage before replacing it. quilometragem must not be null here, because
     * intValue unboxes it.
     */
    @Override
    public void setQuilometragemNova(Integer q) {
        quilometragemAntiga = quilometragem.intValue();
        quilometragem = q;
    }

    @Override
    public void onObservacaoChanged(String string) {
        // The text is trimmed before it is stored, so it must not be null.
        observacao = string.trim();
    }

    @Override
    public void onQuilometragemChanged(Integer integer) {
        quilometragem = integer;
    }

    @Override
    public void onNumeroPrismaChanged(Integer integer) {
        numeroPrisma = integer;
    }

    @Override
    public void onCorPrismaChanged(String string) {
        corPrisma = string.trim();
    }

    @Override
    public List<Solicitacao> getSolicitacoes() {
        return solicitacoes;
    }

	public void setSolicitacoes(List<Solicitacao> solicitacoes){
    	this.solicitacoes = solicitacoes;
	}

    @Override
    public List<EvidenciaDois> getEvidencias() {
        return evidencias;
    }

    @Override
    public List<EvidenciaDois> getEvidenciasChecklist() {
        return evidenciasChecklist;
    }

	/**
	 * Builds a new list on each call: the signature first, then the general evidences not marked
	 * as checklist, then the checklist evidences that have a photo path. Those last ones are
	 * marked as checklist on the shared objects.
	 */
	@Override
	public List<EvidenciaDois> getEvidenciasGeral() {
		List<EvidenciaDois> evidenciasChecklist_tela_evidencias = new ArrayList<>();

		evidenciasChecklist_tela_evidencias.add(assinatura);
		if (evidencias != null) {
			for (EvidenciaDois e: evidencias) {
				if (!e.isChecklist()) evidenciasChecklist_tela_evidencias.add(e);
			}
		}
		if (evidenciasChecklist != null) {
			for (EvidenciaDois e : evidenciasChecklist) {
				if (e.getCaminhoFoto() != null){
					e.setChecklist(true);
					evidenciasChecklist_tela_evidencias.add(e);
				}
			}
		}
		return evidenciasChecklist_tela_evidencias;
	}

	@Override
    public String getObservacao() {
        return observacao;
    }

    /**
     * Unboxing fails while no level is set; hasNivelCombustivel tells callers whether one is set.
     */
    @Override
    public int getNivelCombustivel() {
        return nivelCombustivel.level();
    }

	@Override
	public boolean hasNivelCombustivel() {
		return nivelCombustivel != null;
	}

    @Override
    public int getCodigoTipoVeiculo() {
        return codigoTipoVeiculo;
    }

    @Override
    public void onCodigoTipoVeiculoChanged(int codigoTipoVeiculo) {
        this.codigoTipoVeiculo = codigoTipoVeiculo;
    }

    @Override
    public int getCodigoCheckin() {
		return codigoCheckin;
    }

    @Override
    public Integer getQuilometragem() {
        return quilometragem;
    }

	@Override
	public int getQuilometragemAntiga() {
		return quilometragemAntiga != null ? quilometragemAntiga : 0;
	}

    @Override
    public Integer getNumeroPrisma() {
        return numeroPrisma;
    }

    @Override
    public String getCorPrisma() {
        return this.corPrisma;
    }

    /**
     * Entry point for the fragments to start the check-in flow; the path taken is chosen in
     * gerenciarServicosCheckin.
     */
    @Override
    public void gerenciaDados() {
        gerenciarServicosCheckin();
    }

    @Override
    public String getChassiVeiculo() {
        return chassiVeiculo;
    }

    @Override
    public String getChassiAntigo() {
        return chassiAntigo;
    }

    @Override
    public String getCodigoAgendaManter() {
        return codigoAgendaManter;
    }

    public void setCodigoAgendaManter(String codigoAgendaManter) {
        this.codigoAgendaManter = codigoAgendaManter;
    }

    /**
     * Changes visibility only on a real switch, so repeated calls with the same value do nothing.
     */
    @Override
    public void mostrarEsconderCabecalho(boolean mostrar) {
    	if (!mostrar && flCabecalhoCheckin.getVisibility() == View.VISIBLE) flCabecalhoCheckin.setVisibility(View.GONE);
    	else if (mostrar && flCabecalhoCheckin.getVisibility() == View.GONE) flCabecalhoCheckin.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrismaAdapterChanged(ItensPrismaAdapter itensPrismaAdapter) {
        prismasAdapter = itensPrismaAdapter;
    }

    @Override
    public void onPrismasChanged(List<Prisma> prismas) {
        this.prismas = prismas;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
			case PRINT_DIALOG_REQUEST:
				if (requestCode == PRINT_DIALOG_REQUEST && resultCode == RESULT_FIRST_USER) {
					Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() +
							"/hyundai-mobile/checkins/" + checkin.getCodigoCheckin() + "/pdf" +
							checkin.getCodigoCheckin() + "." + "pdf"));
				}
				break;
			case 1:
				if (requestCode == 1 && resultCode == RESULT_FIRST_USER) {
					int selectedVideo = data.getIntExtra("selectedVideo", R.raw.bateria_video);
					int videoPos = data.getIntExtra("videoPos", 0);
					boolean isPlaying = data.getBooleanExtra("isPlaying", false);

					Uri videoUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + selectedVideo);

				}
				break;
		}
    }

	/**
	 * Returns an empty string when there is no agenda or the agenda has no code.
	 */
	@Override
	public String getCodigoAgenda() {
        return agenda!= null && agenda.getCodigoAgenda() != null ? agenda.getCodigoAgenda() : "";
	}

	/**
	 * Client and vehicle are read through checkin rather than the cliente and veiculoCliente
	 * fields, so both are null until a check-in exists.
	 */
	@Override
	public Cliente getClienteCheckin() {
		return checkin != null ? checkin.getCliente() : null;
	}

	@Override
	public VeiculoCheckin getVeiculoCliente(){
    	return checkin != null ? checkin.getVeiculoCliente() : null;
	}

	@Override
	public void setProprietario(String proprietario) {
    	this.proprietario = proprietario;
	}
	@Override
	public void setPlacaVeiculo(String placaVeiculo) { this.placaVeiculo = placaVeiculo; }

    @Override
    public List<ItemChecklistCategoria> getItensChecklistCategoria() {
        return itensChecklistCategorias;
    }

	@Override
	public List<CampoChaveString> getListaCores() {
		return listaCores;
	}

	public void setListaCores(List<CampoChaveString> listaCores) {
		this.listaCores = listaCores;
	}

	@Override
	public List<CampoChaveString> getListaTiposCombustivel() {
		return listaTiposCombustivel;
	}

	public void setListaTiposCombustivel(List<CampoChaveString> listaTiposCombustivel) {
		this.listaTiposCombustivel = listaTiposCombustivel;
	}

	/**
	 * Rebuilds the same list object on each call from every associated problem of every rule, so
	 * references returned earlier see the new contents. A problem that appears under several rules
	 * is added once for each.
	 */
	@Override
	public List<CampoChave> getListaObservacoesGeral() {
		observacoesGeral.clear();
		//Adicionando as observações de todos os itens de desgaste
		for (ItemRegraCheckin itemRegraCheckin : this.itensRegraCheckin) {
			for (ItemRegraCheckinItem itemRegraCheckinItem : itemRegraCheckin.getItens()) {
				for (SolicitacaoAssociada solicitacaoAssociada : itemRegraCheckinItem.getSolicitacoesAssociadas()) {
					observacoesGeral.add(new CampoChave(solicitacaoAssociada.getCodigoProblema(), solicitacaoAssociada.getDescricaoProblema()));
				}
			}
		}
		return this.observacoesGeral;
	}


    @Override
    public void setChassiVeiculo(String chassiVeiculo) {
        this.chassiVeiculo = chassiVeiculo;
    }

    @Override
    public void setChassiAntigo(String chassiAntigo) {
        this.chassiAntigo = chassiAntigo;
    }

	@Override
	public RespostaLogin getRespostaLogin() {
		return respostaLogin;
	}

	public void setRespostaLogin(RespostaLogin respostaLogin) {
		CheckinActivity.respostaLogin = respostaLogin;
	}

    /**
     * Opens a mail chooser for the PDF. The recipient array comes from the PDF's list, or is empty
     * when that list is null, and the file is attached from uri. A fixed Portuguese body and
     * subject name the client, the vehicle model and plate, the end time, the consultant and the
     * branch, so the check-in's client, vehicle and end time must be set.
     */
    public void enviarEmail(Uri uri, PdfCheckin pdfCheckin) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("vnd.android.cursor.dir/email");

        if (pdfCheckin.getListaEmails() == null) pdfCheckin.setListaEmails(new ArrayList());
        String[] to = new String[pdfCheckin.getListaEmails().size()];
        int i = 0;
        for (String email : pdfCheckin.getListaEmails()) {
            to[i] = email;
            i++;
        }

        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

        String corpo1 =  "Olá " + checkin.getCliente().getNomeCliente() + "\n" + "\n";
        // Both formats use the default locale, giving "dd/MM/yyyy" for the day and "HH:mm" for the
        // time of dtaTermino.
        String corpo2 = "No dia " + new SimpleDateFormat("dd/MM/yyyy").format(checkin.getDtaTermino()) + " às " +
                new SimpleDateFormat("HH:mm").format(checkin.getDtaTermino()) + " a concessionária Exemplo Motors " +
                "foi escolhida para realizar serviços no  veículo " + checkin.getVeiculoCliente().getDescModelo() +
                " – Placa: "+ checkin.getVeiculoCliente().getPlaca() + "." + "\n" + "\n";
        String corpo3 = "Agradecemos sua preferência. O arquivo anexo reporta como recebemos o veículo";
        String corpo4 = " e seus comentários com nosso Consultor Técnico." + "\n" + "\n";
        String corpo5 = "Grato por nos escolher." +  "\n" +"\n";
        String corpo6 = checkin.getNomeConsultor() + "\n" + "\n";
        String corpo7 = HYUNDAIMobile.getFilial().getNomeFilial();

        String corpoEmail = corpo1 + corpo2 + corpo3 + corpo4 + corpo5 + corpo6 + corpo7;

        emailIntent.putExtra(Intent.EXTRA_TEXT, corpoEmail);

        String subject = "Veículo " + checkin.getVeiculoCliente().getDescModelo() + " - Placa: " +
                checkin.getVeiculoCliente().getPlaca()+ " para serviços";
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject); // Subject

        startActivityForResult(Intent.createChooser(emailIntent, "Escolha o programa para enviar relatório por e-mail."), ENVIAR_EMAIL_ACTIVITY);
    }


    @Override
    public void abrirPopupVideo(List<VideoMidia> videoMidia) {

        flSolicitacaoPopupWrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				fecharPopupVideo();
			}

        });

        flSolicitacaoPopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

		    }
		});


    }

	/**
	 * Shows the media overlay. A fragment that is already added is detached and reattached, which
	 * rebuilds its view. Otherwise a new fragment is created for the given package and placed in
	 * the overlay container. fragmentManager and fragmentTransaction are kept for
	 * fecharPopupMidia.
	 */
	@Override
    public void abrirPopupMidia(PacoteMidias pacoteMidias){
		flSolicitacaoPopupWrap = (FrameLayout)findViewById(R.id.fl_solicitacao_wrap);
		flSolicitacaoPopup = (FrameLayout)findViewById(R.id.fl_solicitacao_video);
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		flSolicitacaoPopup.setVisibility(View.VISIBLE);
		flSolicitacaoPopupWrap.setVisibility(View.VISIBLE);

		if (solicitacaoMidiaFragment != null && solicitacaoMidiaFragment.isAdded()) {
			fragmentManager.beginTransaction().detach(solicitacaoMidiaFragment).attach(solicitacaoMidiaFragment).commit();
		} else {
			solicitacaoMidiaFragment = new SolicitacaoMidiaPagerFragment(pacoteMidias);
			fragmentTransaction.replace(R.id.fl_solicitacao_video, solicitacaoMidiaFragment);
			fragmentTransaction.addToBackStack(null);
			getFragmentManager().popBackStack();
			fragmentTransaction.commit();
		}

		flSolicitacaoPopupWrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				fecharPopupMidia();
			}

		});

		// An empty listener makes the inner frame consume its own taps, so only taps that reach
		// the surrounding wrap close the overlay.
		flSolicitacaoPopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

		    }
		});
    }

    public void fecharPopupVideo(){

    }

    /**
     * Must run after abrirPopupMidia, which sets the fields used here. The fragment is detached,
     * not destroyed, so the next abrirPopupMidia reattaches it. Both overlay frames are then
     * hidden.
     */
    public void fecharPopupMidia(){
		fragmentTransaction.remove(solicitacaoMidiaFragment);
	    fragmentManager.beginTransaction().detach(solicitacaoMidiaFragment).commit();

		flSolicitacaoPopupWrap.setVisibility(View.GONE);
        flSolicitacaoPopup.setVisibility(View.GONE);
    }

	/**
	 * Marks the request excluded with the chosen reason, using code "0" when the reason has no
	 * code, and queues it in solicitacoesExcluidas for the next save. Checklist items whose code
	 * matches the request's item code get excluiuSolicitacao set.
	 */
	@Override
	public void excluirSolicitacao(Solicitacao solicitacao, MotivoExclusao motivoExclusao) {
    	solicitacao.setExcluida(true);
    	if (motivoExclusao.getCodigo() == null || motivoExclusao.getCodigo().isEmpty()) motivoExclusao.setCodigo("0");
    	solicitacao.setCodigoExclusao(Integer.parseInt(motivoExclusao.getCodigo()));
    	solicitacao.setDescricaoExclusao(motivoExclusao.getDescricao());
		solicitacoesExcluidas.add(solicitacao);
		for (ItemChecklistCategoria itensCheck: itensChecklistCategorias){
			for (ItemChecklistApollo itensC: itensCheck.getItens()) {
				if (itensC.getCodigoItemChecklist() == solicitacao.getCodigoItemChecklist()) {
					itensC.setExcluiuSolicitacao(true);
				}
			}
		}

	}

	/**
	 * Stops at the first item with any mark. Returns false when no item in any category is marked.
	 */
	@Override
	public boolean isItemChecklistApolloMarcado() {
		for (ItemChecklistCategoria itensCheck: itensChecklistCategorias){
			for (ItemChecklistApollo i: itensCheck.getItens())
				if (i.isOk() || i.isReparar() || i.isNaoAplicavel()) {
					return true;
				}
		}
		return false;
	}

    @Override
    public List<Pacote> getPacotes() {
        return pacotes;
    }

    @Override
    public void setEvidencias(List<EvidenciaDois> evidencias) {
		this.evidencias = evidencias;
    }

	@Override
	public void setCheckin(Checkin checkin) {
		this.checkin = checkin;
	}

	@Override
	public void setEvidenciasChecklist(List<EvidenciaDois> evidenciasChecklist) {
    	this.evidenciasChecklist = evidenciasChecklist;
	}

	/**
	 * Runs the same validation and send popup as enviarCheckin.
	 */
	@Override
	public void callEnviarCheckin() {
		enviarCheckin();
    }

	@Override
	public List<ImagemSketch> getImagensSketch() {
		return imagensSketch;
	}

	/**
	 * Removes the evidence with the same sequence number from the matching flat checklist item and
	 * from evidenciasChecklist, then redraws the checklist lists. The Checklist fragment must
	 * therefore already exist.
	 */
	@Override
	public void removerEvidenciaChecklist(EvidenciaMultipart evidencia) {
		for (ItemChecklistApollo itensCheck: itensChecklistApollo) {
			if (itensCheck.getCodigoItemChecklist() == evidencia.getCodigoItemChecklist()) {
				for (int i = 0; i < itensCheck.getEvidencias().size(); i++) {

					if (itensCheck.getEvidencias().get(i).getSequenciaEvidencia() == evidencia.getSequenciaEvidencia()){
						itensCheck.getEvidencias().remove(i);
					}
				}
			}
		}
		for (int i=0; i<evidenciasChecklist.size(); i++){
			if (evidenciasChecklist.get(i).getSequenciaEvidencia() == evidencia.getSequenciaEvidencia()) {
				evidenciasChecklist.remove(i);
			}
		}
		((ChecklistFragment)fragmentChecklist).notifyAllListViews();
	}

	@Override
	public void notifySolicitacoes() {
		if (fragmentSolicitacoes != null)
			((SolicitacoesFragment) fragmentSolicitacoes).notifyLista();
	}

    @Override
    public List<ItemRegraCheckin> getItensRegraCheckin() {
        return itensRegraCheckin;
    }


    /**
     * Updates the header and returns true when owner, model or plate is missing. A missing model
     * blanks the vehicle line, a missing plate shows "S/P", and a missing owner keeps the current
     * text. In demo mode, a header still showing check-in "0" gets a random code from 1 to 999,
     * since Math.random() * 999 + 1 lies in [1, 1000).
     */
    @Override
    public boolean atualizaDadosCabecalho(String proprieraioNome, String modelo, String placa) {

        if (proprieraioNome != null && !proprieraioNome.isEmpty()) {
            tvProprietario.setText(proprieraioNome);
        }else {
            tvProprietario.setText(tvProprietario.getText().toString());
        }

        if (modelo != null && !modelo.isEmpty()) {
            tvVeiculo.setText(modelo);
        } else {
            tvVeiculo.setText("");
        }
        if (placa != null && !placa.isEmpty()) {
            String placaFormatada = formataPlaca(placa);
            tvPlacaCheckin.setText(placaFormatada);
        } else {
            tvPlacaCheckin.setText("S/P");

        }
        if (tvCodigoCheckin.getText().toString().equals("0") && PreferenceHelper.isViewDemo(context))
            tvCodigoCheckin.setText(""+((int)(Math.random() * 999 +1)));

        return !(modelo != null && !modelo.isEmpty() && placa != null && !placa.isEmpty() && proprieraioNome != null && !proprieraioNome.isEmpty());

    }

    /**
     * Same as the three-argument form, except that a chassis can stand in for the plate in the
     * result. Owner, model and chassis without a plate count as complete, while the header still
     * shows "S/P".
     */
    @Override
    public boolean atualizaDadosCabecalho(String proprieraioNome, String modelo, String Placa, String chassi) {

        if (proprieraioNome != null && !proprieraioNome.isEmpty()) {
            tvProprietario.setText(proprieraioNome);
        }else {
            tvProprietario.setText(tvProprietario.getText().toString());
        }

        if (modelo != null && !modelo.isEmpty()) {
            tvVeiculo.setText(modelo);
        } else {
            tvVeiculo.setText("");
        }
        if (Placa != null && !Placa.isEmpty()) {
            String placaFormatada = formataPlaca(Placa);
            tvPlacaCheckin.setText(placaFormatada);
        } else {
            tvPlacaCheckin.setText("S/P");

        }
        if (tvCodigoCheckin.getText().toString().equals("0") && PreferenceHelper.isViewDemo(context))
            tvCodigoCheckin.setText(""+((int)(Math.random() * 999 +1)));

        return !(modelo != null && !modelo.isEmpty() && ((Placa != null && !Placa.isEmpty()) || (chassi != null && !chassi.isEmpty()))
                && proprieraioNome != null && !proprieraioNome.isEmpty());

    }

    /**
     * Inserts a hyphen after the third character of a seven-character plate, so "ABC1234" becomes
     * "ABC-1234". Plates of other lengths come back unchanged.
     */
    public String formataPlaca(String placa) {
		String placaDois = "";
		if (placa.length() == 7) {
			String ultimaLetra = placa.substring(3);
			placaDois = placa.replace(ultimaLetra, "");
			placa = placaDois + "-" + ultimaLetra;
		}
		return placa;
	}

	@Override
	public List<CampoChaveString> getListaVias() {
    	return tiposVia;
	}

	private void buscarPacotes() {
		String codigoModeloVeiculo = PreferenceHelper.getCodigoModeloVeiculo(context);
		BuscarItemSolicitacaoChamada chamada = new BuscarItemSolicitacaoChamada();
		chamada.setFilial(HYUNDAIMobile.getFilial());
		chamada.setDescricao("");
		chamada.setCodigoModeloVeiculo(codigoModeloVeiculo);
		chamada.setChassi(chassiVeiculo);
		chamada.setCodigoUsuario(Integer.parseInt(respostaLogin.getUsuario().getCodigoUsuario()));
		if(PreferenceHelper.isViewDemo(getApplicationContext()))
			chamada.setDescricaoServico("");
		else {
			if (solicitacoes.size() == 0)
				chamada.setDescricaoServico("");
			else if (solicitacoes.size() > 1)
				chamada.setDescricaoServico(solicitacoes.get(solicitacoes.size() - 2).getDescricaoSolicitacao());
			else chamada.setDescricaoServico(solicitacoes.get(solicitacoes.size() - 1).getDescricaoSolicitacao());
		}
		chamada.setKilometragem(quilometragem);

		if (isPassante()) {
			chamada.setCodigoAgenda(codigoAgendaManter);
		} else {
			chamada.setCodigoAgenda(agenda.getCodigoAgenda());
		}
	}

	@Override
	public String getCodigoUsuario() {
    	return respostaLogin.getUsuario().getCodigoUsuario();
	}

	/**
	 * Builds the observation choices for an evidence. A "Selecione" entry with code 0 comes first,
	 * followed by the associated problems of every rule that matches the evidence's item code and
	 * that item's category. An evidence with no matching rule gets only the placeholder.
	 */
	@Override
	public List<CampoChave> getListaObservacoes(EvidenciaDois evidenciaDois) {
		List<CampoChave> observacoes = new ArrayList<>();
		observacoes.add(new CampoChave(0, "Selecione"));

		for (ItemChecklistApollo itensCheck: itensChecklistApollo){
			if (itensCheck.getCodigoItemChecklist() == evidenciaDois.getCodigoChecklist()){
				for (ItemRegraCheckin itemRegraCheckin : this.itensRegraCheckin) {
					if (itemRegraCheckin.getCategoria() == itensCheck.getCodigoCategoria()) {
						for (ItemRegraCheckinItem itemRegraCheckinItem : itemRegraCheckin.getItens()) {
							if (itemRegraCheckinItem.getCodigoItemChecklist() == itensCheck.getCodigoItemChecklist()) {
								for (SolicitacaoAssociada solicitacaoAssociada : itemRegraCheckinItem.getSolicitacoesAssociadas()) {
									observacoes.add(new CampoChave(solicitacaoAssociada.getCodigoProblema(),
											solicitacaoAssociada.getDescricaoProblema()));
								}

							}
						}
					}
				}

			}
		}
		return observacoes;
	}

	/**
	 * Needs a check-in to exist. It also refreshes the static registered e-mail, which becomes ""
	 * when the client or its address is null.
	 */
	@Override
	public void setClienteCheckin(Cliente cliente) {
    	this.checkin.setCliente(cliente);
    	emailCadastrado = cliente != null && cliente.getEmail() != null ? cliente.getEmail() : "";
	}

	@Override
	public void setAssinatura(EvidenciaDois assinatura) {
		this.assinatura = assinatura;
	}

	@Override
	public List<TipoServico> getTiposServicos() {
		return this.tiposServicos;
	}

	@Override
	public void setQuilometragem(Integer quilometragem) {
    	this.quilometragem = quilometragem;
	}

	@Override
	public void setQuilometragemAntiga(Integer quilometragem) {
		this.quilometragemAntiga = quilometragem;
	}

	@Override
	public Date getDataVenda() {
		return dataVenda;
	}

	@Override
	public void setDataVenda(Date dataVenda) {
		this.dataVenda = dataVenda;
	}

	@Override
	public Date getDataVendaAntigo() {

		return dataVendaAntiga;
	}

	@Override
	public void setDataVendaAntigo(Date dataVendaAntiga) {
		this.dataVendaAntiga = dataVendaAntiga;
	}

	/**
	 * Lets fragments save with a chosen mode and PDF flag; manterCheckin decides between the save
	 * and the PDF-only request.
	 */
	@Override
	public void callManterCheckin(String modo, String pdf) {
		manterCheckin(modo, pdf);
	}

	@Override
	public List<TipoVeiculo> getTiposVeiculo() {
		return this.tiposVeiculos;
	}

	@Override
	public Checkin getCheckin() {
		return this.checkin;
	}

	/**
	 * The plate is read from the agenda, not from the placaVeiculo field, so it is "" when there
	 * is no agenda.
	 */
	@Override
	public String getPlacaVeiculo() {
		return agenda != null && agenda.getPlacaVeiculo() != null ? agenda.getPlacaVeiculo() : "";
	}

	@Override
	public Map getSolicitacoesExistentes(){
		return solicitacoesExistentes != null ? this.solicitacoesExistentes : new HashMap();
	}

	/**
	 * Returns the description of the first cached item whose code matches the evidence's checklist
	 * code. Returns "Checklist" when no item matches or there are no categories.
	 */
	@Override
	public String getDescricaoParteChecklist(EvidenciaDois evidenciaDois) {
		if (itensChecklistCategorias != null) {
			for (ItemChecklistCategoria itensCheck : itensChecklistCategorias) {
				for (ItemChecklistApollo itensC : itensCheck.getItens()) {
					if (itensC.getCodigoItemChecklist() == (evidenciaDois.getCodigoChecklist())) {
						return itensC.getDescricaoItem();
					}
				}
			}
		}
		return "Checklist";
	}

	/**
	 * Creates an empty check-in when none exists yet, so the Cliente tab can attach a vehicle
	 * before any load. Keeps the field and the check-in in step.
	 */
	@Override
	public void setVeiculoCliente(VeiculoCheckin veiculoCheckin) {
        if(checkin == null)
            checkin = new Checkin();
		this.checkin.setVeiculoCliente(veiculoCheckin);
		this.veiculoCliente = veiculoCheckin;
	}
    /**
     * Always true for an open service order. Otherwise it needs a known vehicle and a mileage
     * above zero that is at least the vehicle's recorded value: 49000 against a recorded 50000
     * fails, and so does 0. quilometragem must be non-null whenever a vehicle is known, since the
     * comparison unboxes it.
     */
    public boolean isQuilometragemOk() {
	    return veiculoCliente != null && quilometragem >= veiculoCliente.getQuilometragem() && quilometragem > 0 || agendaCliente.isOrdemServicoAberta();

    }

    /**
     * Keeps only items whose quantity is not the text "0". Items flagged by getPpso must also have
     * a situation other than 2. The kept items replace the request's list.
     */
    private void retiraItensNaoCadastradosPPSo(Solicitacao s){
		List<ItemSolicitacao> itensParaEnviar = new ArrayList<>();
		for(ItemSolicitacao i : s.getItensSolicitacao()){
			if ( (i.getPpso() && i.getSituacao() != 2 && !i.getQuantidadeItem().equals("0")) ||  (!i.getPpso() && !i.getQuantidadeItem().equals("0"))) {
				itensParaEnviar.add(i);
			}
		}
		if (s.getItensSolicitacao() != null) {
			s.getItensSolicitacao().clear();
			s.setItensSolicitacao(itensParaEnviar);
		}
    }

    @Override
    public void onValorVeiculoChanged(Double valorVeiculo) {
	    this.valorVeiculo = valorVeiculo;
    }

	public void setValorVeiculo(double valorVeiculo) {
		this.valorVeiculo = valorVeiculo;
	}

	@Override
	public Double getValorVeiculo() {
		return this.valorVeiculo;
	}

	/**
	 * Posts one exclusion per evidence of the item, all in a single MultiPostTask. It then clears
	 * the item's evidences and drops them from evidenciasChecklist without waiting for the
	 * replies. Errors in those replies are reported by onMultiTaskFinished.
	 */
	@Override
	public void removeEvidenciasItemChecklist(int codigoItemChecklist) {

		List<EvidenciaDois> evidenciasParaRemover = new ArrayList<>();
		List<OperationContent> evidenciasContent = new ArrayList<>();

		for (EvidenciaDois e : evidenciasChecklist) {
			if (e.getCodigoChecklist() == codigoItemChecklist){

				evidenciasParaRemover.add(e);

				EvidenciaMultipart evidenciaExcluir = new EvidenciaMultipart();
				evidenciaExcluir.setCodigoCheckin(getCodigoCheckin());
				evidenciaExcluir.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());
				evidenciaExcluir.setCodigoTipoVeiculo(1);
				evidenciaExcluir.setCodigoItemChecklist(e.getCodigoChecklist());
				evidenciaExcluir.setDescricaoParteVeiculo(e.getDescricaoParteVeiculo());
				evidenciaExcluir.setCodigoParteVeiculo(TipoVeiculo.getCodigoParteVeiculo(this.getTiposVeiculo(), 10));
				evidenciaExcluir.setMode(ModoOperacao.EXCLUIR_CHECKLIST);
				evidenciaExcluir.setObservacao(e.getObservacao());
				evidenciaExcluir.setSequenciaEvidencia(e.getSequenciaEvidencia());
				evidenciaExcluir.setImageName(e.getCaminhoFoto());

				OperationContent evidenciaContent = new OperationContent();
				evidenciaContent.setOperation(Service.Operation.MANTER_EVIDENCIA_CHECKIN);
				evidenciaContent.setRequestContent(evidenciaExcluir);
				evidenciasContent.add(evidenciaContent);
			}
		}

		new MultiPostTask(this, this, evidenciasContent, MSG_EXCLUIR_EVIDENCIAS_CHECKLIST).execute();

		for (ItemChecklistApollo i : itensChecklistApollo) {
			if (i.getCodigoItemChecklist() == codigoItemChecklist) {
				i.getEvidencias().clear();
			}
		}

		for (int i=0; i < evidenciasChecklist.size(); i++) {
			for (int e=0; e < evidenciasParaRemover.size(); e++) {
				if (evidenciasChecklist.get(i).getSequenciaEvidencia() == evidenciasParaRemover.get(e).getSequenciaEvidencia()) {
					evidenciasChecklist.remove(i);
				}
			}
		}

		this.setEvidenciasChecklist(evidenciasChecklist);

	}

	/**
	 * Saves the check-in without a PDF, inserting when it has no code yet. With the service order
	 * open it does nothing.
	 */
	@Override
	public void updateChecklist() {
		if(!agendaCliente.isOrdemServicoAberta()) {
			String modo = checkin.getCodigoCheckin() == 0 ? "I" : "A";
			manterCheckin(modo, "N");
		}
	}

	/**
	 * True when any checklist evidence carries the item's code; false while the list is null.
	 */
	@Override
	public boolean itemChecklistPossuiEvidencia(int codigoItemChecklist) {
    	List<EvidenciaDois> evidencias = this.getEvidenciasChecklist();
		if(evidencias == null) return false;
		else {
			for (EvidenciaDois e : evidencias) {
				if (e.getCodigoChecklist() == codigoItemChecklist) return true;
			}
		}
		return false;
	}

	/**
	 * An overall failure or missing contents are ignored. Otherwise each result is logged,
	 * exceptions go to ErrorHandler, and an evidence reply that is not ok is shown as a
	 * ServiceException.
	 */
	@Override
	public void onMultiTaskFinished(List<OperationContent> contents, boolean success) {

		if (!success || contents == null) {
			return;
		}
		for (OperationContent content : contents) {
			IOUtilities.logger(context, content.getOperation().toString() + " " + content.getResponseContent());
			if (content.getException() != null) {
				IOUtilities.logger(this, "Erro: " + "\r\n" + content.getException().getMessage() + "\r\n" + "na operação: " + content.getOperation());
				ErrorHandler.handle(getFragmentManager(), content.getException());
			} else {
				if (content.getOperation() == Service.Operation.MANTER_EVIDENCIA_CHECKIN) {
					try {
						ManterEvidenciaCheckinResposta manterEvidenciaCheckinResposta =
								new ManterEvidenciaCheckinResposta(new JSONObject(content.getResponseContent()));
						if (!manterEvidenciaCheckinResposta.getResposta().isOk()) {
							ErrorHandler.handle(getFragmentManager(), new ServiceException(manterEvidenciaCheckinResposta.getResposta()));
						}
					} catch (JSONException e) {
						IOUtilities.logException(this, e);
						ErrorHandler.handle(getFragmentManager(), e);
					}
				}
			}
		}
	}

	/**
	 * The cast relies on carregarDadosCamposCheckin building this list as an ArrayList. The result
	 * is null when the response had no such array.
	 */
	@Override
    public ArrayList<SolicitacaoPreDeterminada> getSolicitacoesPreDefinidas() {
        return (ArrayList<SolicitacaoPreDeterminada>) solicitacoesPreDeterminadas;
    }

    @Override
    public List<MotivoExclusao> getMotivosExclusao() {
        return null;
    }

	@Override
	public List<MotivoExclusao> getSugestoesVw() {
		return null;
	}

    @Override
    public List<ItemChecklist> getItensChecklist() {
        return null;
    }

}
