package br.hyundai.linx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import br.hyundai.linx.dashboard.DashboardActivity;
import br.hyundai.linx.login.LoginActivity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import dmsstandin.DmsServer;
import linx.lib.model.configuracao.Set;

/** Test helper: the stand-in DMS server on loopback, with the app's network settings pointed at it. */
public class StandIn extends ExternalResource {

    public DmsServer server;

    @Override
    protected void before() throws Throwable {
        server = DmsServer.start(0);
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString(Set.NET_IP.key(), "127.0.0.1")
                .putString(Set.NET_PORT.key(), String.valueOf(server.port()))
                .commit();
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // the fixed hosts that the code names (update server, download host) reach the stand-in
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            // the download host is named with https: in this JVM https goes the same way as http
            URL.setURLStreamHandlerFactory(p -> !"https".equals(p) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
                }
            });
        } catch (Error jaDefinida) {
            // set once per JVM
        }
    }

    /** Logs in from the login screen as a user would and returns the dashboard that opens. */
    public static DashboardActivity logar(String usuario, String senha) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLogin)).setText(usuario);
        ((EditText) login.findViewById(R.id.etSenha)).setText(senha);
        login.findViewById(R.id.btEntrar).performClick();
        Intent[] aberta = new Intent[1];
        until(() -> (aberta[0] = shadowOf(login).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(DashboardActivity.class, aberta[0]).setup().get();
    }

    @Override
    protected void after() {
        // the test's calls still under way answer in this test, not in the next one
        java.util.concurrent.ThreadPoolExecutor tarefas = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5_000;
        try {
            do {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            } while ((tarefas.getActiveCount() > 0 || !tarefas.getQueue().isEmpty()) && System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException | InterruptedException telaJaFechada) {
            // an answer for a screen the test already left
        }
        linx.lib.util.LDMException.setException(null);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Runs the main looper until the condition holds (background HTTP calls post their results to it). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
