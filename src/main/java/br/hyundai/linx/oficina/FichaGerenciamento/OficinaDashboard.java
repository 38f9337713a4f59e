/*
 * Shows a dashboard for one service order. It reads the order number and mechanic name from the
 * launching intent and wires two icons: one opens the vehicle inspection screen, the other opens
 * the management sheet screen. It also starts an asynchronous BUSCAR_OS post, and the reply fills
 * in the client and plate labels. The reply comes back through onTaskFinished, because this
 * activity passes itself as the PostTask listener. Both the hardware back key and the action bar
 * home arrow go through a confirmation dialog before the screen finishes.
 */
package br.hyundai.linx.oficina.FichaGerenciamento;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.hyundai.linx.oficina.SeisPassos.InspecaoCondicaoVeiculoActivity;
import br.linx.dmscore.util.IOUtilities;

import linx.lib.model.Filial;
import linx.lib.model.IntervaloResultado;
import linx.lib.model.valorizacaoOs.BuscarOsChamada;
import linx.lib.model.valorizacaoOs.BuscarOsResposta;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OficinaDashboard extends Activity implements OnPostTaskListener {

    private HyundaiMobileApp ldmApp;
    private String numOS;
    private String nomeMecanico;
    private Filial filial;
    private OnPostTaskListener listener;
    private IntervaloResultado intervaloResultado;
    private FragmentManager fragmentManager;
    private TextView tvCliente, tvPlaca;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teste);

        // Extras may be missing. In that case numOS and nomeMecanico stay null.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            numOS = bundle.getString("numOS");
            nomeMecanico = bundle.getString("NomeMecanico");
        }
        ldmApp = ((HyundaiMobileApp) getApplication());

        filial = HYUNDAIMobile.FilialOnline;
        listener = this;
        // Asks for the first page of results: a start of "1" and a quantity of "10". These are
        // sent as strings with the search built in buscarOs.
        intervaloResultado = new IntervaloResultado();
        intervaloResultado.setInicio("1");
        intervaloResultado.setQuantidade("10");
        fragmentManager = getFragmentManager();


        ImageView ivBatida = findViewById(R.id.batida);
        ImageView ivEngrenagem = findViewById(R.id.engrenagem);
        TextView tvNumeroOs = findViewById(R.id.et_numero_os);
        tvCliente = findViewById(R.id.tv_cliente);
        tvPlaca = findViewById(R.id.tv_placa);

        // The two screens get the order number in different forms. The inspection screen gets it
        // as a String under "os", and the sheet screen gets it as an int under "NroOS".
        final Intent intent = new Intent(this, InspecaoCondicaoVeiculoActivity.class);
        final Intent intentFicha = new Intent(this, FichaGerenciamentoActivity.class);
        // numOS must be a decimal integer string at this point. Integer.parseInt throws
        // NumberFormatException for null or non-numeric text, so the "numOS" extra is effectively
        // required.
        intentFicha.putExtra("NroOS", Integer.parseInt(numOS));
        intentFicha.putExtra("NomeMecanico", nomeMecanico);
        ivEngrenagem.setOnClickListener(view -> {
            startActivity(intentFicha);
        });

        ivBatida.setOnClickListener(v -> {
            // The extra is put on the same intent at each click, which only overwrites the
            // previous value.
            intent.putExtra("os", numOS);
            startActivity(intent);
        });

        tvNumeroOs.setText(numOS);

        try {
            // This only starts the request. tvCliente and tvPlaca are filled later in
            // onTaskFinished. A JSONException while building the request is logged, and the screen
            // still opens.
            buscarOs();
        } catch (JSONException e) {
            IOUtilities.logException(this, e);
            e.printStackTrace();
        }



        setupActionBar();
    }

    /**
     * Filters by this order number with status "A", the online filial and the paging interval. It
     * serializes the call to JSON and posts it as Service.Operation.BUSCAR_OS.
     */
    private void buscarOs() throws JSONException {
        BuscarOsChamada busca = new BuscarOsChamada();
        busca.setCodigoOs(numOS);
        busca.setStatus("A");
        busca.setFilial(filial);
        busca.setIntervaloResultado(intervaloResultado);

        new PostTask(this, listener, busca.toJson().toString(), Service.Operation.BUSCAR_OS).execute();
    }

    private void setupActionBar () {
        ActionBar actBar = getActionBar();
        if (actBar == null)
            return;

        // Turning on home-as-up makes the arrow send android.R.id.home, which
        // onOptionsItemSelected handles.
        actBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actBar.setDisplayHomeAsUpEnabled(true);
        actBar.setTitle("Oficina");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), this);
                return true;
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), this, false);
                ConfiguracaoActivity.setChamador(this.getClass().getName());
                return true;
            case R.id.ajuda_actbar:
                ActionBarManager.help(fragmentManager, "Para 'Inspeção da condição do veículo' ou 'Ficha Gerenciamento' clique no ícone relacionado");
                return true;
            // The home arrow is routed through onBackPressed so it shows the same confirmation as
            // the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_oficina, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity finishes only on "Sim".
        // setCancelable(false) stops the dialog from closing on an outside touch or back press.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Voltar para a tela de CDT");
        alert.setMessage("Todas as informações não enviadas serão perdidas! Tem certeza que deseja voltar para a tela de CDT?").setCancelable(false);
        alert.setPositiveButton("Sim", (dialog, which) -> OficinaDashboard.this.finish());
        alert.setNegativeButton("Não", (dialog, which) -> dialog.cancel());
        alert.show();
    }

    @Override
    public void onTaskFinished(String result, Object parsed, Service.Operation operation, boolean success) {
        // Other operations are ignored. A failed or null result is dropped without a message, so
        // the labels keep their layout text.
        if (operation == Service.Operation.BUSCAR_OS) {
            if (!success || result == null)
                return;
            try {
                BuscarOsResposta debugInclusao = new BuscarOsResposta(new JSONObject(result));
                // Only the first returned order is shown. An empty list opens an "O.S. não
                // encontrada" dialog, and malformed JSON is only logged.
                if (debugInclusao.getOrdensServico().size() > 0 ) {
                    tvCliente.setText(debugInclusao.getOrdensServico().get(0).getNomeCliente());
                    tvPlaca.setText(debugInclusao.getOrdensServico().get(0).getPlaca());

                } else {
                    DialogHelper.showOkDialog(fragmentManager, "Atenção!", "O.S. não encontrada", null);
                }
            } catch (JSONException e) {
                IOUtilities.logException(this, e);
                e.printStackTrace();
            }
        }
    }
}
