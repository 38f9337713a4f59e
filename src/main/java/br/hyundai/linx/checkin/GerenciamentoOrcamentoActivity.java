/*
 * Hosts the budget screen. onCreate sets its layout and keeps the application object and fragment
 * manager for the menu handlers, then sets up the action bar with an up arrow, the title and a
 * DEMO subtitle in demo mode. The options menu closes the screen on home, opens settings through
 * ActionBarManager while recording this class as the caller, and shows a help text. Back presses
 * are ignored, so only the up arrow or code closes it.
 */
package br.hyundai.linx.checkin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;

import linx.lib.util.PreferenceHelper;
import linx.lib.util.ui.ActionBarManager;

public class GerenciamentoOrcamentoActivity extends Activity {

    private FragmentManager fragManager;
    private HyundaiMobileApp ldmApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gerenciamento_orcamento_activity);

        // The cast requires the Application to be a HyundaiMobileApp; its getConfigClass feeds the
        // settings menu action.
        ldmApp = (HyundaiMobileApp) getApplication();
        fragManager = getFragmentManager();

        setupActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_orcamento, menu);

        return true;
    }

    /**
     * Returns true for every item, including ids not matched below, so no selection is passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), this, true);
                // Runs after ActionBarManager.config and hands setChamador this activity's fully
                // qualified class name.
                ConfiguracaoActivity.setChamador(getClass().getName());
                break;
            case R.id.ajuda_actbar:
                ActionBarManager.help(fragManager, "Insira Login e Senha e clique no bot\u00e3o de 'Entrar'");
        }

        return true;
    }

    private void setupActionBar() {
        ActionBar ab = getActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Or\u00e7amento");

        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            ab.setSubtitle("DEMO");
        }
    }

    /**
     * Not calling super means the back key never closes this activity; the up arrow does.
     */
    @Override
    public void onBackPressed() {
        // Não faz nada
    }

}
