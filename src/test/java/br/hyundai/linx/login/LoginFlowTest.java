/*
 * Drives LoginActivity from end to end with the StandIn rule active. entrar types the credentials
 * and taps the button, proximaTela pulls the next started intent that names a component, and
 * mensagem reads an AlertDialog's message text. The tests cover four paths: a good login that
 * reaches DashboardActivity and returns through logout, the remember checkbox skipping the form on
 * the next start, a wrong password showing the server's text, and a token failure that removes the
 * progress fragment. AppPreferences holds the user code and token that login writes and logout
 * clears, and the assertions read them from there.
 */
package br.hyundai.linx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.dashboard.DashboardActivity;
import br.linx.dmscore.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Returns right after the click without waiting for the login result. Callers wait through
     * proximaTela or StandIn.until.
     */
    private LoginActivity entrar(String usuario, String senha) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLogin)).setText(usuario);
        ((EditText) login.findViewById(R.id.etSenha)).setText(senha);
        login.findViewById(R.id.btEntrar).performClick();
        return login;
    }

    /** The next screen the activity opens (the permission request the dashboard makes is not one). */
    private static Intent proximaTela(android.app.Activity activity) {
        // A lambda cannot assign a local variable, so a one-slot array carries the last intent
        // read inside the condition back out.
        Intent[] aberta = new Intent[1];
        // Each evaluation takes one intent off the shadow's queue, so intents without a component
        // are consumed and passed over.
        StandIn.until(() -> (aberta[0] = shadowOf(activity).getNextStartedActivity()) != null
                && aberta[0].getComponent() != null);
        return aberta[0];
    }

    private static String mensagem(Object dialog) {
        // The message view is read directly because AlertDialog offers no getter for its message
        // text.
        return ((TextView) ((AlertDialog) dialog).findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void usuarioESenhaCertosAbremODashboardESairVoltaAoLogin() {
        Intent aberta = proximaTela(entrar("consultor", "hyundai123"));
        assertEquals(DashboardActivity.class.getName(), aberta.getComponent().getClassName());
        // A good login leaves the user code and a non-empty token in AppPreferences.
        assertEquals("101", AppPreferences.getCod_user());
        assertTrue(AppPreferences.getToken().length() > 0);

        // The dashboard is built from the exact intent the login started, so any extras it carries
        // reach the dashboard.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, aberta).setup().get();
        assertEquals("CARLOS ALBERTO SILVA", ((TextView) dashboard.findViewById(R.id.tvUsuario)).getText().toString());
        assertEquals(2, ((Spinner) dashboard.findViewById(R.id.sFiliais)).getCount());

        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.ajuda_actbar));
        // Matching on the message prefix keeps an older dialog that is still the latest from
        // ending the wait.
        StandIn.until(() -> ShadowAlertDialog.getLatestDialog() != null && mensagem(ShadowAlertDialog.getLatestDialog()).startsWith("Clique"));

        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.sair_actbar));
        StandIn.until(() -> mensagem(ShadowAlertDialog.getLatestDialog()).equals("Deseja sair da aplicação?"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the exit must start LoginActivity again and set the stored user code back to
        // null.
        assertEquals(LoginActivity.class.getName(), proximaTela(dashboard).getComponent().getClassName());
        assertEquals(null, AppPreferences.getCod_user());
    }

    @Test
    public void lembrarEntraSozinhoNoProximoInicioEMonitorSqlPedeOId() {
        // The SQL monitor is switched on before the activity is built, so the login below runs
        // with it enabled.
        AppPreferences.setMonitor_sql(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLogin)).setText("mecanico");
        ((EditText) login.findViewById(R.id.etSenha)).setText("oficina456");
        ((CheckBox) login.findViewById(R.id.cbLogin)).setChecked(true);
        login.findViewById(R.id.btEntrar).performClick();
        // This only waits for the first login to leave the form. Where it leads is checked in the
        // test above.
        proximaTela(login);

        // A new activity must open the dashboard with no typing, using the remembered credentials,
        // and store user code "202".
        LoginActivity deNovo = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), proximaTela(deNovo).getComponent().getClassName());
        assertEquals("202", AppPreferences.getCod_user());
        // The monitor id only has to become non-null at some point. It is not required to be set
        // when the dashboard opens.
        StandIn.until(() -> AppPreferences.getId_seq_monitor_sql() != null);
    }

    @Test
    public void senhaErradaMostraAMensagemDoServidor() {
        LoginActivity login = entrar("consultor", "errada");
        // ProgressDialog extends AlertDialog and can be the latest dialog while the request runs,
        // so it is excluded to reach the error dialog.
        StandIn.until(() -> ShadowAlertDialog.getLatestDialog() != null
                && !(ShadowAlertDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals("Usuário ou senha inválidos.", mensagem(ShadowAlertDialog.getLatestDialog()));
        // Null here means the failed login started no other screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    /** When the server fails the access token request, its progress dialog goes away and the error shows. */
    @Test
    public void tokenRecusadoFechaOProgressoEMostraOErro() {
        // The test expects that dropping ExpiresIn from the seeded Token data makes the token
        // request end in an "HTTP 500" message.
        standIn.server.store().seed("Token").getAsJsonObject().remove("ExpiresIn");
        LoginActivity login = entrar("consultor", "hyundai123");
        // isShowing is also required, so a dialog that was built but already dismissed does not
        // end the wait.
        StandIn.until(() -> ShadowAlertDialog.getLatestDialog() != null
                && !(ShadowAlertDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                && ShadowAlertDialog.getLatestDialog().isShowing());
        assertTrue(mensagem(ShadowAlertDialog.getLatestDialog()).startsWith("HTTP 500"));
        // The progress dialog lives as a fragment under TAG_PROGRESS_DIALOG, so its absence shows
        // that the error path removed it.
        assertEquals(null, login.getFragmentManager().findFragmentByTag(linx.lib.util.ui.DialogHelper.TAG_PROGRESS_DIALOG));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
