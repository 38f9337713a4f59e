/*
 * Robolectric tests for the settings screen, opened the way a user reaches it from the login menu.
 * They cover three things: the network connection test and port validation, device pairing by PIN,
 * and the forced sync that sends the user back to login. abrir builds ConfiguracaoActivity
 * straight into one header's fragment. clicar and the preference change listeners are called
 * directly. mensagemQueApareceu waits for each new alert and returns its text. The static field
 * anterior links consecutive calls, so each call must be answered by a fresh dialog.
 */
package br.hyundai.linx.configuracoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.login.LoginActivity;
import linx.lib.model.configuracao.Set;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Opens Configurações from the login screen's menu, then the given header's fragment, as a tap on the header does. */
    private PreferenceFragment abrir(Class<?> fragment) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onOptionsItemSelected(new RoboMenuItem(R.id.configuracoes_actbar));
        // The intent LoginActivity started is reused with EXTRA_SHOW_FRAGMENT, so
        // PreferenceActivity shows that fragment instead of its header list.
        Intent intent = shadowOf(login).getNextStartedActivity()
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        ConfiguracaoActivity activity = Robolectric.buildActivity(ConfiguracaoActivity.class, intent).setup().get();
        return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    /**
     * The last dialog read by mensagemQueApareceu. It is static and shared by every test in the
     * class, so each call waits for a dialog it has not returned before.
     */
    private static Object anterior;

    private static String mensagemQueApareceu() {
        // The wait skips progress dialogs shown during network calls, and it skips the previous
        // message, so a stale alert is never read twice.
        StandIn.until(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                && ShadowAlertDialog.getLatestDialog() != anterior
                && !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        anterior = dialog;
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void clicar(Preference p) {
        // Calls the click listener directly instead of going through the preference's view, so the
        // fragment's list does not need to be laid out.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    @Test
    public void testarConexaoAlcancaOServidorEAcusaAPortaErrada() {
        PreferenceFragment rede = abrir(ConfiguracaoActivity.NetworkFragment.class);
        clicar(rede.findPreference(Set.NET_TEST.key()));
        assertEquals("HTTP Status 200 - OK: Conexão realizada com sucesso.", mensagemQueApareceu());

        Preference porta = rede.findPreference(Set.NET_PORT.key());
        // 70000 is above the highest TCP port, 65535, so the listener rejects the value and
        // returns false, which keeps the stored port unchanged.
        assertFalse(porta.getOnPreferenceChangeListener().onPreferenceChange(porta, "70000"));
        assertEquals("Número de Porta inválido.", mensagemQueApareceu());

        // With the server stopped, the same test button must now report a failure instead of the
        // success text.
        standIn.server.stop();
        clicar(rede.findPreference(Set.NET_TEST.key()));
        assertFalse(mensagemQueApareceu().contains("sucesso"));
    }

    @Test
    public void pareamentoAceitaOPinDoServidorERecusaOutro() {
        PreferenceFragment avancado = abrir(ConfiguracaoActivity.AdvancedFragment.class);
        Preference pin = avancado.findPreference(Set.DEV_PIN.key());

        // The listener returns false even when pairing succeeds, so the change itself never writes
        // the PIN into the preference.
        assertFalse(pin.getOnPreferenceChangeListener().onPreferenceChange(pin, "482913"));
        assertEquals("Dispositivo pareado com sucesso!", mensagemQueApareceu());

        // A PIN the server does not accept must bring up a message without the success wording.
        pin.getOnPreferenceChangeListener().onPreferenceChange(pin, "000000");
        assertFalse(mensagemQueApareceu().contains("sucesso"));
    }

    @Test
    public void forcarSincronizacaoRecriaOBancoEVoltaAoLogin() {
        PreferenceFragment avancado = abrir(ConfiguracaoActivity.AdvancedFragment.class);
        // AUTO_LOGIN is set to true first, so the final assertion shows that the sync cleared it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Set.AUTO_LOGIN.key(), "true").commit();
        clicar(avancado.findPreference(Set.BD_SYNC.key()));
        StandIn.until(() -> ShadowAlertDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A one-element array lets the polling lambda keep the intent it found.
        Intent[] aberta = new Intent[1];
        StandIn.until(() -> (aberta[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), aberta[0].getComponent().getClassName());
        // After the database is rebuilt, the stored discount requests are empty and auto login is
        // off.
        assertTrue(linx.lib.util.PreferenceHelper.getRequisicaoDesconto(RuntimeEnvironment.getApplication()).isEmpty());
        assertFalse(linx.lib.util.PreferenceHelper.isAutoLogin(RuntimeEnvironment.getApplication()));
    }
}
