/*
 * Login screen that sends the typed credentials to the server, checks the reply and, once it is
 * accepted, fetches an access token and opens the dashboard. A click on the enter button starts a
 * database-version request and then a login PostTask. Both results come back through
 * onTaskFinished; the login result goes to processEfetuarLogin, then succeedLogin, then
 * obterTokenLogin, then inicializarApp. respostaLogin, filled when a reply is parsed, is shared by
 * those later steps. initServices must build the repositories before the token calls, and
 * onDestroy releases the Rx subscriptions and the refresh scheduler.
 */
package br.hyundai.linx.login;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.aprovacaoDescontosOs.NotificationService;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.hyundai.linx.dashboard.DashboardActivity;
import br.linx.dmscore.AppPreferences;
import br.linx.dmscore.api.Api;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.api.ApiLinxDMSDemo;
import br.linx.dmscore.model.token.TokenResponse;
import br.linx.dmscore.repository.monitorsql.MonitorsqlRepository;
import br.linx.dmscore.repository.token.TokenRepository;
import br.linx.dmscore.repositoryImp.monitorsql.MonitorsqlRepositoryImpl;
import br.linx.dmscore.repositoryImp.token.TokenRepositoryImpl;
import br.linx.dmscore.service.monitorsql.MonitorsqlService;
import br.linx.dmscore.service.token.TokenService;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.IOUtilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import linx.lib.model.EntradaLogin;
import linx.lib.model.Filial;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.VersaoBanco;
import linx.lib.model.configuracao.Set;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.AdequacoesWSJava;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service.Operation;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnPostTaskListener
{

	/**
	 * Progress text that PostTask shows while the login request runs.
	 */
	private static final String EFETUAR_LOGIN_MSG = "Efetuando login...";

	/**
	 * Filled only when a BUSCA_VERSAO_BD task succeeds with parseable JSON; a null or unparseable
	 * reply keeps whatever value it held before.
	 */
	public static VersaoBanco versaoBanco;
	
	/**
	 * Collects the token, token-refresh and monitor-SQL subscriptions so that onDestroy can
	 * dispose of them in one call.
	 */
	CompositeDisposable compositeDisposable;

	private Activity loginActivity;
	private FragmentManager fragManager;
	/**
	 * Always this activity; it is passed to each PostTask so results arrive in onTaskFinished.
	 */
	private OnPostTaskListener listener;
	/**
	 * Non-null only while a login request is in flight: processEfetuarLogin clears it, and
	 * onRetainNonConfigurationInstance hands it to the next instance.
	 */
	private PostTask efetuarLoginTask;
	private HyundaiMobileApp ldmApp;
	private TokenRepository tokenRepository;
	private MonitorsqlRepository monitorsqlRepository;
	private PostTask versaoBancoTask;
	/**
	 * One-thread pool that runs only the periodic token refresh; onDestroy stops it with
	 * shutdownNow.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	private EditText etLogin, etSenha;
	
	private Button btEntrar;
	private CheckBox cbLogin;
	private ImageView ivLogo;
	
	private EntradaLogin login;
	/**
	 * Set by processEfetuarLogin and read by succeedLogin and inicializarApp, so those steps may
	 * run only after a reply has been parsed.
	 */
	private RespostaLogin respostaLogin;
	/**
	 * Secure ANDROID_ID, sent with every login request as the device code.
	 */
	private String codigoDispositivo;
	/**
	 * True only when the launching intent carried a "crashed" extra set to true; it is forwarded
	 * to the dashboard.
	 */
	private boolean crashed;

	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		
		// Lifts all StrictMode thread checks, so disk or network work on the main thread is not
		// reported.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		ldmApp = (HyundaiMobileApp) getApplication();
		loginActivity = this;
		
		fragManager = this.getFragmentManager();
		listener = this;
		codigoDispositivo = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Sets the DMS preference to the DMS_APOLLO key on each creation; setaAdequacoesAndroid
		// sets it again before every login.
		PreferenceHelper.setDevDms(getApplicationContext(), Set.DMS_APOLLO.key());
		
		compositeDisposable = new CompositeDisposable();

		// Order matters: setupView assigns btEntrar, which setListeners then uses.
		initServices();
		setupView();
		setListeners();
		
		// After a configuration change, a login task that was still in flight is re-adopted and
		// attached to this instance so that its result still reaches this listener; other
		// operations are dropped.
		Object retorno = getLastNonConfigurationInstance();

		if(retorno instanceof PostTask)
		{
			PostTask task = (PostTask) retorno;

			switch (task.getOperation())
			{
				case EFETUAR_LOGIN:
					efetuarLoginTask = task;
					efetuarLoginTask.attach(loginActivity, listener);
					break;
			}
		}
	}

	/**
	 * Builds the web-service client from the saved base URL, in demo or normal form, and creates
	 * the token and monitor-SQL repositories from it. If this throws IllegalArgumentException, the
	 * repositories keep their earlier values, or stay null on the first call.
	 */
	private void initServices() {
		Api apiWebservice;
		try {

			if(PreferenceHelper.isViewDemo(getApplicationContext())) {
				apiWebservice = new ApiLinxDMSDemo(PreferenceHelper.getBaseUrl(LoginActivity.this), "/LinxDms/", getApplicationContext(), true);
			}else {
				apiWebservice = new ApiLinxDMS(PreferenceHelper.getBaseUrl(LoginActivity.this), "/LinxDms/", true);
			}

			tokenRepository = new TokenRepositoryImpl(apiWebservice.createService(TokenService.class));
			monitorsqlRepository = new MonitorsqlRepositoryImpl(apiWebservice.createService(MonitorsqlService.class));
			tokenRepository = new TokenRepositoryImpl(apiWebservice.createService(TokenService.class));

		} catch (IllegalArgumentException ignored) {

		}

	}

	/**
	 * Disables the action-bar home button and paints its icon transparent.
	 */
	private void disableHomeIcon()
	{
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(PreferenceHelper.isViewDemo(getApplicationContext())) {
			ivLogo.setImageResource(R.drawable.screen);
		}else{
			ivLogo.setImageResource(R.drawable.screen);
		}
		// With auto-login on, every resume fills the fields from preferences and clicks Enter, so
		// returning to this screen logs in again.
		if(PreferenceHelper.isAutoLogin(getApplicationContext()))
		{
			etLogin.setText(PreferenceHelper.getUsername(getApplicationContext()));
			etSenha.setText(PreferenceHelper.getPassword(getApplicationContext()));
			btEntrar.performClick();
		}

		// Rebuilds the repositories on each resume so that a base URL changed in settings takes
		// effect. The login request does not use them; they are first needed once the login reply
		// arrives.
		initServices();
	}
	
	@Override
	protected void onDestroy()
	{
		// Disposing first cancels any pending token or monitor request, and shutdownNow then stops
		// the refresh timer.
		compositeDisposable.dispose();
		scheduler.shutdownNow();
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.action_bar_login, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.configuracoes_actbar:
				// Opens the configuration screen and records this class name as its caller.
				ActionBarManager.config(ldmApp.getConfigClass(), loginActivity, true);
				ConfiguracaoActivity.setChamador(this.getClass().getName());
				break;
			case R.id.ajuda_actbar:
				ActionBarManager.help(fragManager, "Insira Login e Senha e clique no botão de 'Entrar'");
				break;
		}
		
		return true;
	}

	@Override
	public void onBackPressed()
	{

		// Back goes to the home screen instead of finishing this activity.
		Intent home = new Intent();
		home.setAction(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
	}
	
	@Override
	public void onTaskFinished(String json, Object param, Operation operation, boolean success)
	{
		// Failed tasks are not handled here; only successful results are dispatched.
		if (success)
		{
			switch (operation)
			{
				case EFETUAR_LOGIN: {
					processEfetuarLogin(json);
					break;
				}
				case BUSCA_VERSAO_BD:{
					if(json != null){
						try {
							versaoBanco = new VersaoBanco(new JSONObject(json));
						} catch (JSONException e) {
							IOUtilities.logException(this, e);
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}
	}
	
	private void setupView()
	{

		// Locks the screen to sensor landscape when the app is set to landscape only.
		if (HYUNDAIMobile.isLandscapeOnly(getApplicationContext()))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		Intent intent = getIntent();
		if(intent != null && intent.hasExtra("crashed"))
			crashed = intent.getBooleanExtra("crashed", false);

		disableHomeIcon();
		
		setContentView(R.layout.login_activity);

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		btEntrar = (Button) findViewById(R.id.btEntrar);
		cbLogin = (CheckBox) findViewById(R.id.cbLogin);
		etLogin = (EditText) findViewById(R.id.etLogin);
		etSenha = (EditText) findViewById(R.id.etSenha);
		ivLogo = (ImageView) findViewById(R.id.ivLogo);

		// Fields are prefilled only when auto-login is saved; otherwise they are cleared and the
		// login field takes focus.
		if(PreferenceHelper.isAutoLogin(getApplicationContext()))
		{
			etLogin.setText(PreferenceHelper.getUsername(getApplicationContext()));
			etSenha.setText(PreferenceHelper.getPassword(getApplicationContext()));
		}
		else
		{
			etLogin.setText("");
			etLogin.requestFocus();
			etSenha.setText("");
		}
		
		// The checkbox state at the moment of a successful login decides whether the credentials
		// are stored for auto-login.
		cbLogin.setChecked(PreferenceHelper.isAutoLogin(getApplicationContext()));
	}
	
	private void setListeners()
	{
		btEntrar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// getVersaoTask blocks until its helper thread has started the version request.
				// Errors there are only logged, and the login goes ahead anyway.
				try {
					getVersaoTask();
				} catch (JSONException | InterruptedException e) {
					IOUtilities.logException(LoginActivity.this, e);
					e.printStackTrace();
				}

				efetuarLogin();
			}
		});
	}
	
	/**
	 * Builds an EntradaLogin from the trimmed login, the untrimmed password and the device code,
	 * serializes it to JSON and posts it as EFETUAR_LOGIN. setaAdequacoesAndroid returns true on
	 * every path, so the request is always sent; a JSON error is shown through ErrorHandler.
	 */
	private void efetuarLogin()
	{
		if(setaAdequacoesAndroid())
		{
			try
			{
				login = new EntradaLogin();
				login.setLogin(etLogin.getText().toString().trim());
				login.setSenha(etSenha.getText().toString());
				login.setCodigoDispositivo(codigoDispositivo);
				efetuarLoginTask = new PostTask(loginActivity, listener, login.toJsonObject().toString(), Operation.EFETUAR_LOGIN, EFETUAR_LOGIN_MSG);
				efetuarLoginTask.execute();
			}
			catch (JSONException e)
			{
				IOUtilities.logException(this, e);
				ErrorHandler.handle(fragManager, e);
			}
		}
	}
	
	/**
	 * Clearing the task first stops it being retained once its result is in. A null reply goes to
	 * the settings error handler. A reply that carries an alert stops here. Error code 0 completes
	 * the login, any other code except 2031 is shown as a ServiceException, and any exception is
	 * reported with the raw reply as its message.
	 */
	private void processEfetuarLogin(String json)
	{

		efetuarLoginTask = null;
		
		if (json != null)
		{
			try
			{

				if(!AlertaResponseUtil.possuiAlerta(this, json, null)) {
					respostaLogin = new RespostaLogin(new JSONObject(json));
					switch (respostaLogin.getResposta().getErro())
					{
						case 0:
							succeedLogin();
							break;
						case 2031:
							// Release key about to expire: warn, then continue the login
							if(respostaLogin.getResposta().getMensagens().size() > 0) {
								DialogHelper.showOkDialog(fragManager, "Atenção!", respostaLogin.getResposta().getMensagens().get(0), new ExpirationWarningListener());
							} else{
								DialogHelper.showOkDialog(fragManager, "Atenção!", "A chave de liberação dos serviços mobile irá expirar em breve.", new ExpirationWarningListener());
							}
							break;
						default:
							ErrorHandler.handle(fragManager, new ServiceException(respostaLogin.getResposta()));
							break;
					}
				}

			} catch (Exception e) {
				IOUtilities.logException(this, e);
				// Wraps the raw server reply as the message, so the log and the error dialog show
				// exactly what came back.
				Exception e2 = new Exception(json);
				IOUtilities.logException(this, e2);
				ErrorHandler.handle(fragManager, e2);
			}

		}
		else
			ErrorHandler.handleSetting(fragManager, new ServiceException(), ldmApp.getConfigClass(), loginActivity);
	}

	/**
	 * Asks for a token with grant "password", the trimmed login and the password, on the IO
	 * scheduler, and handles the result on the main thread. On success it stores the token,
	 * schedules its renewal and opens the app; the progress dialog is closed in the error and
	 * completion callbacks.
	 */
	private void obterTokenLogin() {
		DialogHelper.showProgressDialog(getFragmentManager(),"Obtendo token de acesso...");

		compositeDisposable.add(tokenRepository.token("password",etLogin.getText().toString().trim(),etSenha.getText().toString())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(response -> {
							guardarTokenLogin(response);
							inicializarSchedulerRefreshToken();
							inicializarApp();
						},e->{
							DialogHelper.dismissProgressDialog(getFragmentManager());
							if (e instanceof Exception)
								ErrorHandler.handle(getFragmentManager(), (Exception) e);
							else
								ErrorHandler.handle(getFragmentManager(), new Exception(e));
						},
						()->{
							DialogHelper.dismissProgressDialog(getFragmentManager());
						})
		);
	}

	/**
	 * Stores the access token, its type and its lifetime in seconds in AppPreferences;
	 * refreshToken overwrites them the same way.
	 */
	private void guardarTokenLogin(TokenResponse response){
		AppPreferences.setToken(response.getAccess_token());
		AppPreferences.setToken_type(response.getToken_type());
		AppPreferences.setExpires_token_in(response.getExpires_token_in());
	}

	/**
	 * Runs refreshToken first after, and then every, expiry minus 120 seconds. For example, an
	 * expiry of 3600 gives a delay and period of 3480 seconds.
	 */
	private void inicializarSchedulerRefreshToken(){
		Runnable runnable = new Runnable() {
			public void run() {
				refreshToken();
			}
		};
		// Renew the token 120 seconds before it expires
		scheduler.scheduleAtFixedRate(
				runnable, (AppPreferences.getExpires_token_in().intValue()-120), (AppPreferences.getExpires_token_in().intValue()-120), TimeUnit.SECONDS);
	}

	/**
	 * Runs on the scheduler thread and requests a new token with the credentials that succeedLogin
	 * saved in AppPreferences. Only the stored token changes; the schedule keeps the period set at
	 * login.
	 */
	private void refreshToken(){
		compositeDisposable.add(tokenRepository.token("password", AppPreferences.getUsername(),AppPreferences.getPassword())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(response -> {
							guardarTokenLogin(response);
						},e->{
							if (e instanceof Exception)
								ErrorHandler.handle(getFragmentManager(), (Exception) e);
							else
								ErrorHandler.handle(getFragmentManager(), new Exception(e));
						}
				)
		);
	}

	/**
	 * The monitor-SQL id is fetched only when monitoring is on and no id is stored yet. That fetch
	 * is not awaited, so the notification service and dashboard start straight away, with the
	 * crashed flag passed on.
	 */
	private void inicializarApp(){

		if(AppPreferences.getMonitor_sql() && AppPreferences.getId_seq_monitor_sql() == null)
			obterIdSeqMonitorSql(respostaLogin.getUsuario().getCodigoUsuario());

		startService(new Intent(this, NotificationService.class));
		Intent principal = new Intent(loginActivity, DashboardActivity.class);
		principal.putExtra("crashed", crashed);
		startActivity(principal);

	}

	/**
	 * OK handler for the expiry warning dialog; it resumes the normal login path.
	 */
	private class ExpirationWarningListener extends BaseOnClickListener
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			succeedLogin();
		}
		
	}
	
	/**
	 * Resets the DMS preference and, outside demo mode, turns off the WS-Java setting; it returns
	 * true in both modes.
	 */
	private boolean setaAdequacoesAndroid()
	{

		PreferenceHelper.setDevDms(loginActivity, Set.DMS_APOLLO.key());

		if (!PreferenceHelper.isViewDemo(getApplicationContext()))
		{
			AdequacoesWSJava.setWsJava(false);
			return true;
		}
		
		return true;
	}

	/**
	 * Acts only when the reply names a default branch; if it names none, nothing else happens. The
	 * branch is accepted in demo mode or when its flag is one of the four listed codes, otherwise
	 * a warning dialog is shown. On acceptance it records the login as a ValidadeOperacao in the
	 * database and publishes the branch and user to global state. It then saves the credentials
	 * and finally requests the token.
	 */
	private void succeedLogin()
	{
		try 
		{
			AppPreferences.setCod_user(respostaLogin.getUsuario().getCodigoUsuario());
			Date hoje = new Date();
			Filial filialPadrao = respostaLogin.getFilialPadrao();

			if (filialPadrao != null) {
				if (PreferenceHelper.isViewDemo(this) ||
						(filialPadrao.getBandeira().equals("HYUN") || filialPadrao.getBandeira().equals("HYUND") || filialPadrao.getBandeira().equals("HYU") || filialPadrao.getBandeira().equals("HMB")))
				{

					ValidadeOperacao validadeLogin = new ValidadeOperacao("efetuarLogin", respostaLogin.getUsuario().getCodigoUsuario(), respostaLogin.toJsonObject(), hoje, filialPadrao.getCodigoFilial());
					ldmApp.getDatabaseManager().updateValidadeOperacao(validadeLogin);
					
					HYUNDAIMobile.FilialOnline = filialPadrao;

					DMSErrorHandler.setInfo(respostaLogin.getFilialPadrao().getCodigoFilial(), respostaLogin.getFilialPadrao().getNomeFilial(), respostaLogin.getFilialPadrao().getBandeira(), respostaLogin.getUsuario().getCodigoUsuario(), respostaLogin.getUsuario().getNomeUsuario());

					// indexOf gives -1 when the default branch is not in the returned branch list.
					HYUNDAIMobile.PosicaoSpinnerFilial = respostaLogin.getFiliais().indexOf(filialPadrao);

					PreferenceHelper.setAutoLogin(getApplicationContext(), cbLogin.isChecked());
					// With the box unchecked, the stored username and password are reset to their
					// defaults from Set.
					PreferenceHelper.setUsername(getApplicationContext(), cbLogin.isChecked() ? etLogin.getText().toString() : Set.USERNAME.defValue());
					PreferenceHelper.setPassword(getApplicationContext(), cbLogin.isChecked() ? etSenha.getText().toString() : Set.PASSWORD.defValue());

					PreferenceHelper.setUsuarioNotificacao(getApplicationContext(), respostaLogin.getUsuario().getCodigoUsuario(),HYUNDAIMobile.FilialOnline);

					// Stored whatever the checkbox says, because refreshToken reads these values
					// to renew the token.
					AppPreferences.setUsername(etLogin.getText().toString());
					AppPreferences.setPassword(etSenha.getText().toString());
					AppPreferences.setCod_user(respostaLogin.getUsuario().getCodigoUsuario());

					obterTokenLogin();

				}else{
					DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Usuário não cadastrado em filial Hyundai", null);
				}
			}
		} catch (Exception e)
		{
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	}

	/**
	 * Converts the user code with Integer.parseInt, so it must be numeric text. The returned id is
	 * stored in AppPreferences, and errors are shown through ErrorHandler.
	 */
	private void obterIdSeqMonitorSql(String codigoUsuario) {

		compositeDisposable.add(monitorsqlRepository.monitorSql(Integer.parseInt(codigoUsuario))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(response -> {
							AppPreferences.setId_seq_monitor_sql(response);
						},e->{
							if (e instanceof Exception)
								ErrorHandler.handle(getFragmentManager(), (Exception) e);
							else
								ErrorHandler.handle(getFragmentManager(), new Exception(e));
						}
				)
		);

	}
	
	/**
	 * Detaches an in-flight login task and returns it, so that onCreate of the recreated activity
	 * can reattach it; with no task it returns null.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		if (efetuarLoginTask != null)
		{
			efetuarLoginTask.detach();
			return efetuarLoginTask;
		}
		else
			return null;

	}

	/**
	 * Creates and executes the version PostTask on a new thread and joins it. The join waits only
	 * until execute returns, and the reply later arrives in onTaskFinished as BUSCA_VERSAO_BD.
	 */
	private void getVersaoTask() throws JSONException, InterruptedException {

		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				versaoBancoTask = new PostTask(loginActivity, listener, "", Operation.BUSCA_VERSAO_BD);
				versaoBancoTask.execute();
			}
		});

		t.start();
		t.join();

	}
	
}
