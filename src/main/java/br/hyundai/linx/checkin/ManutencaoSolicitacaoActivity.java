/*
 * Lets the user create or edit one workshop check-in request (Solicitacao) by typing a description
 * and adding parts, services and packages to its item list. onCreate reads the cached login, the
 * intent extras and the cached check-in field lists, then buildView wires the screen. Package and
 * part searches go through the reactive CheckinRepository, while service searches run as a
 * PostTask whose answer returns in onTaskFinished. The adapters call back onAddPacote, onAddItem,
 * onRemoveItem and onQuantidadeClick. Three code sets (pecasSet, servicosSet, pacotesSet) mirror
 * the chosen items to reject duplicates and must change together with the request's item list.
 * Saving filters the items and hands the request back to the caller through setResult.
 */
package br.hyundai.linx.checkin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.oficinasempapel.parametros.BuscarPecasParametros;
import linx.lib.model.checkin.Peca;
import br.linx.dmscore.model.solicitacao.ObterKitsParametros;
import br.linx.dmscore.model.solicitacao.ObterKitsResposta;
import br.linx.dmscore.model.solicitacao.PecasKit;
import br.linx.dmscore.model.solicitacao.ServicosKit;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.repositoryImp.CheckinRepositoryImpl;
import br.linx.dmscore.service.CheckinService;
import br.linx.dmscore.util.DMSErrorHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import linx.lib.model.ValidadeOperacao;
import linx.lib.model.checkin.BuscarItemSolicitacaoServicoChamada;
import linx.lib.model.checkin.BuscarServicosResposta;
import linx.lib.model.checkin.CampoChaveString;
import linx.lib.model.checkin.Categoria;
import linx.lib.model.checkin.ItemSolicitacao;
import linx.lib.model.checkin.Pacote;
import linx.lib.model.checkin.Servico;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.SolicitacaoPreDeterminada;
import linx.lib.model.checkin.TipoItem;
import linx.lib.model.checkin.TipoServico;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.KeyboardUtils;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;
import linx.lib.util.view.DecimalDigitsInputFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for its own adapters and for its own PostTask, so every add, remove
 * and quantity event and every service search answer is handled by the methods below.
 */
public class ManutencaoSolicitacaoActivity extends Activity implements OnPostTaskListener, ItensSolicitacaoAdapter.OnItemChangeListener, PecasSolicitacaoAdapter.OnItemChangePecasListener, PacotesAdapter.OnPacoteChangeListener {
	/**
	 * Intent extra keys shared with the caller. EXTRA_SOLICITACAO, EXTRA_POSICAO and IS_PROBLEMA
	 * are read in onCreate and written back unchanged in the save result, while EXTRA_SOLICITACOES
	 * is only written into that result.
	 */
	public static final String EXTRA_POSICAO = "posicao";
	public static final String EXTRA_QUILOMETRAGEM = "quilometragem";
	public static final String EXTRA_PPSO = "ppso";
	public static final String EXTRA_PACOTES = "pacotes";
	public static final String EXTRA_SOLICITACAO = "solicitacao";
	public static final String EXTRA_SOLICITACOES_PRE_DETERMINADAS = "solicitacoesPreDeterminadas";
	public static final String EXTRA_SOLICITACOES = "solicitacoesExtras";
	public static final String EXTRA_CODIGO_CLIENTE = "codigoCliente";
	public static final String EXTRA_CHASSI_VEICULO = "chassiVeiculo";
	public static final String EXTRA_CODIGO_AGENDA = "codigoAgenda";
	public static final String EXTRA_CODIGO_CHECKIN = "codigoCheckin";
	public static final String IS_PROBLEMA = "isProblema";
	public static final String EXTRA_IS_PASSANTE = "isPassante";
	 
	private HyundaiMobileApp ldmApp;
	private RespostaLogin respostaLogin;
	/**
	 * Holds this activity so that buscarServicos can pass it to PostTask; the answer then comes
	 * back through onTaskFinished.
	 */
	private OnPostTaskListener listener;
	private FragmentManager fragManager;

	/**
	 * Same object as this, kept so that the anonymous listeners can pass the activity as a Context
	 * without writing ManutencaoSolicitacaoActivity.this.
	 */
	private Activity manutSolicActivity;
	private ItemSolicitacao itemSolicitacao;
	private ItensSolicitacaoAdapter itensAdapter;
	private ArrayAdapter<String> adapterCategorias;
	private Solicitacao solicitacao;
	/**
	 * Starts empty and is replaced by the chosen predetermined request's own list when an
	 * autocomplete entry is picked; on save it is returned under EXTRA_SOLICITACOES.
	 */
	private List<Solicitacao> solicitacoesExtras;
	/**
	 * Results of the latest part search, shown by pecasAdapter; each successful search clears the
	 * list and refills it.
	 */
	private List<ItemSolicitacao> pecas;
	/**
	 * Codes of the parts that are already chosen. onAddItem and onAddPacote test it before adding,
	 * and onRemoveItem takes codes out of it, so it has to match the PECA items in the request.
	 */
	private Set<String> pecasSet;
	private PecasSolicitacaoAdapter pecasAdapter;
	/**
	 * Results of the latest service search, refilled in onTaskFinished and shown by
	 * servicosAdapter.
	 */
	private List<ItemSolicitacao> servicos;
	/**
	 * Codes of the chosen items that are not PECA. onCreate seeds it and the add and remove
	 * callbacks keep it up to date, in the same way as pecasSet.
	 */
	private Set<String> servicosSet;
	private ItensSolicitacaoAdapter servicosAdapter;
	/**
	 * Results of the latest package search, rebuilt from the kit response in buscarPacotes and
	 * cleared when the PPSo checkbox changes.
	 */
	private ArrayList<Pacote> pacotes;
	private PacotesAdapter pacotesAdapter;
	/**
	 * Codes of the packages whose items were added. A code stays here until onRemoveItem finds no
	 * remaining item of that package, or until the user agrees to remove all of them.
	 */
	private Set<String> pacotesSet;
	private LinearLayout llPpsoItensAjuda;
	private boolean isProblema;
	private String chassiVeiculo;
	private String codigoAgenda;
	private CheckinRepository checkinRepository;
	CompositeDisposable compositeDisposable;
	private int posicao;
	private List<Categoria> categorias;
	private Integer quilometragem;
	private Map<Integer, String> mapCategorias;
	/**
	 * Mirrors the PPSo checkbox. onCreate sets it to false when PPSo is disabled for the default
	 * branch, and the checkbox listener writes the new state.
	 */
	private boolean buscaPpso = false;
	private LinearLayout ivBuscarPacotes;
	private LinearLayout ivBuscarServicos;
	private LinearLayout ivBuscarPecas;
	private LinearLayout llTituloPpso;
	private LinearLayout llCheckinPacote;
	private LinearLayout llCheckinServico;
	private LinearLayout llCheckinPeca;
	private LinearLayout llCategoriaPacote;
	private View llTituloPpsoDivider;
	private Spinner spCategoriaPacote;
	private Spinner spTiposServicos;
	private Spinner spTpClassificacao;
	private CheckBox cbPpso;
	private LinearLayout llActionPopover1;
	private LinearLayout llActionPopover2;
	private LinearLayout llActionPopover3;
	private ImageButton ibActionPopover1;
	private ImageButton ibActionPopover2;
	private ImageButton ibActionPopover3;
	private List<CampoChaveString> listTiposClassificacao;
	private TextView tvPacoteBusca;
	private TextView etBuscarServicoSolicitacao;
	private TextView etBuscarPecaSolicitacao;
	private EditText etBuscarPacoteSolicitacao;
	private AutoCompleteTextView etSolicitacao;
	private ListView lvBuscarPacotesSolicitacao;
	private ListView lvBuscarServicosSolicitacao;
	private ListView lvBuscarPecasSolicitacao;
	private ListView lvItensEscolhidosSolicitacao;
	private TextView tvTituloDescricao;
	private TextView tvTituloTipo;
	private TextView tvTituloPacote;
	private TextView tvTituloValorUni;
	private TextView tvTituloValorAlt;
	private TextView tvTituloQuantidade;
	private TextView tvTituloActionAlt;
	private TextView tvTituloTotal;
	private TextView tvCategoriaPacote;
	private ArrayList<SolicitacaoPreDeterminada> solicitacoesPreDeterminadas;
	/**
	 * Set only when a predetermined request is picked in the autocomplete. On save the extra
	 * requests are filtered only if the current description still equals this value.
	 */
	private String descricaoSolicitacao;
	private String descricaoServico;
	private boolean isPassante = false;
	private PostTask buscarServicosTask;
	private TextView tvQuantidadeItemTitulo;
	private EditText etQuantidadeItem;
	private Button btConfirmar;
	private Button btCancelar;
	private View layoutPopupQuantidadeItem;
	private PopupWindow popupQuantidadeItem;
	private Integer codigoCliente;
	/**
	 * Texts shown in the progress dialog while a search runs.
	 */
	private static final String MSG_BUSCAR_PACOTES = "Buscando pacotes...";
	private static final String MSG_BUSCAR_PECAS = "Buscando peças...";
	private static final String MSG_BUSCAR_SERVICOS = "Buscando serviços...";
	private static final String MSG_BUSCAR_MODELOS_VEICULO = "Buscando modelos...";
	public static final int WIDTH_POPUP_MODELOS = 50;
	public static final int HEIGHT_POPUP_MODELOS = 80;
	public static final int WIDTH_POPUP_QUANTIDADE_ITEM = 30;
	public static final int HEIGHT_POPUP_QUANTIDADE_ITEM = 25;
	private List<String> descricoesTiposServicos;
	private ArrayAdapter<String> tiposServicosAdapter;
	private String descricaoTipoServicoSelecionado;
	private List<TipoServico> tiposServicos;
	/**
	 * Read from EXTRA_PPSO only when PPSo is enabled for the default branch and 0 otherwise. A
	 * nonzero value makes onCreate start the request with an empty item list, and the value 1
	 * without a chassis hides the PPSo controls in buildView.
	 */
	private int codigoPPSo;
	/**
	 * Classification options for the spinner. Index 0 is always the "SELECIONE" placeholder with
	 * an empty code, which onCreate inserts after parsing.
	 */
	private List<CampoChaveString> tiposClassificacao;
	/**
	 * Code of the classification chosen in the spinner, or "" while the placeholder is selected.
	 */
	private String codigoTipoClassificacao;
	private ArrayAdapter<CampoChaveString> adapterTiposClassificacao;
	private int codigoCheckin;

