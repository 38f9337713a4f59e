/*
 * Checks that the application object is HYUNDAIMobile with a database manager, and that
 * LoginActivity, once set up, shows the login and password fields, an "Entrar" button, and options
 * menu entries "Configurações" and "Ajuda".
 */
package br.hyundai.linx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void appAbreNaTelaDeLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HYUNDAIMobile);
        assertNotNull(((HYUNDAIMobile) RuntimeEnvironment.getApplication()).getDatabaseManager());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idling the main looper for 100 ms lets the work the activity posts during setup run
        // before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertNotNull((EditText) login.findViewById(R.id.etLogin));
        assertNotNull((EditText) login.findViewById(R.id.etSenha));
        assertEquals("Entrar", ((Button) login.findViewById(R.id.btEntrar)).getText().toString());
        // RoboMenu is an in-memory Menu, so calling onCreateOptionsMenu by hand fills it without
        // needing an action bar.
        Menu menu = new RoboMenu(login);
        login.onCreateOptionsMenu(menu);
        assertEquals("Configurações", menu.findItem(R.id.configuracoes_actbar).getTitle().toString());
        assertEquals("Ajuda", menu.findItem(R.id.ajuda_actbar).getTitle().toString());
    }
}
