/*
 * Service-order search screen. When the screen opens, and on each tap of the search button,
 * buscarOs reads the four filter fields and builds a BuscarOsChamada for the current filial,
 * asking for results 1 to QUANTIDADE_RESULTADOS, and posts it. onTaskFinished replaces the
 * contents of ordensServico, the list BuscarOsAdapter was built with, and shows the empty-result
 * label when nothing matched. The action bar adds notifications, settings, help and logout.
 * menuItem, found in onCreateOptionsMenu, is what onPrepareOptionsMenu refreshes and the
 * notifications click marks as read.
 */
package br.hyundai.linx.valorizacaoOs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.util.IOUtilities;

import java.util.ArrayList;

import linx.lib.model.IntervaloResultado;
import linx.lib.model.valorizacaoOs.BuscarOsChamada;
import linx.lib.model.valorizacaoOs.BuscarOsResposta;
import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.util.ErrorHandler;
import linx.lib.util.KeyboardUtils;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search of service orders (dashboard "Visualização de O.S."). Lists the orders found by BUSCAR_OS,
 * open and closed, through BuscarOsAdapter; tapping a row opens ValorizacaoActivity with that order.
 * The search asks the first QUANTIDADE_RESULTADOS orders that match the filters.
 */
public class BuscarValorizacaoActivity extends Activity implements OnPostTaskListener {

	private static final String BUSCANDO_OS_MSG = "Buscando O.S....";
	/**
	 * Sent as a string with start "1", so only the first 20 matches are ever listed; this screen
	 * has no paging.
	 */
	private static final int QUANTIDADE_RESULTADOS = 20;

	/**
	 * Both this and listener are aliases of this activity, used inside the anonymous listener and
	 * for PostTask.
	 */
	private Activity buscarValorizacaoActivity;
	private HyundaiMobileApp ldmApp;
	private FragmentManager fragManager;
	private OnPostTaskListener listener;
	/**
	 * Null until onCreateOptionsMenu runs, which Android does before onPrepareOptionsMenu.
	 */
	private MenuItem menuItem;

	private EditText etBuscaCodigoOs;
	private EditText etBuscaClienteNome;
	private EditText etBuscaPlaca;
	private EditText etBuscaChassi;
	private Button bBuscarOs;
	private ListView lvResultadosOs;
	private TextView tvSemResultadosOs;

	/**
	 * The adapter is constructed with this list, and it is refilled in place rather than replaced.
	 */
	private ArrayList<OrdemServico> ordensServico;
	private BuscarOsAdapter buscarOsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (HYUNDAIMobile.isLandscapeOnly(this.getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		buscarValorizacaoActivity = this;
		ldmApp = (HyundaiMobileApp) this.getApplication();
		fragManager = this.getFragmentManager();
		listener = this;
		// Must exist before setupView, which hands it to the adapter.
		ordensServico = new ArrayList<OrdemServico>();

		setupView();
		setupActionBar();
		setupListeners();

		// The screen opens with the orders of the branch, before any filter is typed.
		buscarOs();
	}

	private void setupView() {
		setContentView(R.layout.valorizacao_os_busca_activity);

		etBuscaCodigoOs = (EditText) findViewById(R.id.etBuscaCodigoOs);
		etBuscaClienteNome = (EditText) findViewById(R.id.etBuscaClienteNome);
		etBuscaPlaca = (EditText) findViewById(R.id.etBuscaPlaca);
		etBuscaChassi = (EditText) findViewById(R.id.etBuscaChassi);
		bBuscarOs = (Button) findViewById(R.id.bBuscarOs);
		lvResultadosOs = (ListView) findViewById(R.id.lvResultadosOs);
		tvSemResultadosOs = (TextView) findViewById(R.id.tvSemResultadosOs);

		buscarOsAdapter = new BuscarOsAdapter(buscarValorizacaoActivity, ordensServico);
		lvResultadosOs.setAdapter(buscarOsAdapter);

		// Keeps the keyboard closed when the screen opens, even though it starts with edit fields.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Visualização de O.S.");
		if (PreferenceHelper.isViewDemo(getApplicationContext())) {
			actionBar.setSubtitle("DEMO");
		}
	}

	private void setupListeners() {
		bBuscarOs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(buscarValorizacaoActivity);
				buscarOs();
			}
		});
	}

	/**
	 * Takes the filters typed now; no status is sent, so open and closed orders are listed.
	 */
	private void buscarOs() {
		try {
			BuscarOsChamada buscarOsChamada = new BuscarOsChamada();
			// On the opening call all fields are empty, so the filters go as empty strings.
			buscarOsChamada.setCodigoOs(etBuscaCodigoOs.getText().toString().trim());
			buscarOsChamada.setNomeCliente(etBuscaClienteNome.getText().toString().trim());
			// Hyphens are typed in the plate but not sent.
			buscarOsChamada.setPlaca(etBuscaPlaca.getText().toString().replace("-", "").trim());
			buscarOsChamada.setChassi(etBuscaChassi.getText().toString().trim());
			buscarOsChamada.setFilial(HYUNDAIMobile.getFilial());

			IntervaloResultado intervaloResultado = new IntervaloResultado();
			// The start is 1-based: start "1" with quantity "20" asks for rows 1 to 20.
			intervaloResultado.setInicio("1");
			intervaloResultado.setQuantidade(String.valueOf(QUANTIDADE_RESULTADOS));
			buscarOsChamada.setIntervaloResultado(intervaloResultado);

			new PostTask(buscarValorizacaoActivity, listener, buscarOsChamada.toJson().toString(),
					Service.Operation.BUSCAR_OS, BUSCANDO_OS_MSG).execute();
		} catch (Exception e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	}

	@Override
	public void onTaskFinished(String result, Object data, Service.Operation operation, boolean success) {
		// Failed tasks and any other operation are ignored here.
		if (operation == Service.Operation.BUSCAR_OS && success) {
			if (result != null) {
				try {
					BuscarOsResposta buscarOsResposta = new BuscarOsResposta(new JSONObject(result));

					if (buscarOsResposta.getResposta().isOk()) {
						// Only a successful reply replaces the rows; on a service error the
						// previous results stay on screen.
						ordensServico.clear();
						ordensServico.addAll(buscarOsResposta.getOrdensServico());
						buscarOsAdapter.notifyDataSetChanged();
						// Example: zero orders make the "no results" text visible; any orders hide
						// it.
						tvSemResultadosOs.setVisibility(ordensServico.isEmpty() ? View.VISIBLE : View.GONE);
					} else {
						ErrorHandler.handle(fragManager, new ServiceException(buscarOsResposta.getResposta()));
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_valorizacao_os_activity, menu);
		menuItem = menu.findItem(R.id.notificacoes_actbar);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			// Runs every time the menu is prepared, reloading notifications from the database into
			// the notifications item.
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
				ActionBarManager.config(ldmApp.getConfigClass(), buscarValorizacaoActivity, false);
				// Records this class's name as the caller, after the settings screen has been
				// started.
				ConfiguracaoActivity.setChamador(getClass().getName());
				break;
			case R.id.ajuda_actbar:
				ActionBarManager.help(fragManager, "Busque a O.S. pelo número, cliente, placa ou chassi e toque nela para visualizá-la.");
				break;
			case R.id.sair_actbar:
				ActionBarManager.exit(ldmApp.getLoginClass(), buscarValorizacaoActivity);
				break;
			// Unknown items go to the framework, and its result is returned instead of true.
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
