/*
 * Lists service-order discount requests for the current branch, lets the user filter them, and
 * shows the items of the chosen order. On creation it requests the branch's discounts with every
 * filter empty. Each server reply comes back through onTaskFinished, which tells the two
 * operations apart. A discount reply fills the orders list and, when it is non-empty, selects the
 * first order and requests its items. Tapping an order requests that order's items, and the search
 * button sends the typed filters. Every request is built in the shared buscarDescontoOsChamada
 * field, which is overwritten before each call.
 */
package br.hyundai.linx.aprovacaoDescontosOs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.util.IOUtilities;

import java.util.ArrayList;

import linx.lib.model.aprovacaoDescontosOs.BuscarDescontoOsChamada;
import linx.lib.model.aprovacaoDescontosOs.BuscarDescontoOsResposta;
import linx.lib.model.aprovacaoDescontosOs.BuscarItensDescontoOsResposta;
import linx.lib.model.aprovacaoDescontosOs.DescontoOrdemServico;
import linx.lib.model.aprovacaoDescontosOs.ItemDesconto;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PlacaTextWatcher;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscarAprovacaoDescontoActivity extends Activity implements OnPostTaskListener{
	/**
	 * Holds this activity so the anonymous listeners below can pass it to PostTask and
	 * AnimationUtils, where a bare this would mean the listener object.
	 */
	private Activity buscarAprovacaoDescontoActivity;
	private HyundaiMobileApp ldmApp;
	private FragmentManager fragManager;
	private PostTask buscarDescontoTask;
	private PostTask buscarItensDescontoTask;
	/**
	 * Set to this in onCreate, so every PostTask reports back to onTaskFinished.
	 */
	private OnPostTaskListener listener;
	private ArrayList<ItemDesconto> itensDesconto;
	/**
	 * The order currently selected in the orders list. It is set both by a tap and by
	 * carregarPrimeiroItem.
	 */
	private DescontoOrdemServico desconto;

	private EditText etBuscaClienteNome;
	private EditText etBuscaCodigoOs;
	private EditText etBuscaPlaca;
	private EditText etBuscaSolicitante;
	private ListView lvResultadosDescontos;
	private ListView lvResultadosItensDescontos;
	
	private ImageView ivChecklistDivisorSeta;
	private LinearLayout llChecklistDivisor;
	private LinearLayout llBuscaDescontos;	
	private FrameLayout flChecklistLinhaHorizontal;
	
	/**
	 * These strings become the EditText tags. HabilitarBusca compares them with ==, so it works
	 * only because the tag is the very same constant object set in setupListeners.
	 */
	private static final String TAG_CODIGO_OS = "codigoOs";
	private static final String TAG_NOME = "nome";
	private static final String TAG_PLACA = "placa";
	private static final String TAG_SOLICITANTE = "solicitante";
	
	private Button bBuscarOs;
	private MenuItem menuItem;
	
	private static final String BUSCANDO_DESCONTOS_MSG = "Buscando descontos...";
	private static final String BUSCANDO_ITENS_DESCONTO_MSG = "Buscando itens do desconto...";
	
	private BuscarAprovacaoDescontoAdapter buscarAprovacaoDescontoAdapter;
	private BuscarAprovacaoItemDescontoAdapter buscarAprovacaoItemDescontoAdapter;
	
	/**
	 * Shared by every request path; the last one built is the one adicionaOsNaLista sends again.
	 */
	private BuscarDescontoOsChamada buscarDescontoOsChamada;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buscarAprovacaoDescontoActivity = this;
		ldmApp = (HyundaiMobileApp) this.getApplication();
		fragManager = this.getFragmentManager();
		itensDesconto = new ArrayList<>();
		listener = this;
		// setupView already starts the first discount request. The reply comes back
		// asynchronously, so the listeners below are attached before any result can reach the
		// lists.
		setupView();
		setupListeners();
	}
	
	private void setupView() {
		setContentView(R.layout.busca_aprovacao_desconto_activity);
		etBuscaClienteNome = (EditText) findViewById(R.id.etBuscaClienteNome);
		etBuscaCodigoOs = (EditText) findViewById(R.id.etBuscaCodigoOs);
		etBuscaPlaca = (EditText) findViewById(R.id.etBuscaPlaca);
		etBuscaSolicitante = (EditText) findViewById(R.id.etBuscaSolicitante);
		lvResultadosDescontos = (ListView) findViewById(R.id.lvResultadosDescontos);
		lvResultadosItensDescontos = (ListView) findViewById(R.id.lvItensDescontos);
		bBuscarOs = (Button) findViewById(R.id.bBuscarOs);
		
		llChecklistDivisor = (LinearLayout) findViewById(R.id.llChecklistDivisor);
		llBuscaDescontos = (LinearLayout) findViewById(R.id.llBuscaDescontos);
		ivChecklistDivisorSeta = (ImageView) findViewById(R.id.ivChecklistDivisorSeta);
		flChecklistLinhaHorizontal = (FrameLayout) findViewById(R.id.fl_checklist_divisor);
		
		// The filter panel starts collapsed with a down arrow, and search stays disabled until a
		// field passes its check in habilitarBotaoDeBusca.
		llBuscaDescontos.setVisibility(View.GONE);
		ivChecklistDivisorSeta.setImageResource(R.drawable.seta_baixo);
		bBuscarOs.setEnabled(false);
		
		ActionBar actionBar = getActionBar(); 
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME); 
        actionBar.setDisplayHomeAsUpEnabled(true); 
        actionBar.setTitle("Aprovação de Descontos");
        if(PreferenceHelper.isViewDemo(getApplicationContext())) {
        	actionBar.setSubtitle("DEMO");
        }
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // Loads the branch's full list right away, so the screen has results before the user types
        // any filter.
        carregarDescontos();
	}

	private void setupListeners() {
		etBuscaClienteNome.setTag(TAG_NOME);
		etBuscaCodigoOs.setTag(TAG_CODIGO_OS);
		etBuscaPlaca.setTag(TAG_PLACA);
		etBuscaSolicitante.setTag(TAG_SOLICITANTE);
		
		etBuscaClienteNome.addTextChangedListener(new HabilitarBusca(etBuscaClienteNome));
		etBuscaCodigoOs.addTextChangedListener(new HabilitarBusca(etBuscaCodigoOs));
		etBuscaPlaca.addTextChangedListener(new HabilitarBusca(etBuscaPlaca));
		etBuscaSolicitante.addTextChangedListener(new HabilitarBusca(etBuscaSolicitante));
		// The plate field has two watchers. The validation watcher was added first, so its
		// afterTextChanged runs before PlacaTextWatcher's for the same change.
		etBuscaPlaca.addTextChangedListener(new PlacaTextWatcher(etBuscaPlaca));
		
		bBuscarOs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					buscarDescontoOsChamada = new BuscarDescontoOsChamada();
					// Fields are sent exactly as typed, and empty ones go as empty strings. Only
					// the plate is altered: its hyphens are removed, so a plate typed with a
					// hyphen is sent without it.
					buscarDescontoOsChamada.setCodigoOs(etBuscaCodigoOs.getText().toString());
					buscarDescontoOsChamada.setFilial(HYUNDAIMobile.getFilial());
					buscarDescontoOsChamada.setNomeCliente(etBuscaClienteNome.getText().toString());
					buscarDescontoOsChamada.setPlaca(etBuscaPlaca.getText().toString().replace("-", ""));
					buscarDescontoOsChamada.setSolicitante(etBuscaSolicitante.getText().toString());
					buscarDescontoTask = new PostTask(buscarAprovacaoDescontoActivity, listener, buscarDescontoOsChamada.toJson().toString(), Service.Operation.BUSCAR_DESCONTOS_OS, BUSCANDO_DESCONTOS_MSG);
					buscarDescontoTask.execute();
				} catch (Exception e) {
					IOUtilities.logException(BuscarAprovacaoDescontoActivity.this, e);
					ErrorHandler.handle(fragManager, e);
				}
			}
		});
		
		lvResultadosDescontos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The selection is recorded in the adapter before the request is sent. The
					// items reply then calls notifyDataSetChanged on this adapter too, so the list
					// redraws with this position.
					desconto = (DescontoOrdemServico) buscarAprovacaoDescontoAdapter.getItem(position);
					buscarAprovacaoDescontoAdapter.setSelectedItemPosition(position);
					
					// Builds the items query from the tapped order's own fields instead of the
					// filter boxes. Because it overwrites buscarDescontoOsChamada, the typed
					// filters are no longer held there afterwards.
					buscarDescontoOsChamada = new BuscarDescontoOsChamada();
					buscarDescontoOsChamada.setCodigoOs(desconto.getCodigoOs());
					buscarDescontoOsChamada.setFilial(HYUNDAIMobile.getFilial());
					buscarDescontoOsChamada.setNomeCliente(desconto.getNomeCliente());
					buscarDescontoOsChamada.setPlaca(desconto.getPlaca());
					buscarDescontoOsChamada.setSolicitante(desconto.getSolicitante());
					
					buscarItensDescontoTask = new PostTask(buscarAprovacaoDescontoActivity, listener, buscarDescontoOsChamada.toJson().toString(), Service.Operation.BUSCAR_ITENS_DESCONTOS_OS, BUSCANDO_ITENS_DESCONTO_MSG);
					buscarItensDescontoTask.execute();
				} catch (Exception e) {
					IOUtilities.logException(BuscarAprovacaoDescontoActivity.this, e);
					ErrorHandler.handle(fragManager, e);
				}
			}
		});
		
		llChecklistDivisor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the filter panel from its current visibility, so each tap flips it
				// between shown and hidden.
				if(llBuscaDescontos.getVisibility() == View.GONE) {
					recolherFiltros(false);
				} else {
					recolherFiltros(true);
				}
			}
		});
	}

	/**
	 * Acts only when the requested state differs from the current one; any other call does
	 * nothing. Collapsing is instant, while expanding plays the slide-down animation on the panel,
	 * the divider line and the arrow.
	 */
	public void recolherFiltros(boolean recolher) {
		if(recolher && llBuscaDescontos.getVisibility() == View.VISIBLE) {
			llBuscaDescontos.setVisibility(View.GONE);
			ivChecklistDivisorSeta.setImageResource(R.drawable.seta_baixo);
		} else if(!recolher && llBuscaDescontos.getVisibility() == View.GONE) {
			Animation a = AnimationUtils.loadAnimation(buscarAprovacaoDescontoActivity, R.drawable.set_slide_down_from_top_animation);
			llBuscaDescontos.startAnimation(a);
			flChecklistLinhaHorizontal.startAnimation(a);
			ivChecklistDivisorSeta.startAnimation(a);
			llBuscaDescontos.setVisibility(View.VISIBLE);
			ivChecklistDivisorSeta.setImageResource(R.drawable.seta_cima);
		}
	}
	
	/**
	 * Sends a discount query whose only non-empty field is the branch, as used for the first load.
	 */
	public void carregarDescontos() {
		try {
			buscarDescontoOsChamada = new BuscarDescontoOsChamada();
			buscarDescontoOsChamada.setCodigoOs("");
			buscarDescontoOsChamada.setFilial(HYUNDAIMobile.getFilial());
			buscarDescontoOsChamada.setNomeCliente("");
			buscarDescontoOsChamada.setPlaca("");
			buscarDescontoOsChamada.setSolicitante("");
			buscarDescontoTask = new PostTask(buscarAprovacaoDescontoActivity, listener, buscarDescontoOsChamada.toJson().toString(), Service.Operation.BUSCAR_DESCONTOS_OS, BUSCANDO_DESCONTOS_MSG);
			buscarDescontoTask.execute();
		} catch (Exception e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	}
	
	/**
	 * Requires at least three characters after trimming: "ab" fails and "abc" passes.
	 */
	private boolean validarNome(String strNome) {
		return strNome.trim().length() > 2;
	}
	
	private boolean validarCodigoOs(String strCodigoOs) {
		return strCodigoOs.trim().length() >= 1;
	}
	
	/**
	 * Checks the raw text length, which counts any hyphen in the field, because hyphens are
	 * removed only when the search request is built.
	 */
	private boolean validarPlaca(String strPlaca) {
		return strPlaca.length() == 8;
	}
	
	private boolean validarSolicitante(String strSolicitante) {
		return !strSolicitante.trim().isEmpty();
	}
	
	/**
	 * Search is enabled when any one of the four fields passes its check, not all of them.
	 * Example: an empty name, plate and requester with the order code "7" still enable the button.
	 */
	private void habilitarBotaoDeBusca() {
		if(validarNome(etBuscaClienteNome.getText().toString()) || validarCodigoOs(etBuscaCodigoOs.getText().toString())
				|| validarPlaca(etBuscaPlaca.getText().toString()) || validarSolicitante(etBuscaSolicitante.getText().toString())) {
			bBuscarOs.setEnabled(true);
		} else {
			bBuscarOs.setEnabled(false);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_aprovacao_desconto_activity, menu);
		// Kept so the notification calls in onPrepareOptionsMenu and onOptionsItemSelected can
		// update this item. It is set here because the menu is created before it is prepared.
		menuItem = menu.findItem(R.id.notificacoes_actbar);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			// Runs each time the menu is prepared, so the notification item reflects what the
			// database holds at that moment.
			NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItem);
		} catch (JSONException e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ajuda_actbar:
			ActionBarManager.help(fragManager, "Ajuda da Valorização de O.S.");
			break;
		case R.id.sair_actbar:
			ActionBarManager.exit(ldmApp.getLoginClass(), buscarAprovacaoDescontoActivity);
			break;
		case R.id.configuracoes_actbar:
			ActionBarManager.config(ldmApp.getConfigClass(), buscarAprovacaoDescontoActivity, false);
        	// Records this class's name in ConfiguracaoActivity right after the configuration
        	// screen is opened.
        	ConfiguracaoActivity.setChamador(getClass().getName());
			break;
		case R.id.notificacoes_actbar:
			try 
			{
				NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
			}
			catch (JSONException e) 
			{
				IOUtilities.logException(this, e);
				ErrorHandler.handle(fragManager, e);
			}
			break;
		case android.R.id.home:
			// The action-bar home arrow behaves like the system back button.
			this.onBackPressed();
			break;
		default:
	        return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Both request types arrive here, told apart by operation. When success is false neither
	 * branch runs, so a failed task changes nothing on this screen. A null result with success
	 * true is reported as a missing server reply.
	 */
	public void onTaskFinished(String result, Object data, Service.Operation operation, boolean success) {
		
		if(operation == Service.Operation.BUSCAR_DESCONTOS_OS && success) {
			if(result != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					BuscarDescontoOsResposta buscarDescontosResposta = new BuscarDescontoOsResposta(jsonObject);
					int erro = buscarDescontosResposta.getResposta().getErro();
					// An erro of 0 means the server accepted the query. Any other value is turned
					// into a ServiceException that carries the server's reply.
					if(erro == 0) {
						buscarAprovacaoDescontoAdapter = new BuscarAprovacaoDescontoAdapter(buscarAprovacaoDescontoActivity, buscarDescontosResposta.getDescontos());
						lvResultadosDescontos.setAdapter(buscarAprovacaoDescontoAdapter);
						// Only a non-empty result selects the first order and chains the items
						// request. An empty result clears the items list.
						if(buscarDescontosResposta.getDescontos().size() >= 1) {
							carregarPrimeiroItem();
						} else {
							lvResultadosItensDescontos.setAdapter(null);
						}
						buscarAprovacaoDescontoAdapter.notifyDataSetChanged();
					} else {
						ErrorHandler.handle(fragManager, new ServiceException(buscarDescontosResposta.getResposta()));
					}
				} catch (Exception e) {
					IOUtilities.logException(this, e);
					ErrorHandler.handle(fragManager, e);
				}
			} else {
				ErrorHandler.handle(fragManager, new Exception("Sem reposta do servidor."));
			}
		}
		if(operation == Service.Operation.BUSCAR_ITENS_DESCONTOS_OS && success) {
			if(result != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					BuscarItensDescontoOsResposta buscarItemDescontoResposta = new BuscarItensDescontoOsResposta(jsonObject);
					int erro = buscarItemDescontoResposta.getResposta().getErro();
					if(erro == 0) {
						buscarAprovacaoItemDescontoAdapter = new BuscarAprovacaoItemDescontoAdapter(buscarAprovacaoDescontoActivity, buscarItemDescontoResposta.getItensDesconto());
						lvResultadosItensDescontos.setAdapter(buscarAprovacaoItemDescontoAdapter);
						// The orders adapter is refreshed as well, so the row chosen by
						// setSelectedItemPosition shows alongside the new items.
						buscarAprovacaoDescontoAdapter.notifyDataSetChanged();
						buscarAprovacaoItemDescontoAdapter.notifyDataSetChanged();
					} else {
						ErrorHandler.handle(fragManager, new ServiceException(buscarItemDescontoResposta.getResposta()));
					}
				} catch (Exception e) {
					IOUtilities.logException(this, e);
					ErrorHandler.handle(fragManager, e);
				}
			} else {
				ErrorHandler.handle(fragManager, new Exception("Sem reposta do servidor."));
			}
		}
	}
	
	/**
	 * Assumes the orders adapter holds at least one entry; onTaskFinished calls this only when the
	 * reply's list is non-empty. It mirrors the tap handler with position 0.
	 */
	public void carregarPrimeiroItem() {
		try {
			buscarAprovacaoDescontoAdapter.setSelectedItemPosition(0);
			desconto = (DescontoOrdemServico) buscarAprovacaoDescontoAdapter.getItem(0);
			buscarDescontoOsChamada = new BuscarDescontoOsChamada();
			buscarDescontoOsChamada.setCodigoOs(desconto.getCodigoOs());
			buscarDescontoOsChamada.setFilial(HYUNDAIMobile.getFilial());
			buscarDescontoOsChamada.setNomeCliente(desconto.getNomeCliente());
			buscarDescontoOsChamada.setPlaca(desconto.getPlaca());
			buscarDescontoOsChamada.setSolicitante(desconto.getSolicitante());
			buscarItensDescontoTask = new PostTask(buscarAprovacaoDescontoActivity, listener, buscarDescontoOsChamada.toJson().toString(), Service.Operation.BUSCAR_ITENS_DESCONTOS_OS, BUSCANDO_ITENS_DESCONTO_MSG);
			buscarItensDescontoTask.execute();
		} catch (Exception e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	}
	
	/**
	 * Sends buscarDescontoOsChamada again as a discount search, with whatever fields it last held.
	 * After an order was selected, those are that order's fields, not the typed filters.
	 */
	protected void adicionaOsNaLista() 
	{
		try 
		{
			buscarDescontoTask = new PostTask(this, listener, buscarDescontoOsChamada.toJson().toString(), Service.Operation.BUSCAR_DESCONTOS_OS, BUSCANDO_DESCONTOS_MSG);
		} catch (Exception e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
		// Building and running the task have separate handlers. An error while building is
		// reported, and execute is still attempted on whatever task buscarDescontoTask then holds.
		try 
		{
			buscarDescontoTask.execute();
		} catch (Exception e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	}
	
	/**
	 * One instance is attached to each filter field. It colours that field by its own check and
	 * then re-evaluates the search button across all four fields.
	 */
	private class HabilitarBusca implements TextWatcher {
		private EditText et;
		
		public HabilitarBusca(EditText et) {
			this.et = et;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Exactly one tag clause can match, because each field carries one constant. Example:
			// the requester field holding "  " fails its trimmed check and turns red.
			if(et.getTag() == TAG_NOME && validarNome(et.getText().toString()) 
					|| et.getTag() == TAG_CODIGO_OS && validarCodigoOs(et.getText().toString()) 
					|| et.getTag() == TAG_PLACA && validarPlaca(et.getText().toString()) 
					|| et.getTag() == TAG_SOLICITANTE && validarSolicitante(et.getText().toString())) {
				et.setTextColor(Color.BLACK);
			} else {
				et.setTextColor(Color.RED);
			}
			// Runs after every edit, so a field becoming invalid can disable the button again.
			habilitarBotaoDeBusca();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
