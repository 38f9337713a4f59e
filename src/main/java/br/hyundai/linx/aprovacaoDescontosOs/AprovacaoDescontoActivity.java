/*
 * The screen for approving service-order discounts. onCreate loads the stored login response and
 * the action bar, but the layout and the list fragment are only attached in onCreateOptionsMenu,
 * and only when a user code is stored; otherwise a dialog leads to login. The list fragment
 * reports a chosen Aprovacao through selecionarItem, which puts a content fragment in the second
 * frame. The listener callbacks below let the fragments refresh the list, add notifications or
 * remove the content pane. The notification menu item is reloaded from the database each time the
 * menu is prepared.
 */
package br.hyundai.linx.aprovacaoDescontosOs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.SearchView;

import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.hyundai.linx.login.LoginActivity;
import br.linx.dmscore.AppPreferences;
import br.linx.dmscore.util.IOUtilities;

import linx.lib.model.Aprovacao;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.ui.ActionBarManager;

import org.json.JSONException;

public class AprovacaoDescontoActivity extends Activity implements AprovacaoDescontoListaFragment.AprovacaoListaListener, AprovacaoDescontoConteudoFragment.AprovacaoDescontoConteudoListener {

    private HyundaiMobileApp ldmApp;

    private RespostaLogin respostaLogin;

    private AprovacaoDescontoConteudoFragment conteudoFragment;
    private AprovacaoDescontoListaFragment listaFragment;
    private FragmentManager fragmentManager;
    private FrameLayout flLista;
    private FrameLayout flConteudo;

    private Activity aprovacaoActivity;
    private String codigoFilial = null;

