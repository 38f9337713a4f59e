package br.hyundai.linx.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.hyundai.linx.dashboard.DashboardActivity;
import br.hyundai.linx.login.LoginActivity;
import br.linx.dmscore.AppPreferences;
import linx.lib.model.Filial;
import linx.lib.model.configuracao.Set;

@RunWith(RobolectricTestRunner.class)
public class DemoModeTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Turns on Configurações › Avançado › Modo demonstração from the login screen's menu. */
    @Before
    public void ligarDemo() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onOptionsItemSelected(new RoboMenuItem(R.id.configuracoes_actbar));
        Intent intent = shadowOf(login).getNextStartedActivity()
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ConfiguracaoActivity.AdvancedFragment.class.getName());
        ConfiguracaoActivity config = Robolectric.buildActivity(ConfiguracaoActivity.class, intent).setup().get();
        PreferenceFragment avancado = (PreferenceFragment) config.getFragmentManager().getFragments().get(0);
        ((CheckBoxPreference) avancado.findPreference(Set.VIEW_DEMO.key())).setChecked(true);
        config.onBackPressed();
    }

    @Test
    public void loginDeDemonstracaoAbreODashboardSemServidor() {
        standIn.server.stop();
        DashboardActivity dashboard = StandIn.logar("qualquer", "senha");
        assertEquals("DEMONSTRACAO", ((TextView) dashboard.findViewById(R.id.tvUsuario)).getText().toString());
        assertEquals("HYUNDAI DEMONSTRAÇÃO", ((Filial) ((Spinner) dashboard.findViewById(R.id.sFiliais)).getSelectedItem()).getNomeFilial());
        assertEquals("demo", AppPreferences.getToken());
        assertEquals(2, ((GridView) dashboard.findViewById(R.id.gvFuncionalidadesVeiculos)).getAdapter().getCount());
        assertEquals(4, ((GridView) dashboard.findViewById(R.id.gvFuncionalidadesPosVendas)).getAdapter().getCount());
    }
}
