/*
 * Hosts the app's settings screen as a header-based preference activity whose nested fragments
 * edit the about, network and advanced settings. The activity publishes itself, its fragment
 * manager and the application context through static fields, so the static fragments and their
 * tasks can show dialogs and send device-pairing results back to onTaskFinished. On back
 * navigation it copies the monitor_sql and report_log flags from the default shared preferences
 * into AppPreferences and may request a monitor sequence id through an Rx call. It also keeps the
 * screen open while the FQDN check fails. The network and advanced fragments lock some connection
 * fields unless the launching intent or the stored caller path allows editing.
 */
package br.hyundai.linx.configuracoes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Patterns;
import android.view.MenuItem;
import android.widget.Toast;

import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.linx.dmscore.AppPreferences;
import br.linx.dmscore.api.Api;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.api.ApiLinxDMSDemo;
import br.linx.dmscore.repository.monitorsql.MonitorsqlRepository;
import br.linx.dmscore.repositoryImp.monitorsql.MonitorsqlRepositoryImpl;
import br.linx.dmscore.service.monitorsql.MonitorsqlService;
import br.linx.dmscore.util.DMSDialogHelper;
import br.linx.dmscore.util.IOUtilities;
import br.linx.dmscore.util.extensions.LoginPrefUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

import linx.lib.model.Resposta;
import linx.lib.model.configuracao.PareamentoChamada;
import linx.lib.model.configuracao.Set;
import linx.lib.util.ErrorHandler;
import linx.lib.util.ObterVersaoUtil;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.AdequacoesWSJava;
import linx.lib.util.net.HttpRequest;
import linx.lib.util.net.NetworkHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguracaoActivity extends PreferenceActivity implements OnPostTaskListener {

  /**
   * Set to the current activity in onCreate; AdvancedFragment hands it to PostTask so the pairing
   * result arrives in onTaskFinished.
   */
  private static OnPostTaskListener listener;
  private static PostTask parearTask;
  /**
   * Fragment manager of the latest created activity; every dialog shown by the nested fragments
   * and by CreateDatabaseTask goes through it.
   */
  private static FragmentManager fragManager;
  /**
   * Collects the subscription made in obterIdSeqMonitorSql.
   */
  CompositeDisposable compositeDisposable;

  /**
   * Holds the application context, not the activity; CreateDatabaseTask casts it to
   * HyundaiMobileApp, which relies on it coming from getApplicationContext.
   */
  private static Context context;

  /**
   * Stays null when initServices catches an error; onBackPressed checks for null before using it.
   */
  private MonitorsqlRepository monitorsqlRepository;

  /**
   * Caminho de acesso a tela de configurações.
   */
  private static String chamador;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The fragments are static classes, so these static fields are their only route to the
    // activity's listener, fragment manager and context.
    listener = this;
    fragManager = getFragmentManager();
    context = getApplicationContext();
    ActionBar actionBar = getActionBar();
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM |  ActionBar.DISPLAY_SHOW_TITLE);
    // The up arrow this enables is handled in onOptionsItemSelected as a back press.
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle("Configurações");

    compositeDisposable = new CompositeDisposable();

    // Runs after the CompositeDisposable is created, so the repository and the disposable
    // container are both ready before any back press.
    initServices();
  }

  private void initServices() {
    try {
      // Both the normal and the demo API use the stored base URL with the "/LinxDms/" path; the
      // demo one replaces the normal one when demo view is on.
      Api restApi = new ApiLinxDMS(PreferenceHelper.getBaseUrl(this), "/LinxDms/", true);
      if(PreferenceHelper.isViewDemo(getApplicationContext())) {
        restApi = new ApiLinxDMSDemo(PreferenceHelper.getBaseUrl(this), "/LinxDms/", getApplicationContext(),true);
      }
      monitorsqlRepository = new MonitorsqlRepositoryImpl(restApi.createService(MonitorsqlService.class));

    } catch (IllegalArgumentException e) {
      // On IllegalArgumentException the repository stays null and only the network-configuration
      // error dialog is shown.
      DialogHelper.showOkDialog(
      fragManager,
      getString(R.string.erro_cfg_rede),
      getString(R.string.msg_erro_cfg_rede),
      null);
    }
  }

  @Override
  public void onBuildHeaders(List<Header> target) {
    // Each header in R.xml.preference_headers names a fragment class, and that name must pass
    // isValidFragment to be loaded.
    loadHeadersFromResource(R.xml.preference_headers, target);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected boolean isValidFragment(String fragmentName) {
    // Accepts only these four exact class names; any other fragment name returns false and the
    // framework refuses to instantiate it.
    return PreferenceHelper.class.getName().equals(fragmentName)
      || AboutFragment.class.getName().equals(fragmentName)
      || NetworkFragment.class.getName().equals(fragmentName)
      || AdvancedFragment.class.getName().equals(fragmentName);
  }

  @Override
  public void onBackPressed() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    // Mirrors the checkbox into AppPreferences, with a missing key read as false.
    AppPreferences.setMonitor_sql(preferences.getBoolean("monitor_sql", false));

    // The id is requested only when monitoring is on, the repository exists, no id is stored yet
    // and a user code is present; once an id is stored, later back presses skip the request.
    if (Boolean.TRUE.equals(AppPreferences.getMonitor_sql()) && monitorsqlRepository != null
      && AppPreferences.getId_seq_monitor_sql() == null && StringUtils.isNotEmpty(AppPreferences.getCod_user())) {
      obterIdSeqMonitorSql();
    }
    AppPreferences.setReport_log(preferences.getBoolean("report_log", false));

    // While the FQDN check fails, the back press only shows a long toast and the activity stays
    // open; the flag copies and the id request above still ran.
    if(PreferenceHelper.fqdnIsNotOk(context)){
      // The message template is filled with two more string resources.
      String msg = String.format(getString(R.string.msg_endreco_ext),getString(R.string.habilitar_endereco_ext),getString(R.string.conexao_rede));
      Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    } else{
      super.onBackPressed();

    }
  }

  private void obterIdSeqMonitorSql() {

    // The user code must parse as an int; the request runs on the IO scheduler and the id is
    // stored in AppPreferences on the main thread.
    compositeDisposable.add(
      monitorsqlRepository.monitorSql(Integer.parseInt(AppPreferences.getCod_user()))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          id -> AppPreferences.setId_seq_monitor_sql(id)
          , throwable -> {
            // ErrorHandler.handle takes an Exception, so a Throwable that is not one is wrapped
            // first.
            if (throwable instanceof Exception) {
              ErrorHandler.handle(getFragmentManager(), (Exception) throwable);
            } else {
              ErrorHandler.handle(getFragmentManager(), new Exception(throwable));
            }
          }
        )
    );
  }

  @Override
  public void onTaskFinished(String result, Object objParameter, Service.Operation operation, boolean isOk) {
    // Only the pairing operation is handled; every other operation is ignored.
    switch (operation) {
      case PAREAR_DISPOSITIVO:
        // When isOk is false this method shows nothing.
        if (isOk) {
          if (result != null) {
            try {
              // The body must be a JSON object holding a "Resposta" object; malformed JSON or a
              // missing key throws JSONException, which is logged and reported below.
              JSONObject jsonObject = new JSONObject(result);
              Resposta objResposta = new Resposta(jsonObject.getJSONObject("Resposta"));

              if (objResposta.isOk()) {
                DialogHelper.showOkDialog(fragManager, "Operação concluída", "Dispositivo pareado com sucesso!", null);
              } else {
                // A parsed answer that is not ok is reported as a ServiceException built from that
                // answer.
                ErrorHandler.handle(fragManager, new ServiceException(objResposta));
              }
            } catch (JSONException e) {
              IOUtilities.logException(this, e);
              ErrorHandler.handle(fragManager, e);
            }
          } else {
            // A successful call with a null body is still reported as an error.
            ErrorHandler.handle(fragManager, new ServiceException());
          }
        }
        break;
      default:
        break;
    }
  }


  /**
   * Loads the about preferences and sets the version entry's summary to the version name read
   * through ObterVersaoUtil; only the summary is set, not the editable text.
   */
  public static class AboutFragment extends PreferenceFragment {

    private EditTextPreference etAppVersion;
    private EditTextPreference etAppReleaseDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.about_preference);

      // App Version
      etAppVersion = (EditTextPreference) findPreference(Set.APP_VERSION.key());
      etAppVersion.setSummary(ObterVersaoUtil.obterVersaoNome(getActivity()));
    }
  }

  /**
   * Edits the server address, either IP or FQDN, plus the port, and runs a connection test.
   * Summaries of text fields follow saved values through the shared-preference listener while the
   * fragment is resumed. One address field is removed from the screen depending on the enable-FQDN
   * setting.
   */
  public static class NetworkFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ListPreference listDms;
    private CheckBoxPreference cbHttps;
    private EditTextPreference etNetIp;
    private EditTextPreference etNetFqdn;
    private EditTextPreference etNetPort;
    private Preference pfTestarConexao;
    private PreferenceCategory pcPropriedadesConexao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Network defaults are written before the preference XML is inflated and before the
      // summaries are read from stored values.
      PreferenceHelper.setNetworkDefaultValues(getActivity());
      addPreferencesFromResource(R.xml.network_preference);

      etNetIp = (EditTextPreference) findPreference(Set.NET_IP.key());
      etNetIp.setSummary(PreferenceHelper.getNetIp(getActivity()));
      // The callback shows the invalid-IP confirm dialog using etNetFqdn's context; etNetFqdn is
      // assigned a few lines below, inside this same onCreate, so it is set before any change can
      // fire.
      etNetIp.setOnPreferenceChangeListener(LoginPrefUtil.ipChangeListener(()->{
        DMSDialogHelper.showConfirmDialog(etNetFqdn.getContext(),
            context.getString(R.string.address_ip_invalid),
            "Atenção!"
        );
        return null;
      }));

      etNetFqdn = (EditTextPreference) findPreference(Set.NET_FQDN.key());
      etNetFqdn.setSummary(PreferenceHelper.getNetFqdn(getActivity()));
      etNetFqdn.setOnPreferenceChangeListener(LoginPrefUtil.fqdnChangeListener());

      etNetPort = (EditTextPreference) findPreference(Set.NET_PORT.key());
      etNetPort.setSummary(PreferenceHelper.getNetPort(getActivity()));
      etNetPort.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          try {
            // The text is trimmed before parsing; for example "8080" is accepted, while "0",
            // "70000" or "abc" show the same dialog and return false, which keeps the old value.
            Integer porta = Integer.parseInt(((String) newValue).trim());
            if (porta > 0 && porta <= 65535) {
              return true;
            }

            DialogHelper.showOkDialog(fragManager, "Atenção!", "Número de Porta inválido.", null);
            return false;

          } catch (NumberFormatException e) {
            DialogHelper.showOkDialog(fragManager, "Atenção!", "Número de Porta inválido.", null);
            return false;
          }
        }
      });

      // Dev DMS
      PreferenceHelper.setDevDms(getActivity(), Set.DMS_APOLLO.key());

      pfTestarConexao = findPreference(Set.NET_TEST.key());
      pfTestarConexao.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          // In demo mode the test only shows a fixed success message and contacts no server.
          if(PreferenceHelper.isViewDemo(context)) {
            DialogHelper.showOkDialog(fragManager, null, "[DEMO] - OK: Conexão realizada com sucesso.", null);
            return true;
          }

          // An empty DMS setting stops the test: the IOException is recorded through
          // HttpRequest.setaLDMException, shown with handleOk, and the click returns false.
          if (PreferenceHelper.getDevDms(getActivity()).isEmpty()) {
            IOException e = new IOException("DMS não informado. Informar em Configurações.");
            HttpRequest.setaLDMException(context, e);
            ErrorHandler.handleOk(fragManager, e);
            return false;
          }

          // The Android adjustments are applied before the connection check against the
          // LINX_DMS_MOBILE service.
          AdequacoesWSJava.setaAdequacoesAndroid(getActivity());
          NetworkHelper.checkServerConnection(fragManager, context, Service.LINX_DMS_MOBILE);

          return true;
        }
      });

      // Propriedades de conexão
      pcPropriedadesConexao = (PreferenceCategory) findPreference(Set.PROP_CONN.key());
      // Exactly one of the IP and FQDN fields stays on screen; both were already configured above,
      // and the removed one is still held by its field.
      if (PreferenceHelper.isEnableFqdn(getActivity())) {
        pcPropriedadesConexao.removePreference(etNetIp);
      } else {
        pcPropriedadesConexao.removePreference(etNetFqdn);
      }
      // Runs after the removal, so it disables the IP and port fields even when the IP field is no
      // longer shown.
      desabilitarCamposConexao();
    }

    /**
     * Desabilita alguns campos de Conexões quando a edição de rede não foi liberada e o acesso não veio do login
     */
    private void desabilitarCamposConexao() {

      // Locks the fields unless the intent carries is_net_editable set to true or the caller path
      // ends with "LoginActivity"; a missing extra counts as false, and getChamador must not be
      // null here.
      if (!getActivity().getIntent().getBooleanExtra("is_net_editable", false) && !getChamador().endsWith("LoginActivity")) {
        etNetIp.setEnabled(false);
        etNetIp.setSelectable(false);

        etNetPort.setEnabled(false);
        etNetPort.setSelectable(false);

      }
    }

    /**
     * Maps an HTTPS port to the key of its HTTP pair: 443 gives the PORTA_80 key, 8443 the
     * PORTA_8080 key, and any other port null.
     */
    private String definirPortaHttp(Integer porta) {
      switch (porta) {
        case 443:
          return Set.PORTA_80.key();
        case 8443:
          return Set.PORTA_8080.key();
      }
      return null;
    }

    /**
     * The reverse of definirPortaHttp: 80 gives the PORTA_443 key, 8080 the PORTA_8443 key, and
     * any other port null.
     */
    private String definirPortaHttps(Integer porta) {
      switch (porta) {
        case 80:
          return Set.PORTA_443.key();
        case 8080:
          return Set.PORTA_8443.key();
      }
      return null;
    }


    @Override
    public void onResume() {
      super.onResume();
      // Registered only while resumed; onPause unregisters it, so no summary updates happen while
      // the fragment is paused.
      getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
      super.onPause();
      getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // Keys not on this screen give null, which fails the instanceof check; only text preferences
      // get their text copied into the summary.
      Preference preference = findPreference(key);

      if (preference instanceof EditTextPreference) {
        EditTextPreference editTextPreference = (EditTextPreference) preference;
        preference.setSummary(editTextPreference.getText());
      }
    }
  }

  /**
   * Handles device pairing by PIN, a forced data resync, the log report e-mail and the enable-FQDN
   * switch. The resync asks for confirmation, then rebuilds the database in an AsyncTask and sends
   * the user to the login screen. Text summaries follow saved values while the fragment is
   * resumed.
   */
  public static class AdvancedFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private EditTextPreference etDevPin;
    private EditTextPreference etReportEmail;
    private CheckBoxPreference cbBuildInCamera;
    private CheckBoxPreference cbEnableFqdn;
    private Preference pfSync;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      PreferenceHelper.setAdvancedDefaultValues(getActivity());
      addPreferencesFromResource(R.xml.advanced_preference);

      // Remote Dev PIN
      etDevPin = (EditTextPreference) findPreference(Set.DEV_PIN.key());
      etDevPin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          PareamentoChamada objPareamento = new PareamentoChamada();
          // The pairing request carries the device's ANDROID_ID and the PIN typed by the user.
          objPareamento.setCodigoDispositivo(Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
          objPareamento.setPin((String) newValue);
          try {
            parearTask = new PostTask(getActivity(), listener, objPareamento.toJsonObject().toString(), Service.Operation.PAREAR_DISPOSITIVO, "Pareando dispositivo com listener...");
            parearTask.execute();
          } catch (JSONException e) {
            IOUtilities.logException(getActivity(), e);
            ErrorHandler.handle(fragManager, e);
          }
          // Returning false means the PIN is never saved; it only starts the pairing request,
          // whose result reaches the activity's onTaskFinished.
          return false;
        }
      });

      // Build In Camera
      cbBuildInCamera = (CheckBoxPreference) findPreference(Set.BUILD_IN_CAMERA.key());

      // Force sync
      pfSync = findPreference(Set.BD_SYNC.key());
      pfSync.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          // The platform line separator splits the warning into two lines.
          String lineSeparator = System.getProperty("line.separator");
          DialogHelper.showConfirmDialog(
            fragManager,
            "Atenção!",
            "Essa operação irá forçar a sincronização dos dados do Linx DMS Mobile Hyundai." + lineSeparator + "Toque em Continuar para realizar a operação.",
            new CreateDatabaseListener("Continuar"),
            new DoNotCreateDatabaseListener("Cancelar")
          );

          return true;
        }
      });

      // Email Logs
      etReportEmail = (EditTextPreference) findPreference(Set.REPORT_EMAIL.key());
      // A stored value equal to the default means no address was entered, so a placeholder summary
      // is shown instead.
      if (PreferenceHelper.getReportEmail(getActivity()).equals(Set.REPORT_EMAIL.defValue())) {
        etReportEmail.setSummary("Nenhum endereço de e-mail informado ainda");
      } else {
        etReportEmail.setSummary(PreferenceHelper.getReportEmail(getActivity()));
      }

      // Verifica se é um e-mail válido
      etReportEmail.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

          // The check uses the trimmed text; returning true lets the preference store newValue as
          // given.
          String email = ((String) newValue).trim();
          boolean isEmailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
          if (isEmailValid) {
            return true;
          }

          DialogHelper.showOkDialog(fragManager, "Atenção!", "Endereço de e-mail inválido.", null);
          return false;
        }
      });

      // Enable FQDN
      cbEnableFqdn = (CheckBoxPreference) findPreference(Set.NET_ENABLE_FQDN.key());

      // Only the enable-FQDN checkbox is locked on this screen, under the same intent-and-caller
      // rule as in NetworkFragment.
      desabilitarCamposConexao();
    }

    /**
     * Desabilita alguns campos de Conexões quando a edição de rede não foi liberada e o acesso não veio do login
     */
    private void desabilitarCamposConexao() {

      if (!getActivity().getIntent().getBooleanExtra("is_net_editable", false) && !getChamador().endsWith("LoginActivity")) {
        cbEnableFqdn.setEnabled(false);
        cbEnableFqdn.setSelectable(false);
      }
    }

    @Override
    public void onResume() {
      super.onResume();
      getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
      super.onPause();
      getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      Preference preference = findPreference(key);

      if (preference instanceof EditTextPreference) {
        EditTextPreference editTextPreference = (EditTextPreference) preference;
        preference.setSummary(editTextPreference.getText());
      }
    }

    /**
     * Shows a progress dialog, rebuilds the database off the main thread, then dismisses the
     * dialog and reports the outcome.
     */
    private final class CreateDatabaseTask extends AsyncTask<Void, Void, Boolean> {

      @Override
      protected void onPreExecute() {
        DialogHelper.showProgressDialog(fragManager, "Aguarde. Processando...");
      }

      @Override
      protected Boolean doInBackground(Void... params) {
        // Works because context is the application context captured in onCreate.
        HyundaiMobileApp app = (HyundaiMobileApp) context;
        return app.createDatabase();
      }

      @Override
      protected void onPostExecute(Boolean isOk) {
        DialogHelper.dismissProgressDialog(fragManager);

        if (isOk) {
          DialogHelper.showOkDialog(fragManager, null, "Operação realizada com sucesso!", null);

          HyundaiMobileApp app = (HyundaiMobileApp) context;
          Activity activity = getActivity();

          // On success the discount request is cleared and auto-login is turned off before the
          // login screen opens.
          PreferenceHelper.setRequisicaoDesconto(context, "");
          if(PreferenceHelper.isAutoLogin(context)) {
             PreferenceHelper.setAutoLogin(context, false);
          }
          Intent intent = new Intent(context, app.getLoginClass());
          // NEW_TASK is needed because the activity is started from the application context, not
          // from an Activity.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
          AppPreferences.setReport_log(false);
        } else {
          ErrorHandler.handle(fragManager, new Exception("Erro ao forçar a sincronização dos dados locais."));
        }
      }
    }

    private final class CreateDatabaseListener extends BaseOnClickListener {

      public CreateDatabaseListener(String okText) {
        super(okText);
      }

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // An AsyncTask can run only once, so each confirmation creates a new task.
        new CreateDatabaseTask().execute();
      }
    }

    private final class DoNotCreateDatabaseListener extends BaseOnClickListener {

      public DoNotCreateDatabaseListener(String okText) {
        super(okText);
      }

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Cancelling only closes the dialog; no data is touched.
        dialog.cancel();
      }
    }
  }

  /**
   * Null until setChamador is called; both fragments call endsWith on this value while they build
   * their screens.
   */
  public static String getChamador() {
    return chamador;
  }

  /**
   * Static, so the value stays the same across activity instances until it is set again.
   */
  public static void setChamador(String chamador) {
    ConfiguracaoActivity.chamador = chamador;
  }
}