    private MenuItem menuItemNotificacoes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ldmApp = (HyundaiMobileApp) getApplication();
        carregarDadosLogin();
        aprovacaoActivity = this;
        fragmentManager = getFragmentManager();
        setupActionBar();
    }

    /**
     * Rebuilds RespostaLogin from the data stored for the "efetuarLogin" operation; on a
     * JSONException the error is logged and shown, and respostaLogin stays null.
     */
    private void carregarDadosLogin() {
        ValidadeOperacao validadeOperacaoLogin = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
        try {
            respostaLogin = new RespostaLogin(validadeOperacaoLogin.getDados());
        } catch (JSONException e) {
            IOUtilities.logException(this, e);
            ErrorHandler.handle(getFragmentManager(), e);
        }
    }

    private void buildViews() {
        flLista = (FrameLayout) findViewById(R.id.fl_aprovacao_desconto_lista);
        flConteudo = (FrameLayout) findViewById(R.id.fl_aprovacao_desconto_conteudo);
    }

    /**
     * Only the list frame is filled here; the content frame stays empty until selecionarItem runs.
     */
    private void setFragments() {

        listaFragment = new AprovacaoDescontoListaFragment();
        fragmentManager.beginTransaction()
                .replace(R.id.fl_aprovacao_desconto_lista, listaFragment)
                .commit();

    }

    /**
     * Builds the menu and also the screen itself, so listaFragment is null until this has run. The
     * branch code and the login check are handled here too.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.action_bar_aprovacao_desconto_activity, menu);
        menuItemNotificacoes = menu.findItem(R.id.notificacoes_actbar);

        final MenuItem searchItem = menu.findItem(R.id.buscar_aprovacao_actbar);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("O.S. / Solicitante");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Hides the keyboard and reloads the list filtered by the trimmed query; the null
            // check covers a submit when no user was logged in and no list fragment exists.
            public boolean onQueryTextSubmit(String queryText) {
                InputMethodManager imm = (InputMethodManager) aprovacaoActivity.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                if (listaFragment != null) {
                    listaFragment.carregarItensDesconto(queryText.trim(), false);
                }
                return true;

            }

            // Returning false leaves typing to the default behaviour; filtering happens only on
            // submit.
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        Bundle extras = getIntent().getExtras();

        // codigoFilial stays null without the "CodigoFilial" extra; when present, and not in demo
        // mode, NotificationService is started. The value is later passed to each content
        // fragment.
        if (extras != null) {
            codigoFilial = extras.getString("CodigoFilial");
            if (codigoFilial != null) {
                if (!PreferenceHelper.isViewDemo(this)) {
                    startService(new Intent(this, NotificationService.class));
                }
            }
        }

        // Layout and fragments load only with a non-empty user code; without one the dialog's
        // button opens LoginActivity.
        if (AppPreferences.getCod_user() != null && !AppPreferences.getCod_user().isEmpty()) {
            setContentView(R.layout.aprovacao_desconto_activity);
            buildViews();
            setFragments();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Atenção")
                    .setMessage("Para aprovar esse desconto, primeiro você deve fazer o login!")
                    .setCancelable(true).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(aprovacaoActivity, LoginActivity.class);
                    // NEW_TASK is added to the intent started from this dialog click.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }).show();
        }

        return true;
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Aprovação de descontos O.S.");

        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            actionBar.setSubtitle("DEMO");
        }
    }

    /**
     * Runs each time the menu is prepared, reloading the notification item from the database;
     * menuItemNotificacoes is the item captured in onCreateOptionsMenu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        try {
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItemNotificacoes);
        } catch (JSONException e) {
            IOUtilities.logException(this, e);
            ErrorHandler.handle(getFragmentManager(), e);
        }

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // The search item only hosts the SearchView; its query is handled by the listener
            // above, so selection just consumes the event.
            case R.id.buscar_aprovacao_actbar:
                break;
            case R.id.ajuda_actbar:
                ActionBarManager.help(getFragmentManager(), "Ajuda da aprovação de desconto");
                break;
            case R.id.configuracoes_actbar:
                // Opens the configuration class supplied by the Application and records this
                // activity's class name through setChamador.
                ActionBarManager.config(ldmApp.getConfigClass(), (Activity) this, false);
                ConfiguracaoActivity.setChamador(getClass().getName());
                break;
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), (Activity) this);
                break;
            // Manual sync runs the same refresh the content fragment can trigger.
            case R.id.sincronizar_aprovacao_actbar:
                atualizarListaDescontos();
                break;
            case R.id.notificacoes_actbar:
                try {
                    NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItemNotificacoes);
                } catch (JSONException e) {
                    IOUtilities.logException(this, e);
                    ErrorHandler.handle(getFragmentManager(), e);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation in a dialog that cannot be cancelled; "Sim" finishes the
        // activity and "Não" only closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Voltar para tela do Dashboard");
        alertDialog.setMessage("Todas as informações não enviadas serão perdidas! Tem certeza que deseja voltar para o Dashboard?").setCancelable(false);
        alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialogObj = alertDialog.create();
        alertDialogObj.show();

    }

    /**
     * Each selection builds a new content fragment with the Aprovacao as a Parcelable under
     * "aprovacao" and the branch code under "codigoFilial", replacing any previous one in the
     * content frame.
     */
    @Override
    public void selecionarItem(Aprovacao itemDesconto) {

        Bundle args = new Bundle();
        args.putParcelable("aprovacao", itemDesconto);
        args.putString("codigoFilial", codigoFilial);
        conteudoFragment = new AprovacaoDescontoConteudoFragment();
        conteudoFragment.setArguments(args);
        fragmentManager.beginTransaction()
                .replace(R.id.fl_aprovacao_desconto_conteudo, conteudoFragment)
                .commit();

    }

    /**
     * Does nothing before the list fragment exists. Demo mode refreshes from demo data; otherwise
     * it reloads with an empty filter and then refreshes the list.
     */
    @Override
    public void atualizarListaDescontos() {

        if (listaFragment == null) {
            return;
        }

        if (PreferenceHelper.isViewDemo(aprovacaoActivity)) {
            listaFragment.atualizarListaDemo();
        } else {
            listaFragment.carregarItensDesconto("", false);
            listaFragment.atualizarLista();
        }

    }

    /**
     * Demo mode adds no notification; otherwise the message is stored through
     * NotificacaoController and shown on the menu item.
     */
    @Override
    public void atualizarNotificacao(String mensagem) {

        try {
            if (!PreferenceHelper.isViewDemo(this)) {
                NotificacaoController.adicionarNotificacao(ldmApp.getDatabaseManager(), menuItemNotificacoes, mensagem);
            }
        } catch (JSONException e) {
            IOUtilities.logException(this, e);
            ErrorHandler.handle(getFragmentManager(), e);
        }

    }

    /**
     * Removes only the latest content fragment, held in conteudoFragment; if nothing was selected
     * yet, nothing happens.
     */
    @Override
    public void removeFragment() {
        if (conteudoFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(conteudoFragment)
                    .commit();
        }
    }
}
