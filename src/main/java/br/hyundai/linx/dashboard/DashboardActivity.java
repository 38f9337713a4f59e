/*
 * Builds the home screen from the login record stored in the local database: three grids of
 * features, a branch spinner and an action-bar menu. Each grid's adapter gets a fixed feature
 * list, which is then filtered by the feature ids the default branch allows, and a section's title
 * is hidden when its filter leaves nothing. Picking a branch in the spinner updates static fields
 * on HYUNDAIMobile and rewrites the stored login record with the new default branch. Outside demo
 * mode, and again on request from the menu, the screen posts the database version code to an
 * update service, compares version numbers and offers a popup that downloads a new APK.
 */
package br.hyundai.linx.dashboard;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.aprovacaoDescontosOs.AprovacaoDescontoActivity;
import br.hyundai.linx.aprovacaoProposta.AprovacaoPropostaActivity;
import br.hyundai.linx.checkin.CarregamentoCamposCheckinActivity;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.hyundai.linx.fichaAtendimento.BuscaClienteFichaAtendimentoActivity;
import br.hyundai.linx.fichagerencial.BuscaFichaGerencialActivity;
import br.hyundai.linx.login.LoginActivity;
import br.hyundai.linx.oficina.CDT.CDT;
import br.hyundai.linx.valorizacaoOs.BuscarValorizacaoActivity;
import br.linx.dmscore.util.IOUtilities;

import com.example.updatelib.DownloadUpdate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import linx.lib.model.Filial;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.configuracao.Set;
import linx.lib.model.dashboard.Funcionalidade;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.csharp.HttpRequestC;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard de Funcionalidades do aplicativo.
 * Mantém GridViews com as aplicações.
 */
public class DashboardActivity extends Activity {

    /**
     * Application object that gives access to the database manager and to the configuration and
     * login activity classes.
     */
    private HyundaiMobileApp ldmApp;
    private FragmentManager fragManager;
    /**
     * Login response parsed from the stored "efetuarLogin" record. It supplies the user name, the
     * branches and the permitted feature ids, and the branch spinner changes it in memory.
     */
    private RespostaLogin respostaLogin;
    /**
     * Notifications menu item, captured when the menu is created. It stays null until
     * onCreateOptionsMenu has run.
     */
    private MenuItem menuItem;
    /**
     * There is one adapter per grid section, and each filters its own fixed list against the same
     * set of permitted ids.
     */
    private DashboardGridAdapter dashboardGridAdapterVeiculos;
    private DashboardGridAdapter dashboardGridAdapterPosVendas;
    private DashboardGridAdapter dashboardGridAdapterGerencial;
    /**
     * Downloader bound to this activity; a new instance replaces it each time the user accepts an
     * update.
     */
    private DownloadUpdate update;
    /**
     * Update popup, kept in a field so the button lambdas can dismiss it.
     */
    private Dialog enviaDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storage access is requested at startup because the update flow writes the downloaded APK
        // to the root of external storage.
        requestPermissions(
                new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                2909);

