/*
 * Hosts the CDT screen: onCreate inflates layout_cdt, caches the fragment manager, application and
 * application context, and sets up the action bar. On a fresh start, mostrarAgenda adds the agenda
 * fragment to container2. The action bar menu then routes settings, help, exit and the up arrow
 * through onOptionsItemSelected, which uses the cached fm and ldmApp.
 */
package br.hyundai.linx.oficina.CDT;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;

import linx.lib.util.ui.ActionBarManager;

public class CDT extends Activity {
    private FragmentManager fm;
    private FragmentTransaction fragTrans;
    private Fragment agendaFragment;
    private HyundaiMobileApp ldmApp;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cdt);
        // fm, ldmApp and context must be set before mostrarAgenda and the menu handlers use them.
        fm = getFragmentManager();
        ldmApp = (HyundaiMobileApp) getApplication();
        context = getApplicationContext();
        setupActionBar();
        // Only on a first launch: when the activity is recreated, the fragment manager restores
        // the agenda fragment itself, so adding it again here would stack a second copy.
        if (savedInstanceState == null) {
            mostrarAgenda();
        }
    }

    public void mostrarAgenda() {
        agendaFragment = Fragment.instantiate(context, FragmentCDTAgenda.class.getName(), null);
        fragTrans = fm.beginTransaction();
        // This uses add, not replace, so each call puts another agenda fragment into container2
        // under the same tag.
        fragTrans.add(R.id.container2, agendaFragment, "tag");
        fragTrans.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_cdt, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), this, false);
                ConfiguracaoActivity.setChamador(this.getClass().getName());
                break;
            case R.id.ajuda_actbar:
                ActionBarManager.help(fm,
                        "Selecione o servi\u00e7o a ser executado e clique na op\u00e7\u00e3o desejada ");
                break;
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), this);
                break;
            // The up arrow enabled in setupActionBar arrives with android.R.id.home and behaves
            // like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            // Unhandled ids go to the superclass, and every handled id breaks out to return true.
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("CDT");
    }
}