	/**
	 * Contract for supplying a list of predetermined requests, which is the same element type this
	 * activity reads from EXTRA_SOLICITACOES_PRE_DETERMINADAS.
	 */
	public interface ManutencaoListener {
		ArrayList<SolicitacaoPreDeterminada> getSolicitacoesPreDefinidas();
	}

	@Override
	protected void onCreate( final Bundle savedInstanceState) {
		// The steps below only fill fields; buildView at the end needs all of them, so it must
		// stay the last call.
		super.onCreate(savedInstanceState);

		manutSolicActivity = this;

		ldmApp = (HyundaiMobileApp) getApplication();
        fragManager = getFragmentManager();
        listener = this;
        
        // Created here so that buildView still has a list, without the placeholder, when parsing
        // the cached check-in fields throws before the classification block runs.
        tiposClassificacao = new ArrayList<CampoChaveString>();
        codigoTipoClassificacao = "";
        
		// The login answer is cached in the local database under the operation name "efetuarLogin"
		// and parsed here. On a JSON error the handler is shown and respostaLogin stays null.
		ValidadeOperacao vo = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");

		try {
			respostaLogin = new RespostaLogin(vo.getDados());
		} catch (JSONException e) {
			ErrorHandler.handle(fragManager, e);
		}

        // Repository built on the preferred base URL. It serves the package search (obterKits) and
        // the part search (buscarPeca), and its subscriptions go into compositeDisposable.
        ApiLinxDMS api = new ApiLinxDMS(PreferenceHelper.getBaseUrl(this), "/LinxDms/", true);
		checkinRepository = new CheckinRepositoryImpl(api.createService(CheckinService.class));
		// Collects every search subscription so that onDestroy can dispose of them all at once.
		compositeDisposable = new CompositeDisposable();

		Bundle extras = getIntent().getExtras();

		// Bundle.getInt returns 0 when the key is absent, so a caller that sends no client passes
		// 0 to the package search.
		codigoCliente = extras.getInt(EXTRA_CODIGO_CLIENTE);

		//Verificando se é uma solicitação de editar/excluir OU apenas uma inclusão de solicitação
		if (extras != null && extras.getParcelable(EXTRA_SOLICITACAO) != null) {
			// Edit path: the caller's request is edited in place, and its list position and
			// problem flag are passed back unchanged on save so the caller can replace that entry.
			solicitacao = extras.getParcelable(EXTRA_SOLICITACAO);
			posicao = extras.getInt(EXTRA_POSICAO);
			isProblema = extras.getBoolean(IS_PROBLEMA, false);
			codigoAgenda = extras.getString(EXTRA_CODIGO_AGENDA);
			codigoCheckin = extras.getInt(EXTRA_CODIGO_CHECKIN);
			chassiVeiculo = extras.getString(EXTRA_CHASSI_VEICULO);

		} else {
			// New request with a schedule: an empty editable Solicitacao is created, and the
			// schedule, check-in and chassis come from the extras.
			if (extras != null && (extras.getParcelable(EXTRA_SOLICITACAO) == null &&
					extras.getString(EXTRA_CODIGO_AGENDA) != null)){
				codigoAgenda = extras.getString(EXTRA_CODIGO_AGENDA);
				solicitacao = new Solicitacao();
				solicitacao.setEditavel(true);
				codigoCheckin = extras.getInt(EXTRA_CODIGO_CHECKIN);
				chassiVeiculo = extras.getString(EXTRA_CHASSI_VEICULO);
			} else {
				// New request without a schedule. codigoAgenda becomes "0" because buscarPacotes
				// passes it through Integer.parseInt, and the empty chassis is tested in
				// buildView.
				solicitacao = new Solicitacao();
				solicitacao.setEditavel(true);

				chassiVeiculo = "";
				codigoAgenda = "0";
			}
		}
		// A mileage of 0, or no mileage extra, is stored as null. For example, 15000 stays 15000
		// and 0 becomes null.
		quilometragem = extras.getInt(EXTRA_QUILOMETRAGEM, 0) != 0 ? extras.getInt(EXTRA_QUILOMETRAGEM) : null;
		// The PPSo code is read only when the default branch has PPSo enabled. Otherwise
		// codigoPPSo keeps its default of 0 and the package search starts without PPSo.
		if(respostaLogin.getFilialPadrao().isPPSoHabilitado()) {
			if ( extras != null) {
				codigoPPSo = extras.getInt(EXTRA_PPSO);
			}
		} else {
			buscaPpso = false;
		}

		// The list falls back to an empty list so that the autocomplete loop in buildView always
		// has something to iterate.
		if (extras != null && extras.<SolicitacaoPreDeterminada>getParcelableArrayList(EXTRA_SOLICITACOES_PRE_DETERMINADAS) != null) {
			solicitacoesPreDeterminadas = extras.<SolicitacaoPreDeterminada>getParcelableArrayList(EXTRA_SOLICITACOES_PRE_DETERMINADAS);
		}else{
			solicitacoesPreDeterminadas = new ArrayList<SolicitacaoPreDeterminada>();
		}
		this.solicitacoesExtras = new ArrayList<Solicitacao>();
		isPassante = extras.getBoolean(EXTRA_IS_PASSANTE);

		// The sets are seeded from the items the request already has: PECA items go to pecasSet
		// and every other type to servicosSet, and non-empty package codes go to pacotesSet. For
		// example, items {PECA "P1", SERVICO "S1" of package "K9"} give pecasSet {P1}, servicosSet
		// {S1} and pacotesSet {K9}.
		pecasSet = new HashSet<String>();
		servicosSet = new HashSet<String>();
		pacotesSet = new HashSet<String>();
		for (ItemSolicitacao itemSolicitacao : solicitacao.getItensSolicitacao()) {
			if (itemSolicitacao.getTipoItem() == TipoItem.PECA) {
				pecasSet.add(itemSolicitacao.getCodigoItem());
			} else {
				servicosSet.add(itemSolicitacao.getCodigoItem());
			}
			if ( itemSolicitacao.getCodigoPacote() != null && !itemSolicitacao.getCodigoPacote().isEmpty()) {
				if (!pacotesSet.contains(itemSolicitacao.getCodigoPacote()))
					pacotesSet.add(itemSolicitacao.getCodigoPacote());
			}
		}

		// Backing lists for the three search adapters. The search callbacks clear and refill them
		// and then call notifyDataSetChanged.
		pecas = new ArrayList<ItemSolicitacao>();
		servicos = new ArrayList<ItemSolicitacao>();
		pacotes = new ArrayList<Pacote>();

		// With no PPSo code the request keeps its existing items. Otherwise its item list is
		// replaced by a new empty list before the chosen-items adapter is built on it. The sets
		// seeded above are not cleared.
		if(codigoPPSo == 0) {
			// The chosen-items adapter gets the request's own item list. Elsewhere items are added
			// to solicitacao.getItensSolicitacao() and then itensAdapter.notifyDataSetChanged() is
			// called.
			itensAdapter = new ItensSolicitacaoAdapter( manutSolicActivity, solicitacao.getItensSolicitacao(), 2, this, this.codigoCheckin, this.codigoPPSo );
		}else{
			solicitacao.setItensSolicitacao(new ArrayList<ItemSolicitacao>());
			itensAdapter = new ItensSolicitacaoAdapter( manutSolicActivity, solicitacao.getItensSolicitacao(), 2, this, this.codigoCheckin, this.codigoPPSo );
		}
		pecasAdapter = new PecasSolicitacaoAdapter( manutSolicActivity, pecas, this );
		servicosAdapter = new ItensSolicitacaoAdapter( manutSolicActivity, servicos, 1, this, codigoCheckin , codigoPPSo );
		pacotesAdapter = new PacotesAdapter( manutSolicActivity, pacotes, this, this.codigoCheckin, this.codigoPPSo );
		try {

			// The check-in field lists come from a JSON response cached in preferences. Any
			// JSONException here is reported, and the lists parsed up to that point are kept.
			JSONObject objRetornoCarregarCampos = new JSONObject(PreferenceHelper.getCarregarCamposCheckinResponse(this));

			JSONArray jsonTiposServico = objRetornoCarregarCampos.optJSONArray("TiposServicos");
			tiposServicos = new ArrayList<>();
			if (jsonTiposServico != null) {
				int elementosArray = jsonTiposServico.length();

				for (int i = 0; i < elementosArray; i++) {
					JSONObject tipoServico = jsonTiposServico.getJSONObject(i);
					tiposServicos.add(new TipoServico(tipoServico));
				}
			}
			// Descriptions feed the service type spinner. The description whose code equals the
			// request's current code is remembered so that buildView can preselect it; if two
			// types share a code, the last one wins.
			descricoesTiposServicos = new ArrayList<>();
			for(TipoServico tipoServico :tiposServicos){
				descricoesTiposServicos.add(tipoServico.getDescricaoTipoServico());
				if (solicitacao.getCodigoTipoServico() != null && solicitacao.getCodigoTipoServico().equals(tipoServico.getCodigoTipoServico())) {
					descricaoTipoServicoSelecionado = tipoServico.getDescricaoTipoServico();
				}
			}

			// When the cached response has classification types they replace the default list;
			// otherwise only the placeholder added next remains.
			JSONArray jsonTipoClassificacao = objRetornoCarregarCampos.optJSONArray("TiposClassificacaoSolicitacao");

			if (jsonTipoClassificacao != null) {
				tiposClassificacao = new ArrayList<CampoChaveString>();
				int elementosClassArray = jsonTipoClassificacao.length();

				for (int i = 0; i < elementosClassArray; i++) {
					JSONObject tipoClass = jsonTipoClassificacao.getJSONObject(i);
					tiposClassificacao.add(new CampoChaveString(tipoClass));
				}
			}

			// Placeholder at index 0 with an empty code. The spinner listener compares the
			// selected item's text with this label to detect that no classification is chosen.
			tiposClassificacao.add(0, new CampoChaveString("", "SELECIONE"));

		} catch (JSONException e) {
			ErrorHandler.handle(fragManager, e);
		}

		// The spinner adapter is built on the description list collected above, so its positions
		// follow the order of tiposServicos.
		tiposServicosAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, descricoesTiposServicos);
		tiposServicosAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		buildView();
	}

	/**
	 * Hides the keyboard using etSolicitacao's window token, which buildView assigns during
	 * onCreate.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// esconde o teclado ao trocar de tela
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSolicitacao.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		// Disposes of the pending repository subscriptions so that their callbacks do not run
		// against a destroyed activity.
		compositeDisposable.clear();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_bar_checkin_manutencao_solicitacao, menu);

		// Returning true makes the inflated menu appear in the action bar.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home arrow enabled in buildView behaves like the back key, so the activity
			// closes without a result.
			onBackPressed();
			break;

		case R.id.ajuda_actbar:
			ActionBarManager.help(fragManager, "Ajuda da manutenção de solicitação do Checkin de Oficina.");
			break;

		case R.id.configuracoes_actbar:
			ActionBarManager.config(((HYUNDAIMobile) getApplication()).getConfigClass(), manutSolicActivity, false);
			// Records this class name as the caller of the settings screen right after opening it.
			ConfiguracaoActivity.setChamador(getClass().getName());
			break;

		case R.id.sair_actbar:
			ActionBarManager.exit(((HYUNDAIMobile) getApplication()).getLoginClass(), manutSolicActivity);
			break;

		case R.id.salvar_solicitacao_actbar:

			// Saving is refused only while the description field is empty; nothing else is checked
			// here.
			if (etSolicitacao.getText().toString().length() == 0) {                
                DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Para poder salvar uma solicitação, esta deve conter ao menos uma descrição e um tipo para o serviço.", null);
            }
			else {
                // The extra requests are filtered only when the description still equals the one
                // picked from the autocomplete. If the user changed the text afterwards, or never
                // picked an entry, this step is skipped.
                if(solicitacao.getDescricaoSolicitacao().equals(this.descricaoSolicitacao)){
                    // The loop variable hides the field of the same name, so inside the loop
                    // solicitacao means each extra request, not the one being edited.
                    for(Solicitacao solicitacao: this.solicitacoesExtras){
                      retiraItensNaoCadastradosPPSo(solicitacao);
                    }
                }
                // The edited request itself is always filtered before it is returned.
                retiraItensNaoCadastradosPPSo(solicitacao);
                // The result carries the request, its position, the problem flag and the extra
                // requests. RESULT_OK tells the caller to apply them.
                Intent data = new Intent();
                data.putExtra(EXTRA_SOLICITACAO, solicitacao);
                data.putExtra(EXTRA_POSICAO, posicao);
                data.putExtra(IS_PROBLEMA, isProblema);
                data.putParcelableArrayListExtra(EXTRA_SOLICITACOES, (ArrayList<Solicitacao>) this.solicitacoesExtras);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

    /**
     *  Função que tira itens não cadastrados no PPSo
     */
    private void retiraItensNaoCadastradosPPSo(Solicitacao novaSolicitacao){
        // Rebuilds the item list, keeping an item only when its quantity text is not "0" and, for
        // PPSo items, its situacao is not 2. For example, a PPSo item with situacao 2 and quantity
        // "1" is dropped, and a non-PPSo item with quantity "0" is dropped. The test compares
        // strings, so "0.0" is kept.
        List<ItemSolicitacao> newItens = new ArrayList<ItemSolicitacao>();
        for(ItemSolicitacao itemSolicitacao: novaSolicitacao.getItensSolicitacao()){
            if(itemSolicitacao.getPpso() && itemSolicitacao.getSituacao() != 2 && !itemSolicitacao.getQuantidadeItem().equals("0")
            || !itemSolicitacao.getPpso() && !itemSolicitacao.getQuantidadeItem().equals("0") ){
                newItens.add(itemSolicitacao);
            }
        }
        if(novaSolicitacao.getItensSolicitacao() != null) {
            // The old list is cleared in place, which also affects any other holder of that same
            // list object, and then the filtered list is set on the request.
            novaSolicitacao.getItensSolicitacao().clear();
            novaSolicitacao.setItensSolicitacao(newItens);
        }

    }
	/**
	 * Inflates the layout, sets up the action bar and wires every view and listener. It reads the
	 * fields that onCreate prepared, so it must run after them.
	 */
	private void buildView() {
		setContentView(R.layout.checkin_manutencao_solicitacao_activity);

		ActionBar actbar = getActionBar();
		actbar.setDisplayOptions(
			  ActionBar.DISPLAY_SHOW_HOME
			| ActionBar.DISPLAY_SHOW_CUSTOM
            | ActionBar.DISPLAY_SHOW_TITLE);
		// Shows the up arrow, which onOptionsItemSelected handles through android.R.id.home.
		actbar.setDisplayHomeAsUpEnabled(true);
		actbar.setTitle("Checkin de Oficina - Solicitação");

		if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            actbar.setSubtitle("DEMO");
        }

		// The three search columns (packages, services, parts) may be resized below to fit the
		// screen width.
		llCheckinPacote = (LinearLayout) findViewById(R.id.ll_checkin_pacote);
		llCheckinServico = (LinearLayout) findViewById(R.id.ll_checkin_servico);
		llCheckinPeca = (LinearLayout) findViewById(R.id.ll_checkin_peca);
		llPpsoItensAjuda = (LinearLayout) findViewById(R.id.llPpsoItensAjuda);
		// The PPSo help strip starts hidden, and the checkbox listener hides it again on every
		// toggle.
		llPpsoItensAjuda.setVisibility(View.INVISIBLE);

		tvPacoteBusca = (TextView) findViewById(R.id.tv_checkin_buscar_pacote_text);
		ivBuscarPacotes = (LinearLayout) findViewById(R.id.ivBuscarPacotes);
		ivBuscarServicos = (LinearLayout) findViewById(R.id.ivBuscarServicos);
		ivBuscarPecas = (LinearLayout) findViewById(R.id.ivBuscarPecas);

		// The classification spinner starts invisible but still gets its adapter, its listener and
		// its preselection.
		spTpClassificacao = (Spinner) findViewById(R.id.spTipoClassificacao);
		spTpClassificacao.setVisibility(View.INVISIBLE);
		// Both names end up pointing to the same list, so positions in listTiposClassificacao
		// match the adapter filled just below.
		listTiposClassificacao = new ArrayList<CampoChaveString>();
		listTiposClassificacao = tiposClassificacao;
		adapterTiposClassificacao = new ArrayAdapter<CampoChaveString>(this,
				android.R.layout.simple_spinner_item);
		// Finds the option whose code equals the request's classification turned into text. For
		// example, classification 3 matches code "3". When nothing matches, the placeholder at
		// index 0 stays selected.
		int i = 0, tipoClassificacaoSelecionado = 0;

		for (CampoChaveString tipoClassificacao :listTiposClassificacao) {
			if(tipoClassificacao.getCodigo().equals(String.valueOf(solicitacao.getTipoClassificacao()))){
				tipoClassificacaoSelecionado = i;
			}
			adapterTiposClassificacao.add(tipoClassificacao);
			i++;
		}

		adapterTiposClassificacao.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTpClassificacao.setAdapter(adapterTiposClassificacao);

		// A real option stores its code in both the field and the request, so codes must be
		// numeric strings for Integer.parseInt. The placeholder clears only the field and leaves
		// the request's classification as it was.
		spTpClassificacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (!spTpClassificacao.getSelectedItem().toString().equals("SELECIONE")) {
					codigoTipoClassificacao = listTiposClassificacao.get(position).getCodigo();
					solicitacao.setTipoClassificacao(Integer.parseInt(codigoTipoClassificacao));
				} else {
					codigoTipoClassificacao = "";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		// The preselection is made after the listener is attached, so the spinner reports it to
		// the listener above as well.
		spTpClassificacao.setSelection(tipoClassificacaoSelecionado);

		// Each search button hides the keyboard before searching, so the result list is not
		// covered.
		ivBuscarPacotes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KeyboardUtils.hideKeyboard(manutSolicActivity);

				buscarPacotes();
			}
		});

		ivBuscarServicos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KeyboardUtils.hideKeyboard(manutSolicActivity);

				buscarServicos();
			}
		});

		ivBuscarPecas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KeyboardUtils.hideKeyboard(manutSolicActivity);

				buscarPecas();
			}
		});
		// The screen width in pixels drives the column widths below.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;

		// A particular DMS value in the preferences only changes the package search label.
		if (PreferenceHelper.getDevDms(this).equals("Apollo")) {
			tvPacoteBusca.setText("Pacote:");
		}

		// Pega a largura em pixels para definir a largura da coluna maximizando o uso do espaço em tela,
		// assim não força o deslize por uma barra de rolagem para visualizar a quantidade.
		if (llCheckinPacote.getParent().getParent() instanceof HorizontalScrollView) {
			// Each column gets 40 percent of the screen width, computed in integer steps. For
			// example, 1280 px gives 1280 / 100 = 12, and 12 * 40 = 480 px. This happens only when
			// the columns sit inside a HorizontalScrollView.
			LinearLayout.LayoutParams paramsLlPacotes = new LinearLayout.LayoutParams(
					width / 100 * 40,
					LinearLayout.LayoutParams.MATCH_PARENT);
			llCheckinPacote.setLayoutParams(paramsLlPacotes);

			LinearLayout.LayoutParams paramsLlServicos = new LinearLayout.LayoutParams(
					width / 100 * 40,
					LinearLayout.LayoutParams.MATCH_PARENT);
			llCheckinServico.setLayoutParams(paramsLlServicos);

			LinearLayout.LayoutParams paramsLlPecas = new LinearLayout.LayoutParams(
					width / 100 * 40,
					LinearLayout.LayoutParams.MATCH_PARENT);
			llCheckinPeca.setLayoutParams(paramsLlPecas);
		}

		spTiposServicos = (Spinner) findViewById(R.id.sp_tipos_servicos);
		spTiposServicos.setAdapter(tiposServicosAdapter);

		// When the request already has a service type, the spinner is moved to the position of the
		// description found in onCreate.
		if (solicitacao.getCodigoTipoServico() != null) {
			spTiposServicos.setSelection(tiposServicosAdapter.getPosition(descricaoTipoServicoSelecionado));
		}
		// The chosen description is mapped back to its code by scanning tiposServicos, and the
		// code is written into the request, which buscarPacotes then sends to the server. The
		// spinner also reports its initial selection here.
		spTiposServicos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				descricaoTipoServicoSelecionado = tiposServicosAdapter.getItem(position);
				for (TipoServico tipoServico : tiposServicos) {
					if (descricaoTipoServicoSelecionado.equals(tipoServico.getDescricaoTipoServico())) {
						solicitacao.setCodigoTipoServico(tipoServico.getCodigoTipoServico());
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		etSolicitacao = (AutoCompleteTextView) findViewById(R.id.et_checkin_solicitacao);
		// The saved description is put in the field before the text watcher is attached, so this
		// initial text does not pass through onTextChanged.
		etSolicitacao.setText(solicitacao.getDescricaoSolicitacao());

		etSolicitacao.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Done only hides the keyboard. Returning false for other actions leaves them to the
		// default handling.
		etSolicitacao.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);

					handled = true;
				}
				return handled;
			}
		});

		etSolicitacao.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable e) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit writes the trimmed text into the request, so " revisão " is stored as
				// "revisão".
				solicitacao.setDescricaoSolicitacao(s.toString().trim());
			}
		});

		// The autocomplete offers the descriptions of the predetermined requests, in the order
		// they arrived in the extras.
		final List<String> descricoesList = new ArrayList<String>();
		for (SolicitacaoPreDeterminada solicitacaoPreDeterminada : solicitacoesPreDeterminadas) {
			descricoesList.add(solicitacaoPreDeterminada.getDescricaoSolicitacao());
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.autocomplete_custom_layout, descricoesList);
		etSolicitacao.setAdapter(adapter);
		etSolicitacao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Starts from an empty predetermined request and takes the last entry whose
				// description equals the tapped row's text. The cast assumes the row layout is a
				// TextView.
				SolicitacaoPreDeterminada solicitacaoPreDeterminada = new SolicitacaoPreDeterminada();
				for (SolicitacaoPreDeterminada solicitacao : solicitacoesPreDeterminadas) {
					if (solicitacao.getDescricaoSolicitacao().equals(((TextView) view).getText())) {
						solicitacaoPreDeterminada = solicitacao;
					}
				}

				descricaoSolicitacao = solicitacaoPreDeterminada.getDescricaoSolicitacao();
				// The picked entry's own list replaces solicitacoesExtras, and the remembered
				// description lets the save step recognise that the user kept this choice.
				solicitacoesExtras = solicitacaoPreDeterminada.getSolicitacoes();
				solicitacao.setDescricaoSolicitacao(descricaoSolicitacao);
                // Entries are compared against the predetermined request's classification code.
                for(CampoChaveString tipoClassificacao : tiposClassificacao){
                    // The picked entry's code is applied to both the field and the request, and
                    // the spinner moves to that option, which then reports the selection through
                    // its listener.
                    if(tipoClassificacao.getCodigo().equals(solicitacaoPreDeterminada.getTipoClassificacao())){
                        codigoTipoClassificacao = solicitacaoPreDeterminada.getTipoClassificacao();
                        solicitacao.setTipoClassificacao(Integer.parseInt(codigoTipoClassificacao));
                        spTpClassificacao.setSelection(tiposClassificacao.indexOf(tipoClassificacao));
                    }
                }

			}
		});

		etBuscarServicoSolicitacao = (TextView) findViewById(R.id.et_buscar_servico_solicitacao);
		// The service search field can take focus by touch, so the user can type in it and use its
		// search action.
		etBuscarServicoSolicitacao.setFocusable(true);
		etBuscarServicoSolicitacao.setFocusableInTouchMode(true);

		etBuscarPacoteSolicitacao = (EditText) findViewById(R.id.et_checkin_buscar_pacote_solicitacao);
		// The keyboard's search action hides the keyboard and runs the same search as the package
		// button. The other two search fields below do the same for services and parts.
		etBuscarPacoteSolicitacao.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etBuscarPacoteSolicitacao.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);

					buscarPacotes();

					handled = true;
				}
				return handled;
			}
		});

		etBuscarServicoSolicitacao.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etBuscarServicoSolicitacao.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);

					buscarServicos();

					handled = true;
				}
				return handled;
			}
		});

		etBuscarPecaSolicitacao = (TextView) findViewById(R.id.etBuscarPecaSolicitacao);
		etBuscarPecaSolicitacao.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etBuscarPecaSolicitacao.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);

					buscarPecas();

					handled = true;
				}
				return handled;
			}
		});

		// Each search list is bound to an adapter that shares a list with the search callbacks,
		// and the bottom list shows the request's chosen items.
		lvBuscarPecasSolicitacao = (ListView) findViewById(R.id.lv_buscar_pecas_solicitacao);
		lvBuscarPecasSolicitacao.setAdapter(pecasAdapter);

		lvBuscarPacotesSolicitacao = (ListView) findViewById(R.id.lv_buscar_pacote_solicitacao);
		lvBuscarPacotesSolicitacao.setAdapter(pacotesAdapter);

		lvBuscarServicosSolicitacao = (ListView) findViewById(R.id.lv_buscar_servicos_solicitacao);
		lvBuscarServicosSolicitacao.setAdapter(servicosAdapter);

		lvItensEscolhidosSolicitacao = (ListView) findViewById(R.id.lv_itens_escolhidos_solicitacao);
		lvItensEscolhidosSolicitacao.setAdapter(itensAdapter);

		llCategoriaPacote = (LinearLayout) findViewById(R.id.ll_categoria_pacote);

		ibActionPopover1 = (ImageButton) findViewById(R.id.ibActionDuvidaPopover1);
		ibActionPopover2 = (ImageButton) findViewById(R.id.ibActionDuvidaPopover2);
		ibActionPopover3 = (ImageButton) findViewById(R.id.ibActionDuvidaPopover3);
		// Legend rows for the colour codes explained by the three help buttons below.
		llActionPopover1 = (LinearLayout) findViewById(R.id.llPpsoItemNaoCadastrado);
		llActionPopover2 = (LinearLayout) findViewById(R.id.llPpsoItemSubstituido);
		llActionPopover3 = (LinearLayout) findViewById(R.id.llPpsoDuvida);

		cbPpso = (CheckBox) findViewById(R.id.cbPpso);
		// The PPSo checkbox starts invisible. For a default branch it gets a listener; otherwise
		// it is removed from the layout together with the PPSo legend row.
		cbPpso.setVisibility(View.INVISIBLE);

		if(respostaLogin.getFilialPadrao().isPadrao()){
			cbPpso.setChecked(buscaPpso);

			cbPpso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Every toggle empties the package results and resets the category data before
					// recording the new state, so results from the previous mode are never shown.
					pacotes.clear();
					pacotesAdapter.notifyDataSetChanged();

					categorias = new ArrayList<Categoria>();
					String[] categProd = new String[categorias.size()];
					mapCategorias = new HashMap<>();
					spCategoriaPacote.setEnabled(false);
					adapterCategorias.notifyDataSetChanged();

					// Both branches store the new state and hide the category row, the category
					// spinner and the help strip in the same way.
					if (!isChecked) {
						buscaPpso = isChecked;
						llCategoriaPacote.setVisibility(View.INVISIBLE);
						spCategoriaPacote.setSelection(0);
						spCategoriaPacote.setVisibility(View.INVISIBLE);
						llPpsoItensAjuda.setVisibility(View.INVISIBLE);
					} else {
						buscaPpso = isChecked;
						llCategoriaPacote.setVisibility(View.INVISIBLE);
						spCategoriaPacote.setSelection(0);
						spCategoriaPacote.setVisibility(View.INVISIBLE);
						llPpsoItensAjuda.setVisibility(View.INVISIBLE);
					}
				}
			});
		}else{
			cbPpso.setVisibility(View.GONE);
			llActionPopover3.setVisibility(View.GONE);
		}

		// Each help button opens a small popup anchored to itself with the legend for one item
		// colour.
		ibActionPopover1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayPopupWindowMensagem(v,"Os itens em vermelho não estão cadastrados no BRAVOS.");
			}
		});

		ibActionPopover2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayPopupWindowMensagem(v,"Os itens em verde, são para\npeças que foram substituídas\npor outras peças.");
			}
		});

		ibActionPopover3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayPopupWindowMensagem(v,"Os itens em azul se referem\na peças registradas\nno PPSo.");
			}
		});

		tvTituloDescricao = (TextView) findViewById(R.id.tv_checkin_titulo_descricao);
		tvTituloTipo = (TextView) findViewById(R.id.tv_checkin_titulo_tipo);
		tvTituloPacote = (TextView) findViewById(R.id.tv_checkin_titulo_pacote);
		tvTituloValorUni = (TextView) findViewById(R.id.tv_checkin_titulo_vlr_unit);
		tvTituloValorAlt = (TextView) findViewById(R.id.tv_checkin_titulo_vlr_unit_alt);
		tvTituloQuantidade = (TextView) findViewById(R.id.tv_checkin_titulo_qtde);
		tvTituloActionAlt = (TextView) findViewById(R.id.tv_checkin_titulo_act_alt);
		tvTituloTotal = (TextView) findViewById(R.id.tv_checkin_titulo_total);

		// && binds tighter than ||, so the PPSo controls are hidden only when there is no chassis
		// and codigoPPSo is 1. For example, an empty chassis with code 1 takes the else branch,
		// and an empty chassis with code 0 takes the first branch.
		if(chassiVeiculo != null && !chassiVeiculo.isEmpty() || codigoPPSo != 1){
			if(pacotes != null && pacotes.isEmpty()){
				respostaLogin.getFilialPadrao().isPPSoHabilitado();
			}
		} else {
			cbPpso.setVisibility(View.GONE);
			// With the PPSo controls gone, the description field's layout weight is raised to 50
			// so it takes up the freed space.
			LinearLayout.LayoutParams etSolParams = (LinearLayout.LayoutParams) etSolicitacao.getLayoutParams();
			etSolParams.weight = 50f;
			etSolicitacao.setLayoutParams(etSolParams);
			llActionPopover1.setVisibility(View.GONE);
			llActionPopover2.setVisibility(View.GONE);
			llActionPopover3.setVisibility(View.GONE);
			tvTituloValorAlt.setVisibility(View.GONE);
			tvTituloActionAlt.setVisibility(View.GONE);
			llCategoriaPacote.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Método que exibe a janela com mensagens informativas contextualizadas à atividade.
	 * @param view
	 * @param msg
	 */
	private void displayPopupWindowMensagem(View view, String msg) {
  		// The popup sizes to its content. A background drawable is set because PopupWindow relies
  		// on one to close on outside touches on older Android versions. It opens at a -40, -100
  		// pixel offset from the anchor.
  		PopupWindow popup = new PopupWindow(this);
		View layout = getLayoutInflater().inflate(R.layout.popup_content, null);
		popup.setContentView(layout);
		// Set content width and height
		popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		// Closes the popup window when touch outside of it - when looses focus
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		TextView textview = (TextView) popup.getContentView().findViewById(R.id.tvMensagem);
		textview.setText(msg);
		// Show anchored to button
		popup.showAsDropDown(view, -40, -100);
	}

	/**
	 * Shows the progress dialog and requests the kits for the typed text, which may be empty. The
	 * request is filtered by the branch's company and dealer codes, the vehicle model from
	 * preferences, the request's service type, the client and the schedule.
	 */
	private void buscarPacotes() {
		DialogHelper.showProgressDialog(getFragmentManager(), MSG_BUSCAR_PACOTES);
		String descricaoPacote = etBuscarPacoteSolicitacao.getText().toString().trim();
		String codigoModeloVeiculo = PreferenceHelper.getCodigoModeloVeiculo(getApplicationContext());
		// The branch codes and codigoAgenda must parse as integers. The request runs on the io
		// scheduler, and its callbacks run on the main thread, where they can touch the adapters.
		compositeDisposable.add(checkinRepository.obterKits(new ObterKitsParametros(
				Integer.parseInt(HYUNDAIMobile.getFilial().getCodigoEmpresa()),
				Integer.parseInt(HYUNDAIMobile.getFilial().getCodigoRevenda()),
				descricaoPacote,
				codigoModeloVeiculo,
				solicitacao.getCodigoTipoServico(),
				codigoCliente,
				Integer.parseInt(codigoAgenda)))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(pac -> {
					// The previous package list is cleared before the new kits are added.
					pacotes.clear();
					// Each kit becomes a Pacote whose items list its parts first and then its
					// services. The kit number, as text, becomes the package code that onAddPacote
					// checks against pacotesSet.
					if(!pac.isEmpty()) {
						List<Pacote> pacotesAux = new ArrayList<>();
						for(ObterKitsResposta p :pac){
							Pacote pacote = new Pacote();
							for (PecasKit pp :  p.getPecas()){
								pacote.getItensSolicitacao().add(new ItemSolicitacao(pp));
							}
							for (ServicosKit pp :  p.getServicos()){
								pacote.getItensSolicitacao().add(new ItemSolicitacao(pp));
							}
							pacote.setCodigoPacote(p.getKit().toString());
							pacote.setDescricao(p.getDescricao());
							pacote.setValor(p.getValorTotal());
							pacotes.add(pacote);
						}
					}
					pacotesAdapter.notifyDataSetChanged();
				}, err -> {
					ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(err));
					DialogHelper.dismissProgressDialog(getFragmentManager());
				},
						() -> {
							DialogHelper.dismissProgressDialog(getFragmentManager());
						}
						));
	}

	/**
	 * Searches parts only when the trimmed description is not empty. The check-in code comes from
	 * preferences and must parse as an integer.
	 */
	private void buscarPecas() {
		String descricaoPeca = etBuscarPecaSolicitacao.getText().toString().trim();

		if (descricaoPeca.length() > 0) {
			DialogHelper.showProgressDialog(getFragmentManager(), "Processando...");
			compositeDisposable.add(checkinRepository.buscarPeca(new BuscarPecasParametros(
					Integer.parseInt(HYUNDAIMobile.getFilial().getCodigoEmpresa()),
					Integer.parseInt(HYUNDAIMobile.getFilial().getCodigoRevenda()),
					Integer.parseInt(PreferenceHelper.getCodigoCheckin(this)),
					descricaoPeca,
					null,
					false
			))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(pe -> {
						// The previous results are replaced. Each returned part is rebuilt as a
						// Peca with its price made a Double and its quantity cast to int, and then
						// wrapped in an ItemSolicitacao.
						pecas.clear();
						for (Peca peca : pe){
							pecas.add(new ItemSolicitacao(new linx.lib.model.checkin.Peca(peca.getCodigoPeca(), peca.getCodigoPecaPublico(), peca.getDescricao(), Double.valueOf(peca.getValorUnitario()), (int) peca.getQuantidade())));
						}
						pecasAdapter.notifyDataSetChanged();
					}, erro -> {
						DialogHelper.dismissProgressDialog(getFragmentManager());
						Toast.makeText(this, "Não foi possivel carregar a lista de peças", Toast.LENGTH_LONG).show();
						ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(erro));
					}, () -> {
						DialogHelper.dismissProgressDialog(getFragmentManager());
					}));
		} else {
			Toast.makeText(this, "Insira a descrição da peça para continuar.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Services use the PostTask path instead of the repository. The call carries the branch, the
	 * typed description and the vehicle model, and the answer arrives in onTaskFinished through
	 * listener.
	 */
	private void buscarServicos() {
		String descricaoServico = etBuscarServicoSolicitacao.getText().toString().trim();

		if (descricaoServico.length() > 0) {
			BuscarItemSolicitacaoServicoChamada chamada = new BuscarItemSolicitacaoServicoChamada();
			chamada.setFilial(HYUNDAIMobile.getFilial());
			chamada.setDescricao(descricaoServico);
			chamada.setCodigoModeloVeiculo(PreferenceHelper.getCodigoModeloVeiculo(getApplicationContext()));

			try {
				buscarServicosTask = new PostTask(manutSolicActivity, listener, chamada.toJson().toString(), Service.Operation.BUSCAR_SERVICOS_CHECKIN, MSG_BUSCAR_SERVICOS);
				buscarServicosTask.execute();
			} catch (JSONException e) {
				Toast.makeText(this, "buscarServicos falhou", Toast.LENGTH_LONG).show();
				ErrorHandler.handle(fragManager, e);
			}
		} else {
			Toast.makeText(this, "Insira a descrição do serviço para continuar.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onTaskFinished(String datetime, Object response, Service.Operation operation, boolean wasSuccessful) {
		// Only a successful task with a body is processed. The datetime argument is the JSON text
		// that gets parsed, and the vehicle models operation falls through to the same parsing as
		// the service search.
		if (wasSuccessful && datetime != null) {
			switch (operation) {
			case BUSCAR_MODELOS_VEICULO_CHECKIN:
			case BUSCAR_SERVICOS_CHECKIN:
				try {
					BuscarServicosResposta servicosResposta = new BuscarServicosResposta(new JSONObject(datetime));

					// When the answer is OK the service results are replaced and the keyboard is
					// kept hidden; otherwise the server answer is shown as a ServiceException.
					if (servicosResposta.getResposta().isOk()) {
						servicos.clear();

						for (Servico servico : servicosResposta.getServicos()) {
							servicos.add(new ItemSolicitacao(servico));
						}
						servicosAdapter.notifyDataSetChanged();

						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					} else {
						ErrorHandler.handle(fragManager, new ServiceException(servicosResposta.getResposta()));
					}
				} catch (JSONException e) {
					ErrorHandler.handle(fragManager, e);
				}
				break;
				default:
					break;
			}
		}
	}

	/**
	 * Rejects a package whose code is already in pacotesSet. Otherwise it records the code and
	 * adds each item whose code is in neither item set, so an item already chosen alone or through
	 * another package is skipped. The package code is kept even if every item was skipped.
	 */
	@Override
	public void onAddPacote(Pacote pacote) {
		if (pacotesSet.contains(pacote.getCodigoPacote())) {
			Toast.makeText(manutSolicActivity, "O pacote '" + pacote.getDescricao() + "' já foi selecionado.", Toast.LENGTH_SHORT).show();
			return;
		}
		pacotesSet.add(pacote.getCodigoPacote());
		for (ItemSolicitacao itemSolicitacao : pacote.getItensSolicitacao()) {

			if (!pecasSet.contains(itemSolicitacao.getCodigoItem()) && !servicosSet.contains(itemSolicitacao.getCodigoItem())) {
				if (itemSolicitacao.tipoItem.equals(TipoItem.PECA)) {
					pecasSet.add(itemSolicitacao.getCodigoItem());
				} else {
					servicosSet.add(itemSolicitacao.getCodigoItem());
				}
				// Items take the package's PPSo flag. The package's own item object is added
				// without a copy, unlike onAddItem, so later quantity edits also reach the object
				// in pacotes.
				itemSolicitacao.setPpso(pacote.getPpso());
				solicitacao.getItensSolicitacao().add(itemSolicitacao);
				// Scrolls the chosen list to the item just added.
				lvItensEscolhidosSolicitacao.setSelection(solicitacao.getItensSolicitacao().size() - 1);
			}
			itensAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAddItem(ItemSolicitacao itemSolicitacao) {
		// Parts and services are checked against their own sets, so a duplicate only shows a toast
		// and nothing is added.
		if (itemSolicitacao.getTipoItem().equals(TipoItem.PECA)) {
			if (pecasSet.contains(itemSolicitacao.getCodigoItem())) {
				Toast.makeText(manutSolicActivity,
						"O item '" + itemSolicitacao.getDescricaoItem() + "' já foi selecionado.",
						Toast.LENGTH_SHORT).show();

				return;
			} else {
				// A part whose quantity parses to zero is treated as out of stock: a purchase
				// question is shown, both answers only close it, and the part is not added. Text
				// that does not parse throws NumberFormatException.
				if (Double.parseDouble(itemSolicitacao.getQuantidadeItem()) == 0){
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
								case DialogInterface.BUTTON_POSITIVE:
									//Yes button clicked

									break;

								case DialogInterface.BUTTON_NEGATIVE:
									//No button clicked
									break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Atenção!");
					builder.setMessage("Peça sem estoque. Deseja solicitar compra ?").setPositiveButton("Sim", dialogClickListener)
							.setNegativeButton("Não", dialogClickListener).show();

					return;
				}else {
					// A part with stock enters with quantity "1". For example, stock "5" becomes
					// "1". This also changes the search-result object before it is copied below.
					itemSolicitacao.setQuantidadeItem("1");
					pecasSet.add(itemSolicitacao.getCodigoItem());
				}
			}
		} else {
			if (servicosSet.contains(itemSolicitacao.getCodigoItem())) {
				Toast.makeText(manutSolicActivity, "O item '"
						+ itemSolicitacao.getDescricaoItem() + "' já foi selecionado.", Toast.LENGTH_SHORT).show();
				return;
			} else {
				servicosSet.add(itemSolicitacao.getCodigoItem());
			}
		}
		itemSolicitacao.setQuantidadeItem(itemSolicitacao.getQuantidadeItem());
		try {
			// The item is copied through its JSON form, so the chosen entry is a separate object
			// from the search-result row. A JSON error is only printed.
			solicitacao.getItensSolicitacao().add(new ItemSolicitacao(itemSolicitacao.toJson()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		itensAdapter.notifyDataSetChanged();
		// Scrolls the chosen list to the new last item.
		lvItensEscolhidosSolicitacao.setSelection(solicitacao.getItensSolicitacao().size() - 1);
	}

	@Override
	public void onRemoveItem(final ItemSolicitacao itemSolicitacao) {
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage("Confirma a exclusão do item " + itemSolicitacao.getDescricaoItem() + "?")
		.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (itemSolicitacao.getTipoItem() == TipoItem.PECA) {
					pecasSet.remove(itemSolicitacao.getCodigoItem());
				} else {
					servicosSet.remove(itemSolicitacao.getCodigoItem());
				}

				solicitacao.getItensSolicitacao().remove(itemSolicitacao);
				String codigoPacoteRemover = itemSolicitacao.getCodigoPacote();

				// Gathers the remaining items that share the removed item's package code. Null and
				// empty codes never match, so items not from a package are never gathered.
				final List<ItemSolicitacao> itensMesmoPacoteRemover = new ArrayList<ItemSolicitacao>();
				//verifica se os itens pertencem ao mesmo pacote removido
				for (ItemSolicitacao itemSolicitacao : solicitacao.getItensSolicitacao()) {
					if(itemSolicitacao.getCodigoPacote() != null) {
						if (itemSolicitacao.getCodigoPacote().equals(codigoPacoteRemover) && !itemSolicitacao.getCodigoPacote().isEmpty()) {
							itensMesmoPacoteRemover.add(itemSolicitacao);
						}
					}
				}

				//se houver itens do mesmo pacote, é exibido o dialog
				if (itensMesmoPacoteRemover.size() > 0) {
					// Offers to remove the rest of the package. On "Sim" the items, the package
					// code and their item codes are removed. On "Não" the package code stays in
					// pacotesSet, so onAddPacote keeps rejecting that package.
					new AlertDialog.Builder(ManutencaoSolicitacaoActivity.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage("Deseja remover todos os itens do mesmo pacote?")
							.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									solicitacao.getItensSolicitacao().removeAll(itensMesmoPacoteRemover);
									if(!itensMesmoPacoteRemover.get(0).getCodigoPacote().isEmpty())
										pacotesSet.remove(itensMesmoPacoteRemover.get(0).getCodigoPacote());
									for (ItemSolicitacao itemSolicitacao : itensMesmoPacoteRemover) {
										if (pecasSet.contains(itemSolicitacao.getCodigoItem()) || servicosSet.contains(itemSolicitacao.getCodigoItem())) {
											if (itemSolicitacao.tipoItem.equals(TipoItem.PECA)) {
												pecasSet.remove(itemSolicitacao.getCodigoItem());
											} else {
												servicosSet.remove(itemSolicitacao.getCodigoItem());
											}
										}
									}
									itensAdapter.notifyDataSetChanged();
								}
							})
							.setNegativeButton("Não", null)
							.show();
				} else {
					// When no item of the package remains, its code is freed so the package can be
					// added again. Removing a code that is absent leaves the set unchanged.
					pacotesSet.remove(codigoPacoteRemover);
				}

				// The list and the removal toast are updated right away, before the user answers
				// the package question.
				itensAdapter.notifyDataSetChanged();

				Toast.makeText(manutSolicActivity, "O item '" + itemSolicitacao.getDescricaoItem() + "' foi removido.", Toast.LENGTH_SHORT).show();
			}
		})
		.setNegativeButton("Não", null)
		.show();
	}

	@Override
	public void onQuantidadeClick(final ItemSolicitacao itemSolicitacao) {
			// The quantity editor is an AlertDialog with a custom layout. It is shown before its
			// views are looked up because its content view is installed when it is first shown.
			AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
			dialogo.setTitle("");
			dialogo.setView(getLayoutInflater().inflate(R.layout.checkin_quantidade_item_popup, null));
			final AlertDialog helpDialog = dialogo.create();
			helpDialog.show();
		// The window is set to 30 percent of the screen width and 25 percent of its height. For
		// example, 1280 x 800 gives 384 x 200 px. The background is transparent so only the
		// layout's own background shows.
		Window windowDialog = helpDialog.getWindow();
		/* Para definir as dimensões da janela */
		windowDialog.setLayout((int) (this.getResources().getDisplayMetrics().widthPixels * 0.30),
				(int) (this.getResources().getDisplayMetrics().heightPixels * 0.25));
		windowDialog.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		tvQuantidadeItemTitulo = (TextView) helpDialog.findViewById(R.id.tv_checkin_quantidade_titulo);
		tvQuantidadeItemTitulo.setText(itemSolicitacao.getDescricaoItem());

		etQuantidadeItem = (EditText) helpDialog.findViewById(R.id.et_checkin_quantidade_item);


		// For an item using an alternative part the editor starts from the alternative's quantity,
		// but confirming always writes the typed value to the item itself.
		if(itemSolicitacao.getUsoAlternativa()){
			etQuantidadeItem.setText(String.valueOf(itemSolicitacao.getPecaAlternativa().getQuantidadeItem()));
		} else {
			etQuantidadeItem.setText(String.valueOf(itemSolicitacao.getQuantidadeItem()));
		}
		etQuantidadeItem.setSelection(etQuantidadeItem.getText().length());
		// The field's text is restricted by DecimalDigitsInputFilter configured with 2.
		etQuantidadeItem.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2) });

		btConfirmar = (Button) helpDialog.findViewById(R.id.bt_checkin_quantidade_item_confirmar);
		btCancelar = (Button) helpDialog.findViewById(R.id.bt_checkin_quantidade_item_cancelar);

		// confirmar
		btConfirmar.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					// The original quantity is saved only once, before the first change. For
					// example, "1" changed to "3" and then to "2" keeps "1" as the original.
					if (itemSolicitacao.getQuantidadeItemOriginal() == null)
						itemSolicitacao.setQuantidadeItemOriginal(itemSolicitacao.getQuantidadeItem());
					// A value of zero or below only shows a toast, and the dialog still closes.
					// Text that cannot be parsed, such as "" or ".", throws NumberFormatException,
					// so the dialog stays open with a toast.
					if (Double.parseDouble(etQuantidadeItem.getText().toString()) > 0.0) {
						itemSolicitacao.setQuantidadeItem(etQuantidadeItem.getText().toString());
						itensAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(v.getContext(), "Quantidade deve ser maior que zero.", Toast.LENGTH_SHORT).show();
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow( btConfirmar.getWindowToken(), 0);
					helpDialog.dismiss();
				} catch (NumberFormatException e) {
					Toast.makeText(manutSolicActivity, "Quantidade inválida!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// cancelar
		this.btCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow( btCancelar.getWindowToken(), 0);
			helpDialog.dismiss();
		}
		});
	}

	/**
	 * Inflating with a non-null root attaches the quantity layout to llQuantidadeItem and returns
	 * that root, which becomes the popup's content. The popup is centred on screen and must exist
	 * before buildPopupQuantidadeItemView runs.
	 */
	private void buildPopupQuantidadeItem(){
		LinearLayout llQuantidadeItem = (LinearLayout) findViewById(R.id.ll_checkin_quantidade_item);

		LayoutInflater layoutInflaterPopupModelo = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		layoutPopupQuantidadeItem = layoutInflaterPopupModelo.inflate(R.layout.checkin_quantidade_item_popup,
				llQuantidadeItem);

		popupQuantidadeItem = new PopupWindow(this);
		popupQuantidadeItem.setContentView(layoutPopupQuantidadeItem);
		popupQuantidadeItem.setFocusable(true);
		popupQuantidadeItem.setBackgroundDrawable(new BitmapDrawable());
		popupQuantidadeItem.showAtLocation(layoutPopupQuantidadeItem, Gravity.CENTER, 0, 0);
	}

	/**
	 * Fills the popup built by buildPopupQuantidadeItem with the item's description and quantity.
	 * It wires the same confirm and cancel rules as onQuantidadeClick, but closes
	 * popupQuantidadeItem instead of a dialog.
	 */
	private void buildPopupQuantidadeItemView(final ItemSolicitacao itemSolicitacao) {
		tvQuantidadeItemTitulo = (TextView) layoutPopupQuantidadeItem.findViewById(R.id.tv_checkin_quantidade_titulo);
		tvQuantidadeItemTitulo.setText(itemSolicitacao.getDescricaoItem());

		etQuantidadeItem = (EditText) layoutPopupQuantidadeItem.findViewById(R.id.et_checkin_quantidade_item);

		if(itemSolicitacao.getUsoAlternativa()){
			etQuantidadeItem.setText(String.valueOf(itemSolicitacao.getPecaAlternativa().getQuantidadeItem()));
		} else {
			etQuantidadeItem.setText(String.valueOf(itemSolicitacao.getQuantidadeItem()));
		}

		etQuantidadeItem.setSelection(etQuantidadeItem.getText().length());
		etQuantidadeItem.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2) });

		this.btConfirmar = (Button) layoutPopupQuantidadeItem.findViewById(R.id.bt_checkin_quantidade_item_confirmar);
		this.btCancelar = (Button) layoutPopupQuantidadeItem.findViewById(R.id.bt_checkin_quantidade_item_cancelar);

		// Confirmar
		this.btConfirmar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					// guarda a quantidade original antes da primeira alteração
					if (itemSolicitacao.getQuantidadeItemOriginal() == null)
						itemSolicitacao.setQuantidadeItemOriginal(itemSolicitacao.getQuantidadeItem());
					// The same checks as in the dialog apply: a non-positive value shows a toast
					// and the popup still closes, and unparsable text keeps it open.
					if (Double.parseDouble(etQuantidadeItem.getText().toString()) > 0.0) {
						itemSolicitacao.setQuantidadeItem(etQuantidadeItem.getText().toString());
						itensAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(v.getContext(), "Quantidade deve ser maior que zero.", Toast.LENGTH_SHORT).show();
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow( btConfirmar.getWindowToken(), 0);
					popupQuantidadeItem.dismiss();
				} catch (NumberFormatException e) {
					Toast.makeText(manutSolicActivity, "Quantidade inválida!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Cancelar
		this.btCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow( btCancelar.getWindowToken(), 0);
				popupQuantidadeItem.dismiss();
			}
		});
	}
}