        if(HYUNDAIMobile.isLandscapeOnly(getApplicationContext())){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(R.layout.dashboard_activity);
        update = new DownloadUpdate(this,this,"br.com.linx.workshop.automation");
        ldmApp = ((HyundaiMobileApp) getApplication());

        // Fragment manager usado para exibir diálogos e erros
        fragManager = getFragmentManager();

        // Recupera a resposta de login salva no banco
        ValidadeOperacao validadeOperacao = this.ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
        // When no stored record exists, an error dialog is shown and onCreate still continues.
        if (validadeOperacao != null) {
            try {
                // The record's data holds the login JSON. A malformed payload is logged and
                // reported, and respostaLogin stays null.
                this.respostaLogin = new RespostaLogin(validadeOperacao.getDados());
            } catch (JSONException e) {
                IOUtilities.logException(this, e);
                ErrorHandler.handle(fragManager, e);
            }
        } else {
            ErrorHandler.handle(fragManager, new Exception("Erro na leitura do banco de dados."));
        }

        //muda o estilo da actionbar
        ActionBar actionBar = getActionBar();
        View vActionBarLogin = getLayoutInflater().inflate(R.layout.dashboard_actionbar, null);
        actionBar.setCustomView(vActionBarLogin);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Linx Dms Mobile Hyundai");
        actionBar.setDisplayOptions(26);


        // Grids usados para mostrar as funcionalidades
        GridView gvFuncionalidadesVeiculos = (GridView) findViewById(R.id.gvFuncionalidadesVeiculos);
        GridView gvFuncionalidadesPosVenda = (GridView) findViewById(R.id.gvFuncionalidadesPosVendas);
        GridView gvFuncionalidadesGerencial = (GridView) findViewById(R.id.gvFuncionalidadesGerencial);

        TextView tvPosVenda = (TextView) findViewById(R.id.tvFuncionalidadesPosVendas);
        TextView tvVeiculos = (TextView) findViewById(R.id.tvFuncionalidadesVeiculos);
        TextView tvGerencial = (TextView) findViewById(R.id.tvFuncionalidadesGerencial);



        // Grid adapters
        try {
            // Each section's list is built once here. If building it throws, the error is reported
            // and the adapter field stays null.
            dashboardGridAdapterVeiculos = new DashboardGridAdapter(this, criarMapaDeFuncionalidadesVeiculos());
        } catch (Exception e){
            IOUtilities.logException(this, e);
            ErrorHandler.handle(fragManager, e);
        }
        gvFuncionalidadesVeiculos.setAdapter(this.dashboardGridAdapterVeiculos);

        // Define listeners
        gvFuncionalidadesVeiculos.setOnItemClickListener((parent, view, position, id) -> {
            DashboardGridAdapter gridAdapter = (DashboardGridAdapter)parent.getAdapter();
            Funcionalidade funcionalidadeClicada = (Funcionalidade)gridAdapter.getItem(position);

            /* Inicia a activity da funcionalidade clicada, exceto se for a tela atual */
            Class activityAtual = DashboardActivity.class;
            // The check compares class identity, so a feature that points back to this activity
            // does nothing instead of opening a second dashboard.
            if (funcionalidadeClicada.getActivity() != activityAtual) {
                Intent i = new Intent(view.getContext(), funcionalidadeClicada.getActivity());
                startActivity(i);
            }
        });

        try {
            dashboardGridAdapterPosVendas = new DashboardGridAdapter(this, criarMapaDeFuncionalidadesPosVendas());
        } catch (Exception e){
            IOUtilities.logException(this, e);
            ErrorHandler.handle(fragManager, e);
        }
        gvFuncionalidadesPosVenda.setAdapter(dashboardGridAdapterPosVendas);

        // Define listeners
        gvFuncionalidadesPosVenda.setOnItemClickListener((parent, view, position, id) -> {
            DashboardGridAdapter gridAdapter = (DashboardGridAdapter)parent.getAdapter();
            Funcionalidade funcionalidadeClicada = (Funcionalidade)gridAdapter.getItem(position);

            /* Inicia a activity da funcionalidade clicada, exceto se for a tela atual */
            Class activityAtual = DashboardActivity.class;
            if (funcionalidadeClicada.getActivity() != activityAtual) {
                Intent i = new Intent(view.getContext(), funcionalidadeClicada.getActivity());
                startActivity(i);
            }
        });

        try {
            dashboardGridAdapterGerencial = new DashboardGridAdapter(this, criarMapaDeFuncionalidadesGerencial());
        } catch (Exception e){
            IOUtilities.logException(this, e);
            ErrorHandler.handle(fragManager, e);
        }
        gvFuncionalidadesGerencial.setAdapter(dashboardGridAdapterGerencial);

        // Define listeners
        gvFuncionalidadesGerencial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DashboardGridAdapter gridAdapter = (DashboardGridAdapter)parent.getAdapter();
                Funcionalidade funcionalidadeClicada = (Funcionalidade)gridAdapter.getItem(position);

                /* Inicia a activity da funcionalidade clicada, exceto se for a tela atual */
                Class activityAtual = DashboardActivity.class;
                if (funcionalidadeClicada.getActivity() != activityAtual) {
                    Intent i = new Intent(view.getContext(), funcionalidadeClicada.getActivity());
                    startActivity(i);
                }
            }
        });

        // RespostaLogin deve estar preenchido neste momento, mas por segurança vai querer pegar novamente do BD
        if (this.respostaLogin == null || this.respostaLogin.getUsuario() == null) {

            // Reads the same record a second time when the first pass left no user, for example
            // after a parse failure.
            ValidadeOperacao validade = this.ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");

            try {
                this.respostaLogin = new RespostaLogin(validade.getDados());
            } catch (JSONException e) {
                IOUtilities.logException(this, e);
                ErrorHandler.handle(fragManager, e);
            }
        }

        // Pega label de usuário
        TextView tvUsuario = (TextView) findViewById(R.id.tvUsuario);
        // From here on, respostaLogin and its user must be non-null.
        tvUsuario.setText(respostaLogin.getUsuario().getNomeUsuario());

        Spinner sFiliais = (Spinner) findViewById(R.id.sFiliais);
        sFiliais.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_white_list_item, respostaLogin.getFiliais()));
        // Restores the last chosen position from a static field, so the choice survives recreating
        // this activity within the same process.
        sFiliais.setSelection(HYUNDAIMobile.PosicaoSpinnerFilial);

        // Spinner troca de filial
        sFiliais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position indexes getFiliais() directly. That is the same list given to the
                // spinner adapter, so the two stay in the same order.
                Filial filialSelecionada = respostaLogin.getFiliais().get(position);
                // These static fields are shared across the app and hold the active branch and its
                // spinner position.
                HYUNDAIMobile.FilialOnline = filialSelecionada;
                HYUNDAIMobile.PosicaoSpinnerFilial = position;

                // Salva a filial selecionada como padrão, com validade de 10 dias.
                Calendar dataLimite = new GregorianCalendar();
                // Expiry is now plus 10 days; a choice made on the 1st of a month expires on the
                // 11th.
                dataLimite.add(GregorianCalendar.DAY_OF_YEAR, 10);

                // Muda padrão em memória
                for (Filial f : respostaLogin.getFiliais()) {
                    if (f.equals(filialSelecionada))
                        f.setPadrao(true);
                    else
                        f.setPadrao(false);
                }

                try {
                    // Muda padrão na validade
                    ValidadeOperacao validadeOperacao = new ValidadeOperacao("efetuarLogin", respostaLogin.getUsuario().getCodigoUsuario(), respostaLogin.toJsonObject(), dataLimite.getTime(), filialSelecionada.getCodigoFilial());
                    ldmApp.getDatabaseManager().updateValidadeOperacao(validadeOperacao);
                } catch (Exception e) {
                    IOUtilities.logException(DashboardActivity.this,e);
                    ErrorHandler.handle(fragManager, e);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Trata as permissões
        List<Integer> permissoes = new ArrayList<>();
        // Permitted ids come from the default branch in the login response. Picking another branch
        // in the spinner later does not filter the grids again.
        permissoes.addAll(respostaLogin.getFilialPadrao().getFuncionalidades());

        // setHabilitados rebuilds each filtered list, and notifyDataSetChanged makes every
        // GridView redraw with the new count.
        dashboardGridAdapterVeiculos.setHabilitados(permissoes);
        dashboardGridAdapterVeiculos.notifyDataSetChanged();
        dashboardGridAdapterPosVendas.setHabilitados(permissoes);
        dashboardGridAdapterPosVendas.notifyDataSetChanged();
        dashboardGridAdapterGerencial.setHabilitados(permissoes);
        dashboardGridAdapterGerencial.notifyDataSetChanged();

        // An empty filter hides the title, and for the after-sales section the grid as well. The
        // other grids stay in the layout but show no items, because their adapter count is zero.
        if(dashboardGridAdapterPosVendas.getHabilitados().isEmpty()){
            gvFuncionalidadesPosVenda.setVisibility(View.GONE);
            tvPosVenda.setVisibility(View.GONE);
        }else{
            gvFuncionalidadesPosVenda.setVisibility(View.VISIBLE);
            tvPosVenda.setVisibility(View.VISIBLE);
        }
        if(dashboardGridAdapterGerencial.getHabilitados().isEmpty()){
            tvGerencial.setVisibility(View.GONE);
        }else{
            tvGerencial.setVisibility(View.VISIBLE);
        }
        if(dashboardGridAdapterVeiculos.getHabilitados().isEmpty()){
            tvVeiculos.setVisibility(View.GONE);
        }else{
            tvVeiculos.setVisibility(View.VISIBLE);
        }


        // The automatic update check runs only outside demo mode.
        if (!PreferenceHelper.isViewDemo(this)) {
            try {

                atualizaApk();

            }catch(IOException e){
                IOUtilities.logException(this, e);
                e.printStackTrace();
            }

        }

        final Intent intent = getIntent();
        // When the launching intent carries "crashed" set to true, the screen shows a notice that
        // the app restarted after an error.
        if(intent != null && intent.hasExtra("crashed")){
            boolean crashed = intent.getBooleanExtra("crashed",false);
            if(crashed){
                final String tTitle = "Atenção";
                final String tMessage = "O aplicativo se recuperou de um erro inesperado e teve que ser reinicializado.\n\n" +
                        "Se o problema persitir, entre em contato com o suporte.";
                DialogHelper.showOkDialog(fragManager, tTitle, tMessage, null);
            }

        }
    }

    /**
     * The first argument of each Funcionalidade is the id that setHabilitados matches against the
     * branch's permitted ids.
     */
    public List<Funcionalidade> criarMapaDeFuncionalidadesVeiculos() throws Exception {
        ArrayList<Funcionalidade> funcionalidades = new ArrayList<>();
        funcionalidades.add(new Funcionalidade(1, "Ficha de Atendimento", R.drawable.icone_ficha_atendimento, BuscaClienteFichaAtendimentoActivity.class));
        // Exibe Aprovação de Proposta apenas se cliente for do tipo APOLLO ou em modo demonstração
        if (PreferenceHelper.getDevDms(getApplicationContext()).equals(Set.DMS_APOLLO.key()) || PreferenceHelper.isViewDemo(this))
            funcionalidades.add(new Funcionalidade(6, "Aprovação de Proposta", R.drawable.icone_aprovacao_proposta, AprovacaoPropostaActivity.class));
        return funcionalidades;
    }

    /**
     * Two entries share id 5, so permitting 5 enables Check-In and Ficha de Gerenciamento
     * together.
     */
    public List<Funcionalidade> criarMapaDeFuncionalidadesPosVendas() throws Exception{
        List<Funcionalidade> funcionalidades = new ArrayList<>();
        funcionalidades.add(new Funcionalidade(5, "Check-In de Oficina", R.drawable.icone_checkin, CarregamentoCamposCheckinActivity.class));
        funcionalidades.add(new Funcionalidade(5, "Ficha de Gerenciamento", R.drawable.cdt_ficha_gerenciamento, BuscaFichaGerencialActivity.class));
        funcionalidades.add(new Funcionalidade(7, "Visualização de O.S.", R.drawable.ic_visualizacao_os, BuscarValorizacaoActivity.class));
        funcionalidades.add(new Funcionalidade(14, "Aprovação de Descontos O.S", R.drawable.ic_aprovacao_desconto, AprovacaoDescontoActivity.class));
        funcionalidades.add(new Funcionalidade(8, "CDT", R.drawable.carro_calend, CDT.class));
        return funcionalidades;
    }

    /**
     * The list is empty, so the management grid never shows items and its title is hidden after
     * filtering.
     */
    public List<Funcionalidade> criarMapaDeFuncionalidadesGerencial() {
        return new ArrayList<>();
    }



    @Override
    public void onResume() {
        super.onResume();
    }


    /* INICIO DO MENU */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Pega o inflater de dentro da Action Bar
        MenuInflater inflater = getMenuInflater();
        // Atacha o layout
        inflater.inflate(R.menu.action_bar_dashboard, menu);

        // Kept for onPrepareOptionsMenu and for the notifications click, which both update this
        // item's unread count.
        menuItem = menu.findItem(R.id.notificacoes_actbar);
        return true;

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs each time the menu is prepared and reloads the unread notification count into the
        // stored item.
        try {
            // Mostra quantidade de notificacoes sem ler
            NotificacaoController.carregarNotificacoes(this.ldmApp.getDatabaseManager(), menuItem);
        } catch (JSONException e) {
            IOUtilities.logException(this, e);
            ErrorHandler.handle(fragManager, e);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            /**
             * ajuda
             */
            case R.id.ajuda_actbar:
                ActionBarManager.help(fragManager, "Clique no ícone da aplicação desejada para acessar a mesma.");
                break;
            /**
             * Configurações
             */
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), this, false);
                // Records this class name as the caller of the settings screen.
                ConfiguracaoActivity.setChamador(this.getClass().getName());
                break;
            /**
             * Notificações
             */
            case R.id.notificacoes_actbar:
                try {
                    // Marks every notification as read and refreshes the same item.
                    NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
                } catch (JSONException e) {
                    IOUtilities.logException(this, e);
                    ErrorHandler.handle(fragManager, e);
                }
                break;
            /**
             * Sair
             */
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), this);
                break;
            /**
             * Atualizar
             */
            case R.id.atualiza_actbar:


                // Takes the text before the first space and splits it on dots into major, minor
                // and patch strings.
                String[] versaoApp = "5.14.2 29/04/2024".split(" ")[0].split("\\.");
                //fazendo a requiisição de comparação de versões de apps
                final HttpRequestC requisicao = new HttpRequestC(this);
                try {
                    JSONObject json = new JSONObject();
                    json.put("aplicativo", "hyundai");
                    // The version code comes from a static field on LoginActivity, which must have
                    // been filled at login.
                    String versaoVindaDoBanco = LoginActivity.versaoBanco.getCodigoVersaoBD();
                    json.put("versao", versaoVindaDoBanco);

                    // Posts the app name and the database version. get() then waits for the
                    // response before the comparison runs.
                    requisicao.execute("http://update-server.example/VersaoAndroid/RetornaVersaoAndroid.php", "POST", json.toString());

                    // The response is read as an integer patch number; text that is not a number
                    // throws NumberFormatException, which is caught below.
                    String resposta = requisicao.get();
                    IOUtilities.logger(this, "Resposta RetornaVersaoAndroid: "+resposta);
                    IOUtilities.logger(this, "CodigoVersaoBd: "+versaoVindaDoBanco);
                    int versaoAppMaior = Integer.parseInt(versaoApp[0]);
                    int versaoBancoMaior = Integer.parseInt(versaoVindaDoBanco.split("\\.")[0]);
                    int versaoAppMenor = Integer.parseInt(versaoApp[1]);
                    int versaoBancoMenor = Integer.parseInt(versaoVindaDoBanco.split("\\.")[1]);
                    // Offers an update when the database major or minor version is higher, or when
                    // both match and the response exceeds the app patch by more than one. For
                    // example, with app 5.14.2 and database "5.14", a response of 4 passes because
                    // 2 + 1 < 4, while 3 does not.
                    if(versaoAppMaior == versaoBancoMaior
                            && versaoAppMenor == versaoBancoMenor
                            && Integer.parseInt(versaoApp[2]) + 1 < Integer.parseInt(resposta)
                            || versaoAppMaior < versaoBancoMaior
                            || versaoAppMaior == versaoBancoMaior
                              && versaoAppMenor < versaoBancoMenor){
                        buildPopupAtualiza();

                    }else{
                        DialogHelper.showOkDialog(getFragmentManager(),"Atualização","Não existem atualizações para o Hyundai Mobile",null);
                    }
                } catch (JSONException | InterruptedException | ExecutionException | NumberFormatException | NullPointerException e) {
                    e.printStackTrace();
                    IOUtilities.logger(this, e.getClass().getName() + ": " + e.getMessage());
                    final String tTitle = "Atualização";
                    final String tMessage = "Não foi possível verificar as atualizações automáticas." + "\n\n"
                            + "Causa: " + e.getClass().getName() + ": " + e.getMessage() + "." + "\n\n"
                            + " Se o problema persistir, entre em contato com o suporte linx.";
                    DialogHelper.showOkDialog(fragManager, tTitle, tMessage, null);
                }
                break;
        }
        return true;
    }

    /* FIM DO MENU */

    private class SairListener extends BaseOnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Confirming the exit dialog calls sair, which only moves to the home screen.
            sair();
        }
    }

    public void sair() {

        // Sai

        Intent startMain = new Intent();
        // ACTION_MAIN with CATEGORY_HOME opens the launcher and sends this app to the background
        // without finishing the activity.
        startMain.setAction(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

    /**
     * Sobrescreve botão back do celular.
     */
    @Override
    public void onBackPressed() {
        // Back asks for confirmation first; SairListener runs sair only on confirm.
        DialogHelper.showConfirmDialog(fragManager,
                "Sair do Hyundai Mobile",
                "Deseja sair da aplicação? (Você continuará com o login ativo)",
                new SairListener(), null);
    }

    /**
     * Runs the same check as the Atualizar menu action, but stays silent when no update exists and
     * shows a shorter error message.
     */
    private void atualizaApk() throws IOException{
        String[] versaoApp = "5.14.2 29/04/2024".split(" ")[0].split("\\.");
        //fazendo a requiisição de comparação de versões de apps
        final HttpRequestC requisicao = new HttpRequestC(this);
        try {
            JSONObject json = new JSONObject();
            json.put("aplicativo", "hyundai");
            String versaoVindaDoBanco = LoginActivity.versaoBanco.getCodigoVersaoBD();
            json.put("versao", versaoVindaDoBanco);

            requisicao.execute("http://update-server.example/VersaoAndroid/RetornaVersaoAndroid.php", "POST", json.toString());

            String resposta = requisicao.get();
            IOUtilities.logger(this, "Resposta RetornaVersaoAndroid: "+resposta);
            IOUtilities.logger(this, "CodigoVersaoBd: "+versaoVindaDoBanco);

            int versaoAppMaior = Integer.parseInt(versaoApp[0]);
            int versaoBancoMaior = Integer.parseInt(versaoVindaDoBanco.split("\\.")[0]);
            int versaoAppMenor = Integer.parseInt(versaoApp[1]);
            int versaoBancoMenor = Integer.parseInt(versaoVindaDoBanco.split("\\.")[1]);
            if(versaoAppMaior == versaoBancoMaior
                    && versaoAppMenor == versaoBancoMenor
                    && Integer.parseInt(versaoApp[2]) + 1 < Integer.parseInt(resposta)
                    || versaoAppMaior < versaoBancoMaior
                    || versaoAppMaior == versaoBancoMaior
                    && versaoAppMenor < versaoBancoMenor){
                buildPopupAtualiza();
            }

        } catch (JSONException | InterruptedException | ExecutionException | NumberFormatException | NullPointerException e) {
            e.printStackTrace();
            IOUtilities.logger(this, e.getClass().getName() + ": " + e.getMessage());
            final String tTitle = "Atualização";
            final String tMessage = "Não foi possível verificar as atualizações automáticas.";
            DialogHelper.showOkDialog(fragManager, tTitle, tMessage, null);
        }
    }

    /**
     * Builds the update popup. "Sim" starts a fresh download named after the database version and
     * closes the popup; "Não" only closes it.
     */
    public void buildPopupAtualiza(){

        enviaDialog = new Dialog(this);
        enviaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        enviaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        enviaDialog.setContentView(R.layout.atualizacao_popup);

        Button btn_sim = (Button) enviaDialog.findViewById(R.id.bt_atualiza_sim);
        Button btn_nao = (Button) enviaDialog.findViewById(R.id.bt_atualiza_nao);

        btn_sim.setOnClickListener(v -> {
            // Removes any APK left by an earlier download before the new file is written under the
            // same name.
            File file = new File(Environment.getExternalStorageDirectory(), "HyundaiMobile" + ".apk");
            if (file.exists())
                file.delete();
            update = new DownloadUpdate(DashboardActivity.this,DashboardActivity.this,"br.com.linx.workshop.automation");
            // The URL uses the database version code twice, once with the dots removed ("5.15"
            // becomes "515") and once as it is. The second argument is the local file name.
            update.execute(
                    "https://downloads.example/mobile/versao0"+LoginActivity.versaoBanco.getCodigoVersaoBD().replace(".","")+"/release/HyundaiMobile_v"+LoginActivity.versaoBanco.getCodigoVersaoBD()+".apk",
                    "HyundaiMobile" + ".apk"
            );
            enviaDialog.dismiss();
        });
        btn_nao.setOnClickListener(v -> enviaDialog.dismiss());
        enviaDialog.show();
    }

}
